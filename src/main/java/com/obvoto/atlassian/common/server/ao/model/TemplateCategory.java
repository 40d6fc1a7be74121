/*
 * Active Objects entity for a template category, holding its display and search names, category
 * type, owner, last editor, and creation and update times.
 */
package com.obvoto.atlassian.common.server.ao.model;

import com.obvoto.atlassian.confluence.common.model.TemplateCategoryType;

/**
 * TemplateCategory AO entity.
 */
public interface TemplateCategory extends BaseEntity {
    String getName();
    void setName(String name);

    String getSearchCategoryName();
    void setSearchCategoryName(String searchName);

    TemplateCategoryType getType();
    void setType(TemplateCategoryType type);

    String getOwnerId();
    void setOwnerId(String ownerId);

    String getLastUpdatedById();
    void setLastUpdatedById(String lastUpdatedById);

    /**
     * Creation and update times are nullable Long values, unlike the primitive ID.
     */
    Long getCreated();
    void setCreated(Long created);

    Long getLastUpdated();
    void setLastUpdated(Long lastUpdated);
}
