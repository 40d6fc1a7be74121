/*
 * Adds to TemplateCategoryDto the User who last changed the category and the ids of its templates,
 * both bound through annotated getters.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.obvoto.atlassian.confluence.common.atlassian.model.User;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped by both the org.codehaus (Jackson 1) and the com.fasterxml
 * (Jackson 2) annotations, so input with extra fields binds under either library.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateCategoryExtendedDto extends TemplateCategoryDto {
    private User lastUpdatedBy;
    private List<Long> templateIds;

    @XmlElement
    public User getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(User lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    @XmlElement
    public List<Long> getTemplateIds() {
        return templateIds;
    }

    public void setTemplateIds(List<Long> templateIds) {
        this.templateIds = templateIds;
    }
}
