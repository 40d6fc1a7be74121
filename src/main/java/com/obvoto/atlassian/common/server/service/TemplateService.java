/*
 * Defines template storage operations. Templates are created, and edited with a name-uniqueness
 * check that editing can skip. They can be deleted by id, loaded whole or as macro parameters by
 * id, and searched by type, name filter and category. Search results come back as
 * TemplateServerDto, while single lookups and writes use TemplateDto.
 */
package com.obvoto.atlassian.common.server.service;

import com.obvoto.atlassian.confluence.common.dto.TemplateDto;
import com.obvoto.atlassian.confluence.common.dto.TemplateServerDto;
import com.obvoto.atlassian.confluence.common.exception.CustomChartsResourceExistsDatabaseException;
import com.obvoto.atlassian.confluence.common.model.TemplateType;

import java.util.List;

/**
 * Template ids are primitive longs, so lookups and deletes always need an id. Only the search
 * category is a boxed Long, because null there selects templates that have no category.
 */
public interface TemplateService {


    /**
     * Add template.
     *
     * @param templateDto template to add
     * @return Created template
     * @throws CustomChartsResourceExistsDatabaseException when resource with specified name
     *                                                     already exists
     */
    TemplateDto addTemplate(TemplateDto templateDto)
            throws CustomChartsResourceExistsDatabaseException;


    /**
     * Edit template.
     *
     * @param templateDto             template to edit
     * @param replace                 whether the check for another template of the same name is skipped
     * @return Edited template
     * @throws CustomChartsResourceExistsDatabaseException when resource with specified name
     *                                                     already exists
     */
    TemplateDto editTemplate(TemplateDto templateDto, boolean replace)
            throws CustomChartsResourceExistsDatabaseException;


    /**
     * @param templateId Id of template to return
     * @return macro parameters of the template
     */
    String getTemplateMacroparams(long templateId);

    /**
     * Delete template.
     *
     * @param templateId ID of template to delete
     */
    void deleteTemplate(long templateId);

    /**
     * Search for templates.
     *
     * @param type   template type
     * @param query  name filter
     * @param categoryId category of the templates, or null for templates without a category
     * @return List of templates
     */
    List<TemplateServerDto> searchTemplates(TemplateType type, String query, Long categoryId);

    /**
     * Get template by id.
     *
     * @param templateId template id
     * @return Template by id
     */
    TemplateDto getTemplateById(long templateId);

}
