/*
 * All six properties are stored by their setters without checks and exposed by annotated getters.
 * This class enforces no required fields, name rules or type validity.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.obvoto.atlassian.confluence.common.model.TemplateCategoryType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A template category, read from add and edit requests and written back in responses. Unknown
 * JSON properties are ignored by both the codehaus and the fasterxml Jackson mappers.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateCategoryDto {
    /**
     * Primitive long, so an absent id reads back as 0. created and lastUpdated are boxed and stay
     * null when absent.
     */
    private long id;
    private String name;
    /**
     * Enum-typed, so Jackson writes the constant name. Reading a name outside TemplateCategoryType
     * fails under default settings, even though unknown properties are ignored.
     */
    private TemplateCategoryType type;
    /**
     * Each is stored as whatever long arrives. This class fixes no unit and fills neither value
     * itself, so both stay null unless the request or the caller provides them.
     */
    private Long created;
    private Long lastUpdated;
    /**
     * A plain string, null when absent; it is not checked against any user here.
     */
    private String lastUpdatedById;

    @XmlElement
    public long getId() {
        return id;
    }

    public void setId(long id) {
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
    public TemplateCategoryType getType() {
        return type;
    }

    public void setType(TemplateCategoryType type) {
        this.type = type;
    }

    @XmlElement
    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    @XmlElement
    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @XmlElement
    public String getLastUpdatedById() {
        return lastUpdatedById;
    }

    public void setLastUpdatedById(String lastUpdatedById) {
        this.lastUpdatedById = lastUpdatedById;
    }
}
