/*
 * Carries one feature to the UI as three settable properties for JAXB and both Jackson mappers,
 * with unknown properties skipped on read.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.obvoto.atlassian.confluence.common.model.Feature;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One feature as listed to the UI: the enum constant name as key, its label and its type.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class FeatureDto {
    private String key;
    private String label;
    /**
     * Holds the nested Feature.FeatureType enum, which is written by its constant name. On read, a
     * name outside that enum fails under Jackson's default enum handling, even though unknown
     * properties are ignored.
     */
    private Feature.FeatureType type;

    @XmlElement
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @XmlElement
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @XmlElement
    public Feature.FeatureType getType() {
        return type;
    }

    public void setType(Feature.FeatureType type) {
        this.type = type;
    }
}
