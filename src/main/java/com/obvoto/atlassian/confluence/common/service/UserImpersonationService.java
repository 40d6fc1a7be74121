package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.dto.UserImpersonationDto;
import com.obvoto.atlassian.confluence.common.model.UserImpersonationRequest;
import com.obvoto.atlassian.confluence.common.rest.context.UserImpersonationDetails;

import java.util.concurrent.CompletableFuture;

/**
 * User impersonation service interface.
 */
public interface UserImpersonationService {

    /**
     * Whether user impersonation exists for the pageId.
     *
     * @param pageId page ID
     * @param macroId macro ID
     * @return whether user impersonation exists for the pageId
     */
    boolean existsUserImpersonation(long pageId, String macroId);

    /**
     * Get user impersonation for a request.
     *
     * @param request user impersonation request
     * @return user impersonation for a request
     */
    CompletableFuture<UserImpersonationDto> getUserImpersonation(UserImpersonationRequest request);

    /**
     * Get user impersonation configuration for view.
     *
     * @param pageId         page ID
     * @param pageVersion    page version
     * @param macroId        macro ID
     * @return user impersonation configuration
     */
    CompletableFuture<UserImpersonationDetails> getUserImpersonationForView(
            Long pageId,
            Integer pageVersion,
            String macroId);

    /**
     * Get user impersonation for edit.
     *
     * @param pageId      page ID
     * @param macroId     macro ID
     * @param userId      request user key
     * @return user impersonation DTO
     */
    CompletableFuture<UserImpersonationDto> getUserImpersonationForEdit(
            Long pageId,
            String macroId,
            String userId);

    /**
     * Check if the user is configured as impersonated for the macro.
     *
     * @param userKey user key of the impersonated user
     * @return whether the user is configured as impersonated
     */
    CompletableFuture<Boolean> isConfiguredImpersonatedUser(
            String userKey);

    /**
     * Save user impersonation configuration.
     *
     * @param userImpersonationDto user impersonation DTO
     * @return saved user impersonation configuration with ID for idless scopes
     */
    CompletableFuture<UserImpersonationDto> saveUserImpersonation(
            UserImpersonationDto userImpersonationDto);

    /**
     * Update page ID, currently used for updating page ID for newly created pages.
     *
     * @param oldPageId old page ID
     * @param newPageId new page ID
     */
    void updatePageId(long oldPageId, long newPageId);

    /**
     * Delete the user impersonation configurations of a page.
     *
     * @param pageId page ID
     */
    void delete(long pageId);

    /**
     * Whether the user has edit permission - resolve the scope, whether it can read scopes, if not found then idless
     * configurations can be saved.
     *
     * @param pageId          page ID
     * @param macroId         macro ID
     * @param jwtChecksum     checksum of the macro parameters, as the JWT carries it
     * @return whether the user has edit permission
     */
    CompletableFuture<Boolean> hasEditPermission(long pageId, String macroId, String jwtChecksum);

    /**
     * Using the existing page ID resolve the page type, space ID, and decorate the IM user name.
     *
     * @param userImpersonationDto user impersonation DTO
     * @return user impersonation configuration with resolved page type, space ID, and decorated IM user name
     */
    CompletableFuture<UserImpersonationDto> decorateDto(UserImpersonationDto userImpersonationDto);
}
