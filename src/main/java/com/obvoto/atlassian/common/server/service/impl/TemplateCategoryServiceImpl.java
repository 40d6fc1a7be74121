/*
 * Manages template categories through a DAO. Before writing, it checks permissions and rejects
 * duplicate names, and it converts stored entities into DTOs that carry the last updater's
 * profile. Each write first passes a category type through validatePermissions: PRIVATE categories
 * need no permission, and any other type needs TEMPLATE_ADMINISTER. Reads and duplicate checks are
 * scoped by the remote user's key from the SAL UserManager. toDto resolves the displayed user
 * through the same UserManager, so returning a list costs one profile lookup per category.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.obvoto.atlassian.common.server.ao.dao.TemplateCategoryDao;
import com.obvoto.atlassian.common.server.ao.model.TemplateCategory;
import com.obvoto.atlassian.confluence.common.atlassian.model.User;
import com.obvoto.atlassian.confluence.common.dto.TemplateCategoryDto;
import com.obvoto.atlassian.confluence.common.dto.TemplateCategoryExtendedDto;
import com.obvoto.atlassian.confluence.common.exception.CustomChartsResourceExistsDatabaseException;
import com.obvoto.atlassian.confluence.common.model.DeleteType;
import com.obvoto.atlassian.confluence.common.model.PermissionType;
import com.obvoto.atlassian.confluence.common.model.TemplateCategoryType;
import com.obvoto.atlassian.confluence.common.rest.exception.NotAllowedException;
import com.obvoto.atlassian.confluence.common.service.PermissionService;
import com.obvoto.atlassian.confluence.common.service.TemplateCategoryService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

@Named
@Singleton
public class TemplateCategoryServiceImpl implements TemplateCategoryService {
    /**
     * Declared for this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateCategoryServiceImpl.class);

    private final TemplateCategoryDao templateCategoryDao;
    private final UserManager userManager;
    private final PermissionService permissionService;

    @Inject
    public TemplateCategoryServiceImpl(TemplateCategoryDao templateCategoryDao,
                                       PermissionService permissionService,
                                       @Qualifier("salUserManager") UserManager userManager) {
        this.templateCategoryDao = templateCategoryDao;
        this.userManager = userManager;
        this.permissionService = permissionService;
    }

    @Override
    public TemplateCategoryDto addTemplateCategory(TemplateCategoryDto templateCategoryDto) throws CustomChartsResourceExistsDatabaseException {
        // The permission check runs before the duplicate check, so a user without rights gets
        // NotAllowedException even when the name is already taken.
        validatePermissions(templateCategoryDto.getType());

        final UserKey userKey = userManager.getRemoteUserKey();
        // The existence test is scoped to the current user's key, so the same name can pass for
        // one user and fail for another.
        if (templateCategoryDao.isTemplateCategoryExists(userKey, templateCategoryDto)) {
            throw new CustomChartsResourceExistsDatabaseException(String.format("Template category with name '%s' already exists", templateCategoryDto.getName()));
        }
        TemplateCategory templateCategory = templateCategoryDao.addTemplateCategory(userKey, templateCategoryDto);
        return toDto(templateCategory);
    }

    @Override
    public TemplateCategoryDto editTemplateCategory(TemplateCategoryDto templateCategoryDto) throws CustomChartsResourceExistsDatabaseException {
        // Both the requested type and the stored type must pass. Changing a non-private category
        // to PRIVATE still requires TEMPLATE_ADMINISTER, because the stored type is checked too.
        validatePermissions(templateCategoryDto.getType());
        TemplateCategory existingCategory = templateCategoryDao.findById(templateCategoryDto.getId());
        // When no category has this id, only the requested type is checked and the call continues
        // to the DAO.
        if (existingCategory != null) {
            validatePermissions(existingCategory.getType());
        }

        final UserKey userKey = userManager.getRemoteUserKey();
        if (templateCategoryDao.isTemplateCategoryExists(userKey, templateCategoryDto)) {
            throw new CustomChartsResourceExistsDatabaseException(String.format("Template category with name '%s' already exists", templateCategoryDto.getName()));
        }

        TemplateCategory templateCategory = templateCategoryDao.editTemplateCategory(userKey, templateCategoryDto);
        return toDto(templateCategory);
    }

    @Override
    public void deleteTemplateCategory(long categoryId, DeleteType type) {
        // An unknown id is ignored without an exception, and nothing is deleted.
        TemplateCategory templateCategory = templateCategoryDao.findById(categoryId);
        if (templateCategory != null) {
            validatePermissions(templateCategory.getType());
            templateCategoryDao.deleteTemplateCategory(categoryId, type);
        }
    }

    @Override
    public List<TemplateCategoryExtendedDto> getTemplateCategories(TemplateCategoryType categoryType, String query) {
        final UserKey userKey = userManager.getRemoteUserKey();
        // With no logged-in user, the DAO is not queried and an empty list is returned.
        if (userKey == null) {
            return Collections.emptyList();
        }
        List<TemplateCategory> templateCategories = templateCategoryDao.getTemplateCategories(userKey, categoryType, query);
        return toDtos(templateCategories);
    }

    @Override
    public boolean isValid(TemplateCategoryDto templateCategoryDto) {
        // A blank or whitespace-only name, or a missing type, makes the DTO invalid.
        return StringUtils.isNotBlank(templateCategoryDto.getName()) && templateCategoryDto.getType() != null;
    }

    /**
     * A null type is not PRIVATE, so it needs TEMPLATE_ADMINISTER like any shared type.
     */
    private void validatePermissions(TemplateCategoryType type) {
        if (!(type == TemplateCategoryType.PRIVATE || permissionService.hasPermission(PermissionType.TEMPLATE_ADMINISTER))) {
            throw new NotAllowedException();
        }
    }

    /**
     * Passes null through, so a null from the DAO becomes a null DTO.
     */
    private TemplateCategoryExtendedDto toDto(TemplateCategory templateCategory) {
        if (templateCategory == null) {
            return null;
        }
        TemplateCategoryExtendedDto dto = new TemplateCategoryExtendedDto();
        dto.setId(templateCategory.getId());
        dto.setType(templateCategory.getType());
        dto.setName(templateCategory.getName());
        dto.setLastUpdatedById(templateCategory.getLastUpdatedById());
        // A stored timestamp of 0 is treated as never updated and exposed as null.
        dto.setLastUpdated(templateCategory.getLastUpdated() == 0 ? null : templateCategory.getLastUpdated());
        User lastUpdatedBy = new User();
        // Falls back to the owner when no last updater is recorded, so a category that was only
        // created shows its owner.
        String userKey = templateCategory.getLastUpdatedById() != null ? templateCategory.getLastUpdatedById() : templateCategory.getOwnerId();
        final UserProfile userProfile = userManager.getUserProfile(new UserKey(userKey));
        // With no profile, lastUpdatedBy is still set but carries no display name or avatars.
        if (userProfile != null) {
            lastUpdatedBy.setDisplayName(userProfile.getFullName());
            final Map<String, String> avatarUrls = new HashMap<>();
            String avatarUrl = userProfile.getProfilePictureUri() != null ? userProfile.getProfilePictureUri().toString() : null;
            // The same profile picture URL, or null, is used for all four avatar sizes.
            avatarUrls.put("16x16", avatarUrl);
            avatarUrls.put("24x24", avatarUrl);
            avatarUrls.put("32x32", avatarUrl);
            avatarUrls.put("48x48", avatarUrl);
            lastUpdatedBy.setAvatarUrls(avatarUrls);
        }
        dto.setLastUpdatedBy(lastUpdatedBy);
        return dto;
    }

    private List<TemplateCategoryExtendedDto> toDtos(List<TemplateCategory> templateCategories) {
        // A null or empty DAO result yields an immutable empty list rather than null.
        if (CollectionUtils.isEmpty(templateCategories)) {
            return Collections.emptyList();
        }
        return templateCategories.stream().map(this::toDto).collect(Collectors.toList());
    }
}
