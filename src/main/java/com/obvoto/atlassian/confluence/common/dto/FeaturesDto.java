/*
 * Bundles two lists for the UI, plain names and full FeatureDto entries, for JAXB and both Jackson
 * mappers. The two lists are set and read independently.
 */
package com.obvoto.atlassian.confluence.common.dto;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The enabled feature names, and, when asked for, every feature. allFeatures stays null
 * otherwise.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class FeaturesDto {
    /**
     * Each setter stores the list it is given, not a copy, and each getter returns that same list,
     * so later changes by either side are shared.
     */
    private List<String> enabledFeatures;
    private List<FeatureDto> allFeatures;

    @XmlElement
    public List<String> getEnabledFeatures() {
        return enabledFeatures;
    }

    public void setEnabledFeatures(List<String> enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    @XmlElement
    public List<FeatureDto> getAllFeatures() {
        return allFeatures;
    }

    public void setAllFeatures(List<FeatureDto> allFeatures) {
        this.allFeatures = allFeatures;
    }
}
