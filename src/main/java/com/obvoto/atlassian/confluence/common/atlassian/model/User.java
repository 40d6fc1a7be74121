/*
 * Bean for a user in JSON or XML output, read and written through getters and setters; both
 * Jackson annotations let a read skip properties this class lacks.
 */
package com.obvoto.atlassian.confluence.common.atlassian.model;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A user as shown in responses: display name and avatar URLs keyed by size ("16x16", "24x24",
 * "32x32", "48x48"). Both stay null when unknown.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    private String displayName;
    private Map<String, String> avatarUrls;

    @XmlElement
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @XmlElement
    public Map<String, String> getAvatarUrls() {
        return avatarUrls;
    }

    /**
     * The map is kept by reference, not copied, so later changes through the caller's reference
     * show in this object.
     */
    public void setAvatarUrls(Map<String, String> avatarUrls) {
        this.avatarUrls = avatarUrls;
    }
}
