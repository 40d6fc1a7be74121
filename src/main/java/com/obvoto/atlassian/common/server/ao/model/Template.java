/*
 * Active Objects entity storing a chart template with its macro parameters, template and chart
 * types, ownership, last-update details and the numeric ID of its category.
 */
package com.obvoto.atlassian.common.server.ao.model;

import com.obvoto.atlassian.confluence.common.model.ChartType;
import com.obvoto.atlassian.confluence.common.model.TemplateType;

import net.java.ao.schema.StringLength;

/**
 * Template AO entity.
 */
public interface Template extends BaseEntity {

    String getTemplateName();
    void setTemplateName(String templateName);

    String getSearchTemplateName();
    void setSearchTemplateName(String searchTemplateName);

    TemplateType getTemplateType();
    void setTemplateType(TemplateType templateType);

    ChartType getChartType();
    void setChartType(ChartType chartType);

    /**
     * UNLIMITED lets the macro parameter text grow beyond the default string column length.
     */
    @StringLength(StringLength.UNLIMITED)
    String getMacroParams();
    void setMacroParams(String macroParams);

    String getOwnerId();
    void setOwnerId(String ownerId);

    String getLastUpdatedById();
    void setLastUpdatedById(String lastUpdatedById);

    /**
     * Update time is a nullable Long, so an unset time reads back as null.
     */
    Long getLastUpdated();
    void setLastUpdated(Long lastUpdated);

    long getCategoryId();
    void setCategoryId(Long categoryId);
}
