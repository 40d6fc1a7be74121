/*
 * Manages template categories scoped by type. Private categories are matched on type, name and
 * owner, and global ones on type and name alone. Adding returns an existing category with the same
 * type and name instead of creating a new one. Editing updates a category found by id. Deleting
 * first detaches or deletes the category's templates through the template DAO, depending on the
 * delete type. A lowercased copy of the name is stored alongside it so that name search ignores
 * case.
 */
package com.obvoto.atlassian.common.server.ao.dao.impl;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.user.UserKey;
import com.obvoto.atlassian.common.server.ao.dao.TemplateCategoryDao;
import com.obvoto.atlassian.common.server.ao.dao.TemplateDao;
import com.obvoto.atlassian.common.server.ao.model.Template;
import com.obvoto.atlassian.common.server.ao.model.TemplateCategory;
import com.obvoto.atlassian.confluence.common.dto.TemplateCategoryDto;
import com.obvoto.atlassian.confluence.common.model.DeleteType;
import com.obvoto.atlassian.confluence.common.model.TemplateCategoryType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.java.ao.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Named
@Singleton
public class TemplateCategoryDaoImpl extends AbstractGenericDao<TemplateCategory> implements TemplateCategoryDao {

    /**
     * Used only when deleting, to find, detach or remove the category's templates.
     */
    private final TemplateDao templateDao;

    @Inject
    public TemplateCategoryDaoImpl(final ActiveObjects ao, final TemplateDao templateDao) {
        super(ao);
        this.templateDao = templateDao;
    }

    @Override
    protected Class<TemplateCategory> getType() {
        return TemplateCategory.class;
    }

    @Override
    public TemplateCategory getTemplateCategory(UserKey currentUser, TemplateCategoryType type, String name) {

        List<TemplateCategory> templateCategories = null;
        // A private lookup without a user, or any type other than PRIVATE and GLOBAL, leaves the
        // list null, so the method returns null.
        switch (type) {
            case PRIVATE:
                if (currentUser != null) {
                    // The owner condition keeps one user's private category from matching another
                    // user's private category with the same name.
                    templateCategories = find(Query.select().where("TYPE = ? AND NAME = ?  AND OWNER_ID = ?", type, name, currentUser.getStringValue()));
                }
                break;
            case GLOBAL:
                templateCategories = find(Query.select().where("TYPE = ? AND NAME = ?", type, name));
                break;
            default:
                break;
        }

        if (CollectionUtils.isNotEmpty(templateCategories)) {
            // When several rows match, the first one the query returns is used; the query sets no
            // order.
            return templateCategories.get(0);
        }
        return null;
    }

    @Override
    public List<TemplateCategory> getTemplateCategories(UserKey currentUser, TemplateCategoryType type, String name) {
        List<String> searchClauses = new ArrayList<>();
        List<String> matchValuesArray = new ArrayList<>();

        // A blank name adds no name filter. Example: "Sales" becomes the pattern "%sales%", which
        // matches any stored lowercase name containing "sales".
        if (StringUtils.isNotBlank(name)) {
            searchClauses.add("SEARCH_CATEGORY_NAME LIKE ?");
            matchValuesArray.add("%" + name.toLowerCase() + "%");
        }

        if (type == TemplateCategoryType.PRIVATE) {
            searchClauses.add("TYPE = ? AND OWNER_ID = ?");
            // The private clause has two placeholders, so the type value is added first and the
            // owner value second.
            matchValuesArray.add(type.name());

            //Current user can not be null for Private type search
            matchValuesArray.add(currentUser.getStringValue());
        }

        if (type == TemplateCategoryType.GLOBAL) {
            searchClauses.add("TYPE = ?");
            matchValuesArray.add(type.name());
        }

        List<TemplateCategory> templateCategories;
        // With no name filter and a type that is null or neither PRIVATE nor GLOBAL, every
        // category is returned.
        if (searchClauses.isEmpty()) {
            templateCategories = find(Query.select());
        } else {
            // Clauses and values were appended in matching order, so joining the clauses with AND
            // keeps each value aligned with its placeholder. Example: name "hr" with GLOBAL gives
            // "SEARCH_CATEGORY_NAME LIKE ? AND TYPE = ?", bound to "%hr%" and "GLOBAL".
            String finalClause = String.join(" AND ", searchClauses);
            templateCategories = find(Query.select().where(finalClause, matchValuesArray.toArray()));
        }
        return templateCategories;
    }

