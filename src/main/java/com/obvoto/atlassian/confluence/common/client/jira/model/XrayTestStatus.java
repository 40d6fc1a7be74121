/*
 * Maps one test status for JAXB and both Jackson mappers as a bean of id, name, description, color
 * and a final flag, each stored and returned unchanged. Other properties are skipped on read.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A test run status, passed on to the UI as the test plug-in sends it.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class XrayTestStatus {

    /**
     * Boxed, so a missing id is null.
     */
    private Long id;
    private String name;
    private String description;
    /**
     * color is kept as the text received; nothing here checks its format.
     */
    private String color;
    /**
     * Primitive, so a status sent without the flag reads as not final rather than null.
     */
    private boolean finalStatus;

    @XmlElement
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElement
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The JSON property is final, a Java keyword, so the field has another name and the property
     * comes from isFinal and setFinal.
     */
    @XmlElement(name = "final")
    public boolean isFinal() {
        return finalStatus;
    }

    public void setFinal(boolean finalStatus) {
        this.finalStatus = finalStatus;
    }
}
