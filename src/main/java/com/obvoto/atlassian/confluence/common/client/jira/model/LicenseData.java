/*
 * Holds three license values: an active flag, an evaluation flag and an entitlement number. The
 * flags are primitives, so they read false when absent.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This model class contains values representing license data
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class LicenseData {

    /**
     * A missing value reads the same as inactive, because a primitive false cannot signal absence.
     */
    private boolean active;
    private boolean evaluation;
    /**
     * Stored as a string, not a number, and null when the payload omits it.
     */
    private String entitlementNumber;

    @XmlElement
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @XmlElement
    public boolean isEvaluation() {
        return evaluation;
    }

    public void setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
    }

    @XmlElement
    public String getEntitlementNumber() {
        return entitlementNumber;
    }

    public void setEntitlementNumber(String entitlementNumber) {
        this.entitlementNumber = entitlementNumber;
    }
}
