/*
 * Bean for one auto-complete function, read from a Jira response and written out again through
 * getters and setters; both ignoreUnknown annotations let extra response properties be skipped.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One JQL function offered for auto complete. isList is the string "true" for functions that
 * return a list.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class AutoCompleteFunction {

    private String value;
    private String displayName;
    /**
     * isList stays null when the response omits it, so check for null before comparing it with
     * "true".
     */
    private String isList;
    /**
     * types is kept as the mapper built it: null when the array is absent, empty when the array is
     * empty.
     */
    private List<String> types;

    @XmlElement
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @XmlElement
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @XmlElement
    public String getIsList() {
        return isList;
    }

    public void setIsList(String isList) {
        this.isList = isList;
    }

    @XmlElement
    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
