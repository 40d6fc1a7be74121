/*
 * Binds an add-on response to a bean holding only its license data. Both Jackson 1 and Jackson 2
 * ignore-unknown annotations are present, so any other properties in the payload are skipped
 * instead of failing deserialization.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This model class contains an add-on response with its license data
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class AddonResponse {
    /**
     * Stays null when the response has no license property.
     */
    private LicenseData license;

    @XmlElement
    public LicenseData getLicense() {
        return license;
    }

    public void setLicense(LicenseData license) {
        this.license = license;
    }
}
