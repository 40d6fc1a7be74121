/*
 * Stores and reads chart templates through the Active Objects template DAO. Each template is
 * scoped as PRIVATE to its owning user or as GLOBAL to everyone. Writes stamp the current remote
 * user's key and the current time, and keep a lowercased copy of the name in SEARCH_TEMPLATE_NAME
 * so that searchTemplates can match names without regard to case. Before an add, or an edit that
 * does not replace, the name is checked for a clash within the same type and category, and within
 * the same owner for private templates. Every read passes through toDto, which resolves the last
 * editor, or the owner when none is recorded, to a display name and avatar through the SAL user
 * manager.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.obvoto.atlassian.common.server.ao.dao.TemplateCategoryDao;
import com.obvoto.atlassian.common.server.ao.dao.TemplateDao;
import com.obvoto.atlassian.common.server.ao.model.Template;
import com.obvoto.atlassian.common.server.service.TemplateService;
import com.obvoto.atlassian.confluence.common.atlassian.model.User;
import com.obvoto.atlassian.confluence.common.dto.TemplateDto;
import com.obvoto.atlassian.confluence.common.dto.TemplateServerDto;
import com.obvoto.atlassian.confluence.common.exception.CustomChartsResourceExistsDatabaseException;
import com.obvoto.atlassian.confluence.common.model.ChartType;
import com.obvoto.atlassian.confluence.common.model.TemplateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.java.ao.Query;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Qualifier;

@Named
@Singleton
public class TemplateServiceImpl implements TemplateService {

    private final TemplateDao templateDao;
    /**
     * Supplies the current remote user's key for ownership and filtering, and the user profiles
     * that toDto resolves.
     */
    private final UserManager userManager;

    @Inject
    public TemplateServiceImpl(final TemplateDao templateDao, final TemplateCategoryDao templateCategoryDao,
                               @Qualifier("salUserManager") final UserManager userManager) {
        this.templateDao = templateDao;
        this.userManager = userManager;
    }

    /**
     * Rejects a name already taken in the same type and category. It then reuses a template with
     * the same type, name and chart type if the caller can see one, and creates a new row only
     * when there is none. In both cases the stored row is returned as a DTO.
     */
    @Override
    public TemplateDto addTemplate(final TemplateDto templateDto)
            throws CustomChartsResourceExistsDatabaseException {
        if (isTemplateExists(templateDto)) {
            throw new CustomChartsResourceExistsDatabaseException(
                    String.format("Template with name '%s' already exists", templateDto.getTemplateName()));
        }
        Template template = getTemplate(templateDto.getTemplateType(), templateDto.getTemplateName(),
                templateDto.getChartType());
        if (template == null) {
            // Keys are the Active Objects column names. OWNER_ID and LAST_UPDATED_BY_ID both start
            // as the creator's user key.
            Map<String, Object> newTemplate = new HashMap<>();
            newTemplate.put("TEMPLATE_TYPE", templateDto.getTemplateType());
            newTemplate.put("TEMPLATE_NAME", templateDto.getTemplateName());
            newTemplate.put("CHART_TYPE", templateDto.getChartType());
            newTemplate.put("OWNER_ID", userManager.getRemoteUserKey().getStringValue());
            newTemplate.put("MACRO_PARAMS", templateDto.getMacroParams());
            newTemplate.put("LAST_UPDATED", System.currentTimeMillis());
            newTemplate.put("LAST_UPDATED_BY_ID", userManager.getRemoteUserKey().getStringValue());
            // Lowercased copy that searchTemplates matches against its own lowercased query.
            newTemplate.put("SEARCH_TEMPLATE_NAME", templateDto.getTemplateName().toLowerCase());
            newTemplate.put("CATEGORY_ID", templateDto.getCategoryId());
            template = templateDao.create(newTemplate);
        }
        return toDto(template);
    }

    /**
     * With replace set to true the name-clash check is skipped, so an existing name can be taken
     * over on purpose. An unknown id changes nothing and yields null through toDto.
     */
    @Override
    public TemplateDto editTemplate(final TemplateDto templateDto, final boolean replace)
            throws CustomChartsResourceExistsDatabaseException {
        if (!replace && isTemplateExists(templateDto)) {
            throw new CustomChartsResourceExistsDatabaseException(
                    String.format("Template with name '%s' already exists", templateDto.getTemplateName()));
        }
        Template template = templateDao.findById(templateDto.getId());
        if (template != null) {
            template.setTemplateName(templateDto.getTemplateName());
            template.setChartType(templateDto.getChartType());
            template.setTemplateType(templateDto.getTemplateType());
            // A null macroParams keeps the stored parameters instead of clearing them.
            if (templateDto.getMacroParams() != null) {
                template.setMacroParams(templateDto.getMacroParams());
            }
            template.setSearchTemplateName(templateDto.getTemplateName().toLowerCase());
            template.setLastUpdated(System.currentTimeMillis());
            template.setLastUpdatedById(userManager.getRemoteUserKey().getStringValue());
            template.setCategoryId(templateDto.getCategoryId());
            template = templateDao.update(template);
        }
        return toDto(template);
    }

    /**
     * Returns null both for an unknown id and for a template that has no stored parameters.
     */
    @Override
    public String getTemplateMacroparams(final long templateId) {
        TemplateDto template = getTemplateById(templateId);
        return template != null ? template.getMacroParams() : null;
    }

    /**
     * Deleting an unknown id does nothing.
     */
    @Override
    public void deleteTemplate(final long templateId) {
        Template template = templateDao.findById(templateId);
        if (template != null) {
            templateDao.delete(template);
        }
    }

    /**
     * Anonymous callers get an empty list. Clauses and their bind values are appended in the same
     * order, because the placeholders are positional. For example, PRIVATE with query "Sales" and
     * category 5 produces SEARCH_TEMPLATE_NAME LIKE ? AND TEMPLATE_TYPE = ? AND OWNER_ID = ? AND
     * CATEGORY_ID = ?, bound to %sales%, PRIVATE, the caller's key and 5.
     */
    @Override
    public List<TemplateServerDto> searchTemplates(final TemplateType templateType, final String query,
                                                   final Long categoryId) {
        if (userManager.getRemoteUserKey() == null) {
            return Collections.emptyList();
        }

        List<String> searchClauses = new ArrayList<>();
        List<Object> matchValuesArray = new ArrayList<>();

        // An empty query adds no name filter. The query itself must not be null, since isEmpty is
        // called on it.
        if (!query.isEmpty()) {
            searchClauses.add("SEARCH_TEMPLATE_NAME LIKE ?");
            matchValuesArray.add("%" + query.toLowerCase() + "%");
        }
        // Private results are limited to templates owned by the caller.
        if (templateType == TemplateType.PRIVATE) {
            searchClauses.add("TEMPLATE_TYPE = ? AND OWNER_ID = ?");
            matchValuesArray.add(templateType.name());
            matchValuesArray.add(userManager.getRemoteUserKey().getStringValue());
        }
        if (templateType == TemplateType.GLOBAL) {
            searchClauses.add("TEMPLATE_TYPE = ?");
            matchValuesArray.add(templateType.name());
        }
        if (categoryId != null) {
            searchClauses.add("CATEGORY_ID = ?");
            matchValuesArray.add(categoryId);
        } else {
            // A null categoryId restricts results to uncategorized templates rather than dropping
            // the category filter.
            searchClauses.add("CATEGORY_ID IS NULL");
        }
        String finalClause = String.join(" AND ", searchClauses);
        List<Template> templates = templateDao.find(Query.select().where(finalClause, matchValuesArray.toArray()));

        return toDtos(templates);
    }

    @Override
    public TemplateDto getTemplateById(final long id) {
        Template template = templateDao.findById(id);
        if (template != null) {
            return toDto(template);
        }
        return null;
    }

    /**
     * Looks up templates by type, name and chart type, limiting private lookups to the caller's
     * own templates. Returns the first match, or null when nothing matches or the type is neither
     * PRIVATE nor GLOBAL.
     */
    private Template getTemplate(final TemplateType templateType, final String templateName,
                                 final ChartType chartType) {
        List<Template> templates = null;
        switch (templateType) {
            case PRIVATE:
                templates = templateDao.find(Query.select().where(
                        "TEMPLATE_TYPE = ? AND TEMPLATE_NAME = ? AND CHART_TYPE = ? AND OWNER_ID = ? ",
                        templateType, templateName, chartType, userManager.getRemoteUserKey().getStringValue()));
                break;
            case GLOBAL:
                templates = templateDao.find(Query.select().where(
                        "TEMPLATE_TYPE = ? AND TEMPLATE_NAME = ? AND CHART_TYPE = ? ",
                        templateType, templateName, chartType));
                break;
            default:
                break;
        }

        if (CollectionUtils.isNotEmpty(templates)) {
            return templates.get(0);
        }
        return null;
    }

    /**
     * Builds a positional parameter list whose order must follow the clause: type, name, then
     * category only when one is set, then owner for private templates. A null category is matched
     * with IS NULL, because an SQL equality test never matches null.
     */
    private boolean isTemplateExists(final TemplateDto templateDto) {
        List<Template> templates = null;
        List<Object> params = new ArrayList<>();
        params.add(templateDto.getTemplateType());
        params.add(templateDto.getTemplateName());
        String categoryClause = "CATEGORY_ID IS NULL";
        if (templateDto.getCategoryId() != null) {
            categoryClause = "CATEGORY_ID = ?";
            params.add(templateDto.getCategoryId());
        }
        switch (templateDto.getTemplateType()) {
            case PRIVATE:
                params.add(userManager.getRemoteUserKey().getStringValue());
                templates = templateDao.find(Query.select().where(
                        "TEMPLATE_TYPE = ? AND TEMPLATE_NAME = ? AND " + categoryClause + " AND OWNER_ID = ?",
                        params.toArray()));
                break;
            case GLOBAL:
                templates = templateDao.find(Query.select().where(
                        "TEMPLATE_TYPE = ? AND TEMPLATE_NAME = ? AND " + categoryClause,
                        params.toArray()));
                break;
            default:
                break;
        }
        return templates.size() > 0;
    }

    /**
     * Returns null for null input, so callers can pass a DAO lookup straight through.
     */
    private TemplateServerDto toDto(final Template template) {
        if (template == null) {
            return null;
        }

        TemplateServerDto dto = new TemplateServerDto();
        dto.setId(template.getId());
        dto.setTemplateType(template.getTemplateType());
        dto.setTemplateName(template.getTemplateName());
        dto.setChartType(template.getChartType());
        dto.setMacroParams(template.getMacroParams());
        dto.setLastUpdatedById(template.getLastUpdatedById());
        dto.setLastUpdated(template.getLastUpdated());
        dto.setCategoryId(template.getCategoryId());
        dto.setOwnerId(template.getOwnerId());

        User lastUpdatedBy = new User();
        // Falls back to the owner when no last editor is recorded.
        String userKey = template.getLastUpdatedById() != null ? template.getLastUpdatedById() :
                template.getOwnerId();
        UserProfile userProfile = userManager.getUserProfile(new UserKey(userKey));

        // Without a profile the DTO still gets an empty User, with no name or avatars.
        if (userProfile != null) {
            lastUpdatedBy.setDisplayName(userProfile.getFullName());
            Map<String, String> avatarUrls = new HashMap<>();
            String avatarUrl = userProfile.getProfilePictureUri() != null ?
                    userProfile.getProfilePictureUri().toString() : null;
            // The profile exposes only one picture URI, so it is reused under every size key.
            avatarUrls.put("16x16", avatarUrl);
            avatarUrls.put("24x24", avatarUrl);
            avatarUrls.put("32x32", avatarUrl);
            avatarUrls.put("48x48", avatarUrl);
            lastUpdatedBy.setAvatarUrls(avatarUrls);
        }

        dto.setLastUpdatedBy(lastUpdatedBy);
        return dto;
    }

    /**
     * Null or empty input yields an immutable empty list; otherwise each row is mapped through
     * toDto in order.
     */
    private List<TemplateServerDto> toDtos(final List<Template> templates) {
        if (CollectionUtils.isEmpty(templates)) {
            return Collections.emptyList();
        }
        return templates.stream().map(this::toDto).collect(Collectors.toList());
    }
}
