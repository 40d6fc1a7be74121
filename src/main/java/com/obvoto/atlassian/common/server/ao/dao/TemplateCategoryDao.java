/*
 * Template category lookups and changes scoped by the current user, category type and name, on top
 * of the generic entity operations. The DTO supplies the fields for adding, editing and the
 * existence check.
 */
package com.obvoto.atlassian.common.server.ao.dao;

import com.atlassian.sal.api.user.UserKey;
import com.obvoto.atlassian.common.server.ao.model.TemplateCategory;
import com.obvoto.atlassian.confluence.common.dto.TemplateCategoryDto;
import com.obvoto.atlassian.confluence.common.model.DeleteType;
import com.obvoto.atlassian.confluence.common.model.TemplateCategoryType;

import java.util.List;

public interface TemplateCategoryDao extends GenericDao<TemplateCategory> {

    TemplateCategory getTemplateCategory(UserKey currentUser, TemplateCategoryType type, String name);

    List<TemplateCategory> getTemplateCategories(UserKey currentUser, TemplateCategoryType type, String name);

    TemplateCategory addTemplateCategory(UserKey currentUser, TemplateCategoryDto templateCategoryDto);

    TemplateCategory editTemplateCategory(UserKey currentUser, TemplateCategoryDto templateCategoryDto);

    /**
     * The delete type decides what happens to the templates filed under the category before the
     * category itself is removed.
     */
    void deleteTemplateCategory(long templateCategoryId, DeleteType deleteType);

    boolean isTemplateCategoryExists(UserKey currentUser, TemplateCategoryDto templateCategoryDto);
}
