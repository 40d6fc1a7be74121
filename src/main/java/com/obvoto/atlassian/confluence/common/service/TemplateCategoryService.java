package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.dto.TemplateCategoryDto;
import com.obvoto.atlassian.confluence.common.dto.TemplateCategoryExtendedDto;
import com.obvoto.atlassian.confluence.common.exception.CustomChartsResourceExistsDatabaseException;
import com.obvoto.atlassian.confluence.common.model.DeleteType;
import com.obvoto.atlassian.confluence.common.model.TemplateCategoryType;

import java.util.List;

/**
 * Template category service interface.
 */
public interface TemplateCategoryService {

    /**
     * Add template category.
     *
     * @param categoryDto category
     * @return category with generated ID
     * @throws CustomChartsResourceExistsDatabaseException if category exists
     */
    TemplateCategoryDto addTemplateCategory(TemplateCategoryDto categoryDto)
            throws CustomChartsResourceExistsDatabaseException;

    /**
     * Edit template category.
     *
     * @param categoryDto category
     * @return edited category
     * @throws CustomChartsResourceExistsDatabaseException if category already exists
     */
    TemplateCategoryDto editTemplateCategory(TemplateCategoryDto categoryDto)
            throws CustomChartsResourceExistsDatabaseException;

    /**
     * Delete template category by ID.
     *
     * @param categoryId category ID
     * @param deleteType what to do with existing templates
     */
    void deleteTemplateCategory(long categoryId, DeleteType deleteType);

    /**
     * Get template categories for a template type and a name query.
     *
     * @param type  template category type
     * @param query name query
     * @return categories
     */
    List<TemplateCategoryExtendedDto> getTemplateCategories(TemplateCategoryType type, String query);

    /**
     * Returns whether a category is valid.
     *
     * @param categoryDto category
     * @return whether a category is valid.
     */
    boolean isValid(TemplateCategoryDto categoryDto);
}
