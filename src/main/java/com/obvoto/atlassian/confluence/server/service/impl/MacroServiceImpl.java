/*
 * Looks up Confluence macro instances, validates macro ids and keeps three node-local caches
 * created in the constructor. getMacro reads the stored macro through a 30-second cache. When the
 * page version holds no such macro and the current user can view that version, it falls back to a
 * preview saved by cacheMacroPreview under the same page, version and macro id key. Image data is
 * cached per logged-in user and macro id. Permission checks go through canViewPage, which resolves
 * the page version and asks the permission manager about the user from
 * AuthenticatedUserThreadLocal.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheFactory;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.atlassian.confluence.api.model.content.MacroInstance;
import com.atlassian.confluence.api.model.content.MacroParameterInstance;
import com.atlassian.confluence.api.model.content.id.ContentId;
import com.atlassian.confluence.api.service.content.ContentMacroService;
import com.atlassian.confluence.core.ContentEntityManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.user.User;
import com.obvoto.atlassian.confluence.server.service.ConfluencePermissionManager;
import com.obvoto.atlassian.confluence.server.service.MacroService;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class MacroServiceImpl implements MacroService {

    /**
     * Image data keyed by user and macro id, dropped 24 hours after it was written.
     */
    private Cache<String, String> imageCache;

    /**
     * Macros built from submitted parameters, used for macros not found in stored content; an
     * entry is kept until 24 hours pass without a read.
     */
    private Cache<String, MacroInstance> macroPreviewCache;

    /**
     * Short-lived copy of macros fetched from content. Each entry expires 30 seconds after its
     * last access, which bounds how long an edited macro can be served from here.
     */
    private Cache<String, MacroInstance> macroCache;

    private final ContentEntityManager contentEntityManager;

    private final ContentMacroService contentMacroService;

    private final ConfluencePermissionManager confluencePermissionManager;

    @Inject
    public MacroServiceImpl(final CacheFactory cacheFactory,
                            final ContentEntityManager contentEntityManager,
                            final ContentMacroService contentMacroService,
                            final ConfluencePermissionManager confluencePermissionManager) {
        this.contentEntityManager = contentEntityManager;
        this.contentMacroService = contentMacroService;
        this.confluencePermissionManager = confluencePermissionManager;

        CacheSettings imageCacheSettings = new CacheSettingsBuilder()
                .local()
                .flushable()
                .expireAfterWrite(24, TimeUnit.HOURS)
                .build();

        CacheSettings macroPreviewCacheSettings = new CacheSettingsBuilder()
                .local()
                .flushable()
                .expireAfterAccess(24, TimeUnit.HOURS)
                .build();

        CacheSettings macroCacheSettings = new CacheSettingsBuilder()
                .local()
                .flushable()
                .expireAfterAccess(30, TimeUnit.SECONDS)
                .build();

        // No loader is passed, so get returns null on a miss and entries exist only through put.
        imageCache = cacheFactory.getCache("custom-charts:pdf:export:images", null, imageCacheSettings);
        macroPreviewCache = cacheFactory.getCache("custom-charts:macro:preview", null, macroPreviewCacheSettings);
        macroCache = cacheFactory.getCache("custom-charts:macro", null, macroCacheSettings);
    }

    @Override
    public boolean isValidMacroId(final long contentId, final int pageVersion, final String macroId,
                                  final String macroName, final String parameterId) {
        MacroInstance macro = contentMacroService
                .findInContent(ContentId.of(contentId))
                .withMacroId(macroId)
                .withContentVersion(pageVersion)
                .fetchOrNull();

        // Valid only when the macro exists in that version and has the given name. A null
        // parameterId skips the id check; otherwise it must equal the macro's "id" parameter, and
        // a macro without that parameter fails.
        return macro != null && macro.getName().equals(macroName) && (parameterId == null
                || parameterId.equals(getMacroParameterId(macro.getParameters())));
    }

    @Override
    public void cacheMacroPreview(final long pageId, final int pageVersion, final String macroId,
                                  final String macroName, final Map<String, String> macroParameters) {
        // Without view permission on that page version the call stores nothing and reports
        // nothing.
        if (canViewPage(pageId, pageVersion)) {
            MacroInstance.MacroBuilder macroBuilder = MacroInstance.builder();
            macroBuilder.name(macroName);
            macroParameters.entrySet().forEach(entry -> macroBuilder.addParameter(entry.getKey(), entry.getValue()));

            // A later call with the same page, version and macro id replaces the earlier preview.
            macroPreviewCache.put(getMacroKey(pageId, pageVersion, macroId), macroBuilder.build());
        }
    }

    @Override
    public MacroInstance getMacro(final long pageId, final int pageVersion, final String macroId) {
        String cacheKey = getMacroKey(pageId, pageVersion, macroId);
        MacroInstance macro = macroCache.get(cacheKey);

        // Null results are not cached, so a macro that is missing is queried again on the next
        // call.
        if (macro == null) {
            macro = contentMacroService
                    .findInContent(ContentId.of(pageId))
                    .withMacroId(macroId)
                    .withContentVersion(pageVersion)
                    .fetchOrNull();

            if (macro != null) {
                macroCache.put(cacheKey, macro);
            }
        }

        // The preview is consulted only after the stored lookup failed, and only for a user who
        // can view the page version; otherwise the stored result, possibly null, is returned.
        if (macro == null && canViewPage(pageId, pageVersion)) {
            return macroPreviewCache.get(getMacroKey(pageId, pageVersion, macroId));
        }

        return macro;
    }

    @Override
    public String getImage(final String macroId) {
        return imageCache.get(getImageKey(macroId));
    }

    @Override
    public void putImage(final String macroId, final String imageData) {
        imageCache.put(getImageKey(macroId), imageData);
    }

    private String getImageKey(final String macroId) {
        ConfluenceUser loggedInUser = AuthenticatedUserThreadLocal.get();
        if (loggedInUser == null) {
            // Without a logged-in user the key has an empty user part, so all anonymous requests
            // share one image entry per macro id.
            return "::" + macroId;
        }

        return loggedInUser.getKey() + "::" + macroId;
    }

    /**
     * For example, page 123, version 4 and macro id "abc" give "123::4::abc"; both macro caches
     * use this format.
     */
    private String getMacroKey(final long contentId, final int pageVersion, final String macroId) {
        return contentId + "::" + pageVersion + "::" + macroId;
    }

    private boolean canViewPage(final long pageId, final int pageVersion) {
        ContentEntityObject content = contentEntityManager.getById(pageId);
        // An unknown page id or a missing version yields false before any permission check.
        if (content == null) {
            return false;
        }

        ContentEntityObject contentVersion = contentEntityManager.getOtherVersion(content, pageVersion);
        if (contentVersion == null) {
            return false;
        }

        // The user may be null for an anonymous request and is passed on as is.
        User user = AuthenticatedUserThreadLocal.get();
        return confluencePermissionManager.hasPermission(user, Permission.VIEW, contentVersion);
    }

    private String getMacroParameterId(final Map<String, MacroParameterInstance> parameters) {
        // getOrDefault with null behaves like get, so a missing "id" parameter gives null.
        MacroParameterInstance parameter = parameters.getOrDefault("id", null);
        return parameter == null ? null : parameter.getValue();
    }

}
