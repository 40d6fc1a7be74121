/*
 * Caches chart field sets briefly so repeated lookups can skip rebuilding them. Two local,
 * flushable Atlassian caches each drop an entry 30 seconds after its last read or write. Field
 * sets are stored under a key built from the current request context, so one id gets a separate
 * entry per page or dashboard item. Match-same-field sets are keyed by the field id alone and
 * shared across contexts. A get finds an entry only if a set ran under the same context.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.cache.Cache;
import com.atlassian.cache.CacheFactory;
import com.atlassian.cache.CacheSettings;
import com.atlassian.cache.CacheSettingsBuilder;
import com.obvoto.atlassian.common.server.model.PluginConnect;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.service.CacheService;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class CacheServiceImpl implements CacheService {

    /**
     * Entries here are keyed through getFieldsKey, not by the raw id.
     */
    private Cache<String, Set<ChartByField>> fieldsCache;
    /**
     * Keyed directly by field id, so one entry serves every page and dashboard.
     */
    private Cache<String, Set<ChartByField>> matchSameFieldsCache;

    private final ContextHolder contextHolder;
    private final ContextParameterService contextParameterService;
    private final ServerTypeService serverTypeService;

    @Inject
    public CacheServiceImpl(CacheFactory cacheFactory, ContextHolder contextHolder, ContextParameterService contextParameterService, ServerTypeService serverTypeService) {
        this.contextHolder = contextHolder;
        this.contextParameterService = contextParameterService;
        this.serverTypeService = serverTypeService;

        // local() keeps each node's entries in its own memory, with no cluster replication. Expiry
        // counts from last access, so an entry stays alive as long as it is read at least every 30
        // seconds.
        CacheSettings cacheSettings = new CacheSettingsBuilder().local().flushable().expireAfterAccess(30, TimeUnit.SECONDS).build();
        this.fieldsCache = cacheFactory.getCache("custom-charts:fieldsCache", null, cacheSettings);

        cacheSettings = new CacheSettingsBuilder().local().flushable().expireAfterAccess(30, TimeUnit.SECONDS).build();
        this.matchSameFieldsCache = cacheFactory.getCache("custom-charts:matchSameFieldsCache", null, cacheSettings);
    }

    @Override
    public Set<ChartByField> getFields(final String id) {
        // Returns null on a miss or after expiry, since the cache was created without a loader.
        return fieldsCache.get(getFieldsKey(id));
    }

    @Override
    public void setFields(final String id, final Set<ChartByField> fields) {
        fieldsCache.put(getFieldsKey(id), fields);
    }

    @Override
    public Set<ChartByField> getMatchSameFields(final String fieldId) {
        return matchSameFieldsCache.get(fieldId);
    }

    @Override
    public void setMatchSameFields(final String fieldId, final Set<ChartByField> matchSameFields) {
        matchSameFieldsCache.put(fieldId, matchSameFields);
    }

    /**
     * A null parameter value is printed as the text null, for example null-f, rather than causing
     * a failure.
     */
    private String getFieldsKey(final String id) {
        final Context<PluginConnect> context = contextHolder.getContext();
        if (serverTypeService.getProductType() == AtlassianProduct.CONFLUENCE) {
            final Long pageId = contextParameterService.getParameterSingleValue(context, "pageId", Long.class);
            final Integer pageVersion = contextParameterService.getParameterSingleValue(context, "pageVersion", Integer.class);
            final String macroId = contextParameterService.getParameterSingleValue(context, "macroId", String.class);
            // In the editor the key adds version and macro id: page 42, version 3, macro m1 and id
            // f give 42-3-m1-f. Outside the editor it is 42-f, shared by every macro on that page.
            if (contextParameterService.isEditor()) {
                return String.format("%d-%d-%s-%s", pageId, pageVersion, macroId, id);
            }
            return String.format("%d-%s", pageId, id);
        } else {
            // Any product other than Confluence is keyed by dashboard and item: dashboard 7, item
            // 12 and id f give 7-12-f.
            final Long dashboardId = contextParameterService.getParameterSingleValue(context, "dashboardId", Long.class);
            final Long dashboardItemId = contextParameterService.getParameterSingleValue(context, "dashboardItemId", Long.class);
            return String.format("%d-%d-%s", dashboardId, dashboardItemId, id);
        }
    }
}
