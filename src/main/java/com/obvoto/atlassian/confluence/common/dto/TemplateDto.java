/*
 * Holds one chart template: its id, name, template and chart types, the raw macro parameter
 * string, last-update time, owner and last-updater ids, and an optional category id. It is a plain
 * bean that JAXB and both Jackson generations bind through the getters and setters, and unknown
 * JSON fields are skipped on input. TemplateServerDto extends it with a User object for the last
 * updater.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.obvoto.atlassian.confluence.common.model.ChartType;
import com.obvoto.atlassian.confluence.common.model.TemplateType;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class TemplateDto {
    /**
     * Primitive long, so an instance that was never given an id reads 0, while lastUpdated and
     * categoryId are boxed and read null when absent.
     */
    private long id;
    private String templateName;
    private TemplateType templateType;
    private ChartType chartType;
    private String macroParams;
    private Long lastUpdated;
    private String ownerId;
    /**
     * Only an id string is kept here; TemplateServerDto adds the matching User object.
     */
    private String lastUpdatedById;
    /**
     * Boxed, so it stays null until a category id is set.
     */
    private Long categoryId;

    @XmlElement
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @XmlElement
    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    @XmlElement
    public TemplateType getTemplateType() {
        return templateType;
    }

    public void setTemplateType(TemplateType templateType) {
        this.templateType = templateType;
    }

    @XmlElement
    public ChartType getChartType() {
        return chartType;
    }

    public void setChartType(ChartType chartType) {
        this.chartType = chartType;
    }

    @XmlElement
    public String getMacroParams() {
        return macroParams;
    }

    public void setMacroParams(String macroParams) {
        this.macroParams = macroParams;
    }

    /**
     * Returns the last update timestamp
     * @return last update timestamp
     */
    @XmlElement
    public Long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Set the last update timestamp
     * @param lastUpdated last update timestamp
     */
    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @XmlElement
    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @XmlElement
    public String getLastUpdatedById() {
        return lastUpdatedById;
    }

    public void setLastUpdatedById(String lastUpdatedById) {
        this.lastUpdatedById = lastUpdatedById;
    }

    @XmlElement
    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }
}
