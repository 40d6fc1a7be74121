/*
 * Stores and checks per-macro user impersonation records, each tying a page id and macro id to the
 * key of the user the macro acts as, plus a checksum of the macro parameters at save time. Lookups
 * that pass a checksum match a record only when the checksum computed from the current parameters
 * equals the stored one, so changing the parameters stops a stored user from applying. Reading for
 * edit, saving and the edit check first require Confluence edit permission on the page, then the
 * plugin permissions: acting as yourself needs either impersonation permission, acting as another
 * user needs IMPERSONATE_OTHER_USERS. afterPropertiesSet seeds a secret in global plugin settings,
 * which hasEditPermission later hands to the checksum service.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.confluence.api.model.content.MacroParameterInstance;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.user.EntityException;
import com.atlassian.user.User;
import com.google.gson.JsonObject;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.dto.UserImpersonationDto;
import com.obvoto.atlassian.confluence.common.model.PermissionType;
import com.obvoto.atlassian.confluence.common.model.UserImpersonationRequest;
import com.obvoto.atlassian.confluence.common.rest.context.UserImpersonationDetails;
import com.obvoto.atlassian.confluence.common.service.MacroParamsChecksumService;
import com.obvoto.atlassian.confluence.common.service.PermissionService;
import com.obvoto.atlassian.confluence.common.service.UserImpersonationService;
import com.obvoto.atlassian.confluence.common.utils.LZString;
import com.obvoto.atlassian.confluence.server.ao.dao.UserImpersonationDao;
import com.obvoto.atlassian.confluence.server.ao.model.UserImpersonation;
import com.obvoto.atlassian.confluence.server.model.ConfluenceServerMacroDetails;
import com.obvoto.atlassian.confluence.server.service.ConfluencePermissionManager;
import com.obvoto.atlassian.confluence.server.service.MacroService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import net.java.ao.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;

@Named
@Singleton
@Transactional
public class UserImpersonationServiceImpl implements UserImpersonationService, InitializingBean {

  private static final Logger LOGGER = LoggerFactory.getLogger(UserImpersonationServiceImpl.class);

  /**
   * Suffix of the global plugin-settings key that holds the checksum secret; getChecksumSecretKey
   * prefixes it with the plugin key.
   */
  private static final String SECRET_KEY_KEY = "ossChecksumSecretKey";

  private final ContentEntityManager contentEntityManager;

  private final JiraClient jiraClient;

  private final JsonMapperService jsonMapperService;

  private final MacroService macroService;

  private final ConfluencePermissionManager confluencePermissionManager;

  private final PermissionService permissionService;

  private final PluginService pluginService;

  private final PluginSettingsFactory pluginSettingsFactory;

  private final MacroParamsChecksumService macroParamsChecksumService;

  private final UserImpersonationDao userImpersonationDao;

  /**
   * The SAL manager turns user keys into profiles; the atlassian-user manager below then loads the
   * user entity by username, as getUser does.
   */
  private final UserManager salUserManager;
  private final com.atlassian.user.UserManager userManager;

  /**
   * Constructs a new {@link UserImpersonationServiceImpl} object with the given parameters.
   *
   * @param contentEntityManager The {@link ContentEntityManager} to set
   * @param jiraClient The {@link JiraClient} to set
   * @param macroService The {@link MacroService} to set
   * @param confluencePermissionManager The {@link ConfluencePermissionManager} to set
   * @param permissionService The {@link PermissionService} to set
   * @param pluginService The {@link PluginService} to set
   * @param pluginSettingsFactory The {@link PluginSettingsFactory} to set
   * @param macroParamsChecksumService The {@link MacroParamsChecksumService} to set
   * @param jsonMapperService The {@link JsonMapperService} to set
   * @param userImpersonationDao The {@link UserImpersonationDao} to set
   * @param salUserManager The SAL {@link UserManager} to set
   * @param userManager The {@link com.atlassian.user.UserManager} to set
   */
  @Inject
  public UserImpersonationServiceImpl(
      @Qualifier("contentEntityManager") final ContentEntityManager contentEntityManager,
      final JiraClient jiraClient,
      final MacroService macroService,
      final ConfluencePermissionManager confluencePermissionManager,
      final PermissionService permissionService,
      final PluginService pluginService,
      final PluginSettingsFactory pluginSettingsFactory,
      final MacroParamsChecksumService macroParamsChecksumService,
      final UserImpersonationDao userImpersonationDao,
      final UserManager salUserManager,
      final com.atlassian.user.UserManager userManager,
      final JsonMapperService jsonMapperService) {
    super();
    this.contentEntityManager = contentEntityManager;
    this.jiraClient = jiraClient;
    this.jsonMapperService = jsonMapperService;
    this.macroService = macroService;
    this.confluencePermissionManager = confluencePermissionManager;
    this.permissionService = permissionService;
    this.pluginService = pluginService;
    this.pluginSettingsFactory = pluginSettingsFactory;
    this.macroParamsChecksumService = macroParamsChecksumService;
    this.userImpersonationDao = userImpersonationDao;
    this.salUserManager = salUserManager;
    this.userManager = userManager;
  }

  @Override
  public void afterPropertiesSet() {
    // Runs once after construction; a random UUID is written only when no value, or a blank one,
    // is stored, so an existing secret is kept across restarts.
    final String checksumSecretKey = (String) pluginSettingsFactory.createGlobalSettings().get(getChecksumSecretKey());
    if (StringUtils.isBlank(checksumSecretKey)) {
      pluginSettingsFactory.createGlobalSettings().put(getChecksumSecretKey(), UUID.randomUUID().toString());
    }
  }

  @Override
  public boolean existsUserImpersonation(final long pageId, final String macroId) {
    // True when at least one record exists for this page and macro, whatever its checksum.
    return userImpersonationDao.count(Query.select().where("PAGE_ID = ? AND MACRO_ID = ?", pageId, macroId)) > 0;
  }

  @Override
  public CompletableFuture<UserImpersonationDto> getUserImpersonation(final UserImpersonationRequest request) {
    // This empty DTO, with no flags or user set, is what the caller gets when the request lacks a
    // page id, id or params, or when the user cannot edit the page.
    UserImpersonationDto userImpersonationDto = new UserImpersonationDto();

    if (request != null && request.getPageId() != null && StringUtils.isNotBlank(request.getId()) && StringUtils.isNotBlank(request.getParams())) {
      final ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
      final ContentEntityObject content = contentEntityManager.getById(request.getPageId());

      // Page edit permission gates everything; without it the empty DTO is returned and no record
      // is looked up.
      if (confluencePermissionManager.hasPermission(currentUser, Permission.EDIT, content)) {
        final boolean canUserImpersonation = permissionService.hasPermission(PermissionType.USER_IMPERSONATION);
        final boolean canImpersonateOtherUsers = permissionService.hasPermission(PermissionType.IMPERSONATE_OTHER_USERS);
        // canEdit is true when the macro has no record at all, even one with another checksum;
        // otherwise canGetUserImpersonation applies the self or other-user rule.
        final boolean canEdit = canGetUserImpersonation(currentUser, canUserImpersonation, canImpersonateOtherUsers, content.getId(), request.getId());

        userImpersonationDto = new UserImpersonationDto();
        userImpersonationDto.setCanEdit(canEdit);
        userImpersonationDto.setCanUserImpersonation(canUserImpersonation);
        userImpersonationDto.setCanImpersonateOtherUsers(canImpersonateOtherUsers);

        // A blank checksum skips the lookup, leaving only the permission flags set.
        final String checksum = macroParamsChecksumService.calculateChecksum(request.getParams());

        if (StringUtils.isNotBlank(checksum)) {
          // Only a record whose stored checksum equals the one just computed from the client's
          // params is used.
          final UserImpersonation userImpersonation = findUserImpersonation(request.getPageId(), request.getId(),
              checksum);
          if (userImpersonation != null) {
            // Effectively final copy, needed because the lambda below captures it.
            final UserImpersonationDto userImpersonationDtoFinal = userImpersonationDto;
            // Completes once the Jira lookup finishes; the stored user key goes into both the id
            // and the name field.
            return isConfiguredImpersonatedUser(userImpersonation.getUserId())
              .thenApply(isConfiguredImpersonatedUser -> {
                userImpersonationDtoFinal.setUserId(userImpersonation.getUserId());
                userImpersonationDtoFinal.setUserName(userImpersonation.getUserId());
                userImpersonationDtoFinal.setConfiguredImpersonatedUser(isConfiguredImpersonatedUser);
                return userImpersonationDtoFinal;
              });
          }
        }
      }
    }
    return CompletableFuture.completedFuture(userImpersonationDto);
  }

  @Override
  public CompletableFuture<UserImpersonationDetails> getUserImpersonationForView(final Long pageId, final Integer pageVersion, final String macroId) {

    // Needs a page version and VIEW permission on that exact version; otherwise, and when the
    // macro or its id parameter is missing, the future completes with null.
    if (pageVersion != null && canUseImpersonation(pageId, pageVersion)) {
      final MacroInstance macro = macroService.getMacro(pageId, pageVersion, macroId);

      if ((macro != null) && macro.getParameters().containsKey("id")) {
        // The macro id parameter is LZ-compressed and decompressed here before lookup, and the
        // checksum is taken over all macro parameters rebuilt as JSON, so the record is found only
        // if the current parameters hash to the stored checksum.
        final UserImpersonation userImpersonation = findUserImpersonation(pageId,
            LZString.decompressFromEncodedURIComponent(macro.getParameters().get("id").getValue()),
            macroParamsChecksumService.calculateChecksum(atlassianMacroParametersToString(macro.getParameters())));

        // No matching record gives an empty DTO with no macro details, which callers can tell
        // apart from the null result of a failed check.
        return CompletableFuture.completedFuture(userImpersonation == null ? new UserImpersonationDetails(
            new UserImpersonationDto(), null) : new UserImpersonationDetails(this.toDto(userImpersonation),
              new ConfluenceServerMacroDetails(jsonMapperService, macro)));
      }
    }
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public CompletableFuture<UserImpersonationDto> getUserImpersonationForEdit(final Long pageId, final String id, final String userId) {
    // The record must exist for the page and macro, but unlike getUserImpersonation its checksum
    // is not compared.
    if (pageId != null && StringUtils.isNotBlank(id) && existsUserImpersonation(pageId, id)) {
      final ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
      final ContentEntityObject content = contentEntityManager.getById(pageId);
      // A page that cannot be loaded or edited gives null rather than an empty DTO.
      if (content == null) {
        return CompletableFuture.completedFuture(null);
      }

      if (!confluencePermissionManager.hasPermission(currentUser, Permission.EDIT, content)) {
        return CompletableFuture.completedFuture(null);
      }

      final boolean canUserImpersonation = permissionService.hasPermission(PermissionType.USER_IMPERSONATION);
      final boolean canImpersonateOtherUsers = permissionService.hasPermission(PermissionType.IMPERSONATE_OTHER_USERS);
      // Same rule as in getUserImpersonation: no record means true, else the current user must be
      // the stored user with USER_IMPERSONATION, or hold IMPERSONATE_OTHER_USERS.
      final boolean canEdit = canGetUserImpersonation(currentUser, canUserImpersonation, canImpersonateOtherUsers, content.getId(), id);

      if (canEdit) {
        // Returns the first record for the page and macro, whatever its checksum.
        return CompletableFuture.completedFuture(this.toDto(findUserImpersonation(pageId, id)));
      }
    }
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public CompletableFuture<Boolean> isConfiguredImpersonatedUser(final String userId) {
    // A blank id yields false without calling Jira.
    if (StringUtils.isNotBlank(userId)) {
      // Any error from the Jira call becomes null and then false, so the returned future does not
      // complete exceptionally for a failed lookup.
      return jiraClient.myself(userId)
        .exceptionally(e -> null)
        .thenApply(Objects::nonNull);
    }
    return CompletableFuture.completedFuture(false);
  }

  @Override
  public CompletableFuture<UserImpersonationDto> saveUserImpersonation(final UserImpersonationDto dto) {

    if (dto != null && dto.getPageId() != null && StringUtils.isNotBlank(dto.getMacroId()) && StringUtils.isNotBlank(dto.getUserId()) && StringUtils.isNotBlank(dto.getParams())) {

      // At most one record per page and macro: when one already exists nothing is written and null
      // is returned, so the stored user and checksum are not replaced here.
      if (canSaveUserImpersonation(dto.getPageId(), dto.getUserId()) && userImpersonationDao.count(Query.select().where("PAGE_ID = ? AND MACRO_ID = ?", dto.getPageId(), dto.getMacroId())) == 0) {

        final Date created = new Date();

        // Keys are the table's column names for the DAO create call; the checksum of the params is
        // stored so later reads can compare against it.
        final Map<String, Object> userImpersonation = new HashMap<>();
        userImpersonation.put("CREATED", created);
        userImpersonation.put("PAGE_ID", dto.getPageId());
        userImpersonation.put("MACRO_ID", dto.getMacroId());
        userImpersonation.put("CHECKSUM", macroParamsChecksumService.calculateChecksum(dto.getParams()));
        userImpersonation.put("USER_ID", dto.getUserId());

        // The created entity is mapped back, so the caller sees the stored page, macro and user.
        return CompletableFuture.completedFuture(this.toDto(userImpersonationDao.create(userImpersonation)));
      }
    }
    return CompletableFuture.completedFuture(null);
  }

  @Override
  public void updatePageId(final long pageId, final long newPageId) {
    // Moves every record of the old page id to the new one, saving each entity inside the
    // callback.
    userImpersonationDao.update(Query.select().where("PAGE_ID = ?", pageId), (userImpersonation) -> {
      userImpersonation.setPageId(newPageId);
      userImpersonation.save();
    });
  }

  @Override
  public void delete(final long pageId) {
    // Removes the records of every macro on the page.
    userImpersonationDao.delete(Query.select().where("PAGE_ID = ?", pageId));
  }

  @Override
  public CompletableFuture<Boolean> hasEditPermission(final long pageId, final String macroId,
      final String jwtChecksum) {
    // Unlike the other checks, the checksum is not computed from parameters but recovered from
    // jwtChecksum by the checksum service, using the stored secret, page id and macro id.
    final ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
    final ContentEntityObject content = contentEntityManager.getById(pageId);
    if (content == null) {
      return CompletableFuture.completedFuture(false);
    }

    if (!confluencePermissionManager.hasPermission(currentUser, Permission.EDIT, content)) {
      return CompletableFuture.completedFuture(false);
    }

    final String checksum = macroParamsChecksumService.extractParametersChecksum(getChecksumSecretKey(),
        pageId, macroId, jwtChecksum);

    // A blank recovered checksum denies edit.
    if (StringUtils.isBlank(checksum)) {
      return CompletableFuture.completedFuture(false);
    }

    final UserImpersonation userImpersonation = findUserImpersonation(pageId, macroId, checksum);
    // No record with this page, macro and checksum means no user is set for these parameters, so
    // any page editor may edit.
    if (userImpersonation == null) {
      return CompletableFuture.completedFuture(true);
    }

    // If the current user's key equals the stored user, either impersonation permission suffices;
    // otherwise only IMPERSONATE_OTHER_USERS does. Example: stored user is someone else and the
    // caller holds only USER_IMPERSONATION gives false.
    return CompletableFuture.completedFuture(currentUser.getKey().getStringValue()
        .equals(userImpersonation.getUserId()) ? permissionService.hasAnyPermission(PermissionType.USER_IMPERSONATION,
        PermissionType.IMPERSONATE_OTHER_USERS) : permissionService.hasPermission(PermissionType.IMPERSONATE_OTHER_USERS));
  }

  @Override
  public CompletableFuture<UserImpersonationDto> decorateDto(final UserImpersonationDto dto) {
    // Fills the username and avatar from the SAL profile of the stored user key; an unknown key
    // leaves the DTO unchanged, a missing picture leaves only the avatar unset, and the same
    // instance is returned.
    if (dto != null && StringUtils.isNotBlank(dto.getUserId())) {
      final UserProfile userProfile = this.salUserManager.getUserProfile(new UserKey(dto.getUserId()));

      if (userProfile != null) {
        dto.setUserName(userProfile.getUsername());

        if (userProfile.getProfilePictureUri() != null) {
          dto.setAvatarUrl(userProfile.getProfilePictureUri().toString());
        }
      }
    }
    return CompletableFuture.completedFuture(dto);
  }

  /**
   * First record for the page and macro regardless of checksum, or null.
   */
  private UserImpersonation findUserImpersonation(final long pageId, final String macroId) {
    final List<UserImpersonation> results = userImpersonationDao
        .find(Query.select().where("PAGE_ID = ? AND MACRO_ID = ?", pageId, macroId));
    if (CollectionUtils.isNotEmpty(results)) {
      return results.get(0);
    }
    return null;
  }

  /**
   * Filters in memory to records whose stored checksum equals the given one, so checksum must not
   * be null when any record exists; returns the first match or null.
   */
  private UserImpersonation findUserImpersonation(final long pageId, final String macroId, final String checksum) {
    final List<UserImpersonation> results = userImpersonationDao
        .find(Query.select().where("PAGE_ID = ? AND MACRO_ID = ?", pageId, macroId)).stream()
        .filter(userImpersonation -> checksum.equals(userImpersonation.getChecksum())).collect(Collectors.toList());

    if (CollectionUtils.isNotEmpty(results)) {
      return results.get(0);
    }
    return null;
  }

  private String getChecksumSecretKey() {
    // Example: plugin key P gives the settings key "P:ossChecksumSecretKey".
    return new StringBuilder().append(pluginService.getPluginKey()).append(":").append(SECRET_KEY_KEY).toString();
  }

  /**
   * Resolves a user key through its SAL profile to a username, then loads the user; a blank key,
   * missing profile or lookup error gives null, the error being logged.
   */
  private User getUser(final String userKey) {
    if (StringUtils.isNotBlank(userKey)) {
      final UserProfile userProfile = salUserManager.getUserProfile(new UserKey(userKey));
      if (userProfile != null) {
        try {
          return userManager.getUser(userProfile.getUsername());
        } catch (final EntityException e) {
          LOGGER.error(String.format("A user with user key '%s' does not exist", userKey), e);
        }
      }
    }
    return null;
  }

  /**
   * Null maps to null; the user key fills both id and name, and decorateDto can replace the name
   * with the profile's username.
   */
  private UserImpersonationDto toDto(final UserImpersonation userImpersonation) {
    if (userImpersonation == null) {
      return null;
    }

    final UserImpersonationDto dto = new UserImpersonationDto();
    dto.setPageId(userImpersonation.getPageId());
    dto.setMacroId(userImpersonation.getMacroId());
    dto.setUserId(userImpersonation.getUserId());
    dto.setUserName(userImpersonation.getUserId());

    return dto;
  }

  /**
   * True when the macro has no record at all; otherwise true if the current user is the stored
   * user and holds USER_IMPERSONATION, or holds IMPERSONATE_OTHER_USERS.
   */
  private boolean canGetUserImpersonation(final ConfluenceUser currentUser, final boolean canUserImpersonation,
      final boolean canImpersonateOtherUsers, final Long pageId, final String macroId) {
    final UserImpersonation userImpersonation = findUserImpersonation(pageId, macroId);
    if (userImpersonation == null) {
      return true;
    }

    return (currentUser.getKey().getStringValue().equals(userImpersonation.getUserId()) && canUserImpersonation)
        || canImpersonateOtherUsers;
  }

  /**
   * Checks VIEW on the requested historical version rather than the current page; a missing page
   * or version gives false.
   */
  private boolean canUseImpersonation(final long pageId, final int pageVersion) {
    final User currentUser = AuthenticatedUserThreadLocal.get();
    final ContentEntityObject content = contentEntityManager.getById(pageId);
    if (content == null) {
      return false;
    }

    final ContentEntityObject contentVersion = contentEntityManager.getOtherVersion(content, pageVersion);
    if (contentVersion == null) {
      return false;
    }

    return confluencePermissionManager.hasPermission(currentUser, Permission.VIEW, contentVersion);
  }

  /**
   * The target user must resolve in the user directory before page edit permission and then the
   * self or other-user rule are checked.
   */
  private boolean canSaveUserImpersonation(final long pageId, final String impersonatedUserKey) {
    final ConfluenceUser currentUser = AuthenticatedUserThreadLocal.get();
    User impersonatedUser = getUser(impersonatedUserKey);
    if (impersonatedUser == null) {
      return false;
    }

    final ContentEntityObject content = contentEntityManager.getById(pageId);
    if (content == null) {
      return false;
    }

    if (!confluencePermissionManager.hasPermission(currentUser, Permission.EDIT, content)) {
      return false;
    }

    return currentUser.getKey().getStringValue().equals(impersonatedUserKey) ? permissionService
        .hasAnyPermission(PermissionType.USER_IMPERSONATION, PermissionType.IMPERSONATE_OTHER_USERS)
        : permissionService.hasPermission(PermissionType.IMPERSONATE_OTHER_USERS);
  }

  /**
   * Flattens the parameters into a JSON object of name to string value; this string is what the
   * checksum is computed over in getUserImpersonationForView.
   */
  private String atlassianMacroParametersToString(final Map<String, MacroParameterInstance> atlassianMacroParameters) {
    final JsonObject parameters = new JsonObject();
    atlassianMacroParameters.forEach((key, value) -> parameters.addProperty(key, value.getValue()));
    return parameters.toString();
  }
}
