/*
 * Memoises signed external-data values and epics for the lifetime of one instance, so a value
 * asked for twice costs a single call to ExternalDataService or JiraClient. Values live in a
 * two-level map: the outer key names a kind of value, and the inner key identifies the item.
 * createCacheEntity makes the inner map the first time a kind is used. The userId goes into each
 * computation but not into any key, so later callers for the same item get the value computed for
 * the first caller.
 */
package com.obvoto.atlassian.confluence.common.service.v2.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.Epic;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.model.signed.SignedInsightObject;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.utils.IssueFieldsValueHelper;
import com.obvoto.microapp.platform.common.model.AtlassianProduct;
import com.obvoto.microapp.platform.common.model.ServerType;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletionException;

public class ExternalDataCache{
    private final ExternalDataService externalDataService;
    private final JiraClient jiraClient;
    private final ServerTypeService serverTypeService;
    /**
     * The outer key is a kind such as "icon" or "epic". The inner maps hold String,
     * SignedInsightObject or Epic values, which the getters cast back.
     */
    private Map<String, Map<String, Object>> cache = new HashMap<>();

    public ExternalDataCache(ExternalDataService externalDataService, JiraClient jiraClient, ServerTypeService serverTypeService) {
        this.externalDataService = externalDataService;
        this.jiraClient = jiraClient;
        this.serverTypeService = serverTypeService;
    }

    public String getElementsConnectUrl(String issueKey, String customFieldId, String userId) {
        Map<String, Object> cachedUrls = createCacheEntity("elementsConnect");
        // The key joins the issue key and field id with a slash, so PROJ-1 and customfield_10010
        // give "PROJ-1/customfield_10010". computeIfAbsent stores nothing when the service returns
        // null, so a null result is requested again on the next call.
        return (String) cachedUrls.computeIfAbsent(issueKey + "/" + customFieldId, cachedElementsConnect -> externalDataService.createSignedElementsConnectUrl(issueKey, customFieldId, userId));
    }

    public String getInsightFieldUrl(String workspaceId, String objectId, String userId) {
        Map<String, Object> cachedUrls = createCacheEntity("insightField");
        return (String) cachedUrls.computeIfAbsent(workspaceId + "/" + objectId, cachedInsightField -> externalDataService.createSignedInsightFieldUrl(workspaceId, objectId, userId));
    }

    public void addInsightFieldWorkspaceUrl(String workspaceId, String userId) {
        Map<String, Object> cachedUrls = createCacheEntity("insightFieldWorkspace");
        // This only fills the workspace map; the signed bulk URLs are read back through
        // getInsightFieldWorkspaceUrls.
        cachedUrls.computeIfAbsent(workspaceId, cachedWorkspace -> externalDataService.createSignedBulkInsightFieldUrl(workspaceId, userId));
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getInsightFieldWorkspaceUrls() {
        // Returns the live inner map rather than a copy, cast to String values, so entries that
        // addInsightFieldWorkspaceUrl adds later show up in it.
        return (Map<String, String>) (Map<String, ?>) createCacheEntity("insightFieldWorkspace");
    }

    public SignedInsightObject getInsightFieldObject(String workspaceId, String objectId, String userId) {
        Map<String, Object> cachedObjects = createCacheEntity("insightFieldObject");
        return (SignedInsightObject) cachedObjects.computeIfAbsent(workspaceId + "/" + objectId, cachedInsightObject -> externalDataService.createSignedInsightObject(workspaceId, objectId, userId));
    }

    public String getVersionUrl(Long versionId, String userId) {
        Map<String, Object> cachedUrls = createCacheEntity("version");
        // versionId + "" turns the Long into its decimal text, so 10200 becomes "10200", and a
        // null id becomes the key "null".
        return (String) cachedUrls.computeIfAbsent(versionId + "", cachedVersion -> externalDataService.createSignedVersionUrl(versionId, userId));
    }

    public String getIconUrl(String iconUrl, String userId) {
        Map<String, Object> cachedUrls = createCacheEntity("icon");
        // The lambda argument is the key itself, so the service receives the same iconUrl that was
        // passed in.
        return (String) cachedUrls.computeIfAbsent(iconUrl, cachedIcon -> externalDataService.createSignedIconUrl(cachedIcon, userId));
    }

    public Epic getEpic(Object fieldValue, String userId) {
        Map<String, Object> cachedEpics = createCacheEntity("epic");
        try {
            return (Epic) cachedEpics.computeIfAbsent(fieldValue.toString(), cachedEpic -> {
                Epic epic = jiraClient.getEpic(fieldValue.toString(), userId);
                // On Jira Server the epic from getEpic is cached as it is; elsewhere its done flag
                // is also checked against the issue's status category.
                if(serverTypeService.getServerType() == ServerType.SERVER && serverTypeService.getProductType() == AtlassianProduct.JIRA){
                    return epic;
                }

                // join blocks until the status lookup ends, so a failure surfaces as a
                // CompletionException. A null issue makes the lambda return null, and then nothing
                // is cached.
                return jiraClient.getIssue(fieldValue.toString(), Collections.singletonList("status"), userId).thenApply(issue -> {
                    if(issue == null){
                        return null;
                    }
                    // The fields are copied into a new Epic, which leaves the one from getEpic
                    // untouched. The status check below can only set done to true and never clears
                    // it.
                    Epic newEpic = new Epic();
                    newEpic.setKey(epic.getKey());
                    newEpic.setId(epic.getId());
                    newEpic.setSummary(epic.getSummary());
                    newEpic.setName(epic.getName());
                    newEpic.setDone(epic.getDone());
                    Object statusCategoryField = IssueFieldsValueHelper.getFieldValue(issue, "status", "statusCategory");
                    if(statusCategoryField instanceof Map){
                        Integer statusCategoryId = (Integer) ((Map<?, ?>) statusCategoryField).get("id");
                        // status category 3 is the "done" category
                        if(statusCategoryId == 3){
                            newEpic.setDone(true);
                        }
                    }
                    return newEpic;

                }).join();
            });
        } catch (JiraClientException e) {
            // A JiraClientException thrown directly by the client yields null, and nothing is
            // cached for that value.
            return null;
        } catch (CompletionException e) {
            // Failures from the joined future arrive wrapped. Only a wrapped JiraClientException
            // maps to null, and any other cause is rethrown.
            if (e.getCause() instanceof JiraClientException) {
                return null;
            }
            throw e;
        }
    }

    private Map<String, Object> createCacheEntity(String entityKey) {
        // putIfAbsent keeps an existing inner map, so repeated calls return the same map and
        // earlier entries survive.
        cache.putIfAbsent(entityKey, new HashMap<>());
        return cache.get(entityKey);
    }
}
