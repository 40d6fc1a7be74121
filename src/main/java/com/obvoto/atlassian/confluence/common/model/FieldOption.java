/*
 * Holds one selectable option as six text properties for JAXB element mapping. Each is stored by
 * its setter and returned by its getter unchanged.
 */
package com.obvoto.atlassian.confluence.common.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Carries no JsonIgnoreProperties, unlike the neighbouring beans, so a mapper on Jackson's default
 * settings fails when incoming JSON holds a property not listed here.
 */
@XmlRootElement
public class FieldOption {

    private String value;
    private String displayName;
    private String info;
    private String iconUrl;
    /**
     * iconUrl, externalDataUrl and externalIconUrl are plain strings; nothing here checks that
     * they are well formed.
     */
    private String externalDataUrl;
    private String externalIconUrl;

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
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @XmlElement
    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @XmlElement
    public String getExternalDataUrl() {
        return externalDataUrl;
    }

    public void setExternalDataUrl(String externalDataUrl) {
        this.externalDataUrl = externalDataUrl;
    }

    @XmlElement
    public String getExternalIconUrl() {
        return externalIconUrl;
    }

    public void setExternalIconUrl(String externalIconUrl) {
        this.externalIconUrl = externalIconUrl;
    }
}