    @Override
    public TemplateCategory addTemplateCategory(UserKey user, TemplateCategoryDto templateCategoryDto) {

        // If a category with the same type and name (and owner, for private ones) exists, it is
        // returned as is, and the DTO's other fields are not applied.
        TemplateCategory templateCategory = getTemplateCategory(user, templateCategoryDto.getType(), templateCategoryDto.getName());

        if (templateCategory == null) {
            Map<String, Object> newCategory = new HashMap<>();

            newCategory.put("TYPE", templateCategoryDto.getType());
            newCategory.put("NAME", templateCategoryDto.getName());
            // A null user leaves both the owner and the last-updated-by columns empty.
            newCategory.put("OWNER_ID", user != null ? user.getStringValue() : null);
            // CREATED is taken from the DTO, while LAST_UPDATED is the current time in
            // milliseconds.
            newCategory.put("CREATED", templateCategoryDto.getCreated());
            newCategory.put("LAST_UPDATED", System.currentTimeMillis());
            newCategory.put("LAST_UPDATED_BY_ID", user != null ? user.getStringValue() : null);
            // Stored in lowercase so that the lowercased LIKE pattern in getTemplateCategories
            // matches regardless of case.
            newCategory.put("SEARCH_CATEGORY_NAME", templateCategoryDto.getName().toLowerCase());

            templateCategory = create(newCategory);
        }

        return templateCategory;
    }

    @Override
    public TemplateCategory editTemplateCategory(UserKey user, TemplateCategoryDto templateCategoryDto) {

        TemplateCategory templateCategory = findById(templateCategoryDto.getId());
        // When the id lookup yields null, nothing is written and null is returned.
        if (templateCategory != null) {
            // The owner and created time stay as they were; only the name, type, search name and
            // last-update fields change.
            templateCategory.setName(templateCategoryDto.getName());
            templateCategory.setType(templateCategoryDto.getType());
            templateCategory.setSearchCategoryName(templateCategoryDto.getName().toLowerCase());
            templateCategory.setLastUpdated(System.currentTimeMillis());
            templateCategory.setLastUpdatedById(user != null ? user.getStringValue() : null);
            templateCategory = update(templateCategory);
        }

        return templateCategory;
    }

    @Override
    public void deleteTemplateCategory(long templateCategoryId, DeleteType deleteType) {

        TemplateCategory templateCategory = findById(templateCategoryId);
        // The templates are fetched before the category is deleted so that they can be handled
        // first.
        List<Template> templates = templateDao.find(Query.select().where("CATEGORY_ID = ?", templateCategoryId));

        switch (deleteType) {
            case CATEGORY_ONLY:
                // CATEGORY_ONLY clears each template's category id and saves it, so the template
                // itself remains.
                templates.forEach(((Consumer<Template>) template -> template.setCategoryId(null)).andThen(templateDao::update));
                break;
            case CASCADE:
                // CASCADE deletes each template. Any other delete type leaves the templates
                // untouched, but the category is still deleted below.
                templates.forEach(templateDao::delete);
                break;
            default:
                break;
        }

        delete(templateCategory);
    }

    @Override
    public boolean isTemplateCategoryExists(UserKey userKey, TemplateCategoryDto templateCategoryDto) {
        // Uses the same lookup as addTemplateCategory, so true here means adding would return the
        // existing category.
        return getTemplateCategory(userKey, templateCategoryDto.getType(), templateCategoryDto.getName()) != null;
    }
}
