/*
 * Builds signed relative URLs for the add-on's external-data REST endpoints and checks the tokens
 * on incoming calls to them. Each URL builder gathers query and body parameters and passes them to
 * the six-argument createRequestUrl. That method asks JwtService for a token bound to the shared
 * Context's client key and shared secret, and optionally to its window and session ids, then
 * appends the token as ossRequestToken. validateRequest works the other way: it takes the
 * decrypted connect from the Context, or finds it from the token's client key, verifies the token,
 * and on success writes the user key and connect back into the Context.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.MimeInputStream;
import com.obvoto.atlassian.confluence.common.client.jira.model.Version;
import com.obvoto.atlassian.confluence.common.model.signed.SignedInsightObject;
import com.obvoto.atlassian.confluence.common.service.ElementsConnectService;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.signedobject.impl.SignedInsightObjectManager;
import com.obvoto.atlassian.confluence.common.utils.UriUtils;
import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.RegionService;
import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;
import com.obvoto.microapp.platform.common.jwt.service.JwtService;
import com.obvoto.microapp.platform.common.jwt.service.JwtVerification;
import com.obvoto.microapp.platform.common.model.Connect;
import com.obvoto.microapp.platform.common.model.DecryptedConnect;
import com.obvoto.microapp.platform.common.service.ConnectEncryptService;
import com.obvoto.microapp.platform.common.service.ConnectPropertiesService;
import com.obvoto.microapp.platform.common.service.ConnectService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.transaction.Transactional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class used for create signed requests to the OSS service. Also it validate incoming signed requests.
 */
@Named
@Singleton
@Transactional
public class ExternalDataServiceImpl implements ExternalDataService {

    /**
     * All endpoint paths are relative: the token is signed over the context path plus the path,
     * but the returned URL holds only the bare path and its query.
     */
    private static final String ELEMENTS_CONNECT_URI_PATH = "/rest/custom-charts/1.0/external-data/elements-connect";

    private static final String INSIGHT_OBJECT_URI_PATH = "/rest/custom-charts/1.0/external-data/insight-object";

    /**
     * The %s is filled by String.format with the issue key as given, with no escaping.
     */
    private static final String ISSUE_CHANGELOG_URI_PATH_FORMAT = "/rest/custom-charts/1.0/external-data/issue/%s/changelog";

    private static final String USER_URI_PATH = "/rest/custom-charts/1.0/external-data/user";

    private static final String ISSUE_WORKLOG_URI_PATH_FORMAT = "/rest/custom-charts/1.0/external-data/issue/%s/worklog";

    private static final String TEMPO_WORKLOG_URI_PATH = "/rest/custom-charts/1.0/external-data/tempo/worklog";

    private static final String TEMPO_WORKLOG_EXTENDED_URI_PATH = "/rest/custom-charts/1.0/external-data/tempo/worklog/extended";

    private static final String TEMPO_MEMBERSHIP_URI_PATH = "/rest/custom-charts/1.0/external-data/tempo/membership";

    private static final String TEMPO_ACCOUNT_URI_PATH = "/rest/custom-charts/1.0/external-data/tempo/account";

    private static final String ICON_URI_PATH = "/rest/custom-charts/1.0/external-data/icon";

    /**
     * The trailing slash is needed because createSignedVersionUrl appends the version id straight
     * after it.
     */
    private static final String VERSIONS_URI_PATH = "/rest/custom-charts/1.0/external-data/version/";

    private static final String JQL_COUNT_URI_PATH = "/rest/custom-charts/1.0/external-data/issue/count";

    private final ConnectService<Connect> connectService;

    private final ConnectPropertiesService connectPropertiesService;

    private final ContextHolder contextHolder;

    private final ElementsConnectService elementsConnectService;

    private final JiraClient jiraClient;

    private final JwtService jwtService;

    /**
     * When no RegionService is present, getConnect sets the region to "global" and loads the
     * connect directly.
     */
    private final Optional<RegionService> regionService;

    private final ConnectEncryptService connectEncryptService;

    private final SignedInsightObjectManager signedInsightObjectManager;

    @Inject
    public ExternalDataServiceImpl(ConnectService connectService,
                                   ConnectPropertiesService connectPropertiesService,
                                   ContextHolder contextHolder,
                                   ElementsConnectService elementsConnectService,
                                   JiraClient jiraClient,
                                   JwtService jwtService,
                                   Optional<RegionService> regionService,
                                   ConnectEncryptService connectEncryptService,
                                   SignedInsightObjectManager signedInsightObjectManager) {
        this.connectService = connectService;
        this.connectPropertiesService = connectPropertiesService;
        this.contextHolder = contextHolder;
        this.regionService = regionService;
        this.elementsConnectService = elementsConnectService;
        this.jiraClient = jiraClient;
        this.jwtService = jwtService;
        this.connectEncryptService = connectEncryptService;
        this.signedInsightObjectManager = signedInsightObjectManager;
    }

    @Override
    public boolean validateRequest(HttpServletRequest request) {
        return validateRequest(request, true);
    }

    @Override
    public boolean validateRequest(HttpServletRequest request, boolean checkFingerPrint) {
        return validateRequest(request, Collections.emptyMap(), checkFingerPrint);
    }

    @Override
    public boolean validateRequest(HttpServletRequest request, Map<String, String[]> bodyParams) {
        return validateRequest(request, bodyParams, true);
    }

    /**
     * An empty bodyParams map means only the request's own parameters are checked; the same
     * checkFingerPrint flag fills both trailing flags of verifyOssRequestToken.
     */
    private boolean validateRequest(HttpServletRequest request, Map<String, String[]> bodyParams, boolean checkFingerPrint) {
        Context<Connect> context = contextHolder.getContext();
        DecryptedConnect<Connect> connect = context.getDecryptedConnect();
        // A connect already put on the Context earlier in the request is reused; otherwise it is
        // looked up from the token's client key.
        if (connect == null) {
            connect = getConnect(context, request);
        }
        if (connect == null) {
            return false;
        }
        JwtVerification jwtVerification = jwtService.verifyOssRequestToken(
                request,
                bodyParams,
                connect.getSecureConnect().getClientKey(),
                connect.getSharedSecret(),
                context.getWindowId(),
                context.getSessionId(),
                checkFingerPrint,
                checkFingerPrint
        );
        // The Context is changed only on VALID; any other result returns false and leaves it as it
        // was.
        if (jwtVerification.getResult() == JwtVerificationResult.VALID) {
            context.setUserKey(jwtVerification.getUserKey());
            // Listeners are notified only when this call is the one that first stores the connect,
            // not when it was already on the Context.
            if (context.getDecryptedConnect() == null) {
                context.setDecryptedConnect(connect);
                contextHolder.notifyListeners();
            }
            return true;
        }
        return false;
    }

    @Override
    public String createSignedIconUrl(String iconUrl, String userId) {
        Map<String, String[]> queryParams = new HashMap<>();
        // The icon URL is Base64-encoded so it travels as a single query value, and the
        // fingerprint is left out so the link is not bound to the caller's window or session.
        String urlEncoded = Base64.getEncoder().encodeToString(iconUrl.getBytes(StandardCharsets.UTF_8));
        queryParams.put("url", Collections.singletonList(urlEncoded).toArray(new String[1]));
        return createRequestUrl(userId, "GET", ICON_URI_PATH, queryParams, null, false);
    }

    @Override
    public CompletableFuture<MimeInputStream> getIcon(String url) {
        // Uses the user key that validateRequest stored on the Context, so it is null unless
        // validation ran first.
        return jiraClient.getIcon(url, this.contextHolder.getContext().getUserKey());
    }

    @Override
    public String createSignedElementsConnectUrl(String issueKey, String customFieldId, String userId) {
        Map<String, String[]> queryParams = new HashMap<>();
        queryParams.put("issueKey", new String[]{issueKey});
        queryParams.put("customFieldId", new String[]{customFieldId});
        return createRequestUrl(userId, "GET", ELEMENTS_CONNECT_URI_PATH, queryParams);
    }

    @Override
    public CompletableFuture<String> getElementsConnect(String issueKey, String customFieldId, String userId) {
        return elementsConnectService.getValue(issueKey, customFieldId, userId);
    }

    @Override
    public String createSignedInsightFieldUrl(String workspaceId, String objectId, String userId) {
        Map<String, String[]> queryParams = new HashMap<>();
        queryParams.put("workspaceId", new String[]{workspaceId});
        queryParams.put("objectId", new String[]{objectId});
        return createRequestUrl(userId, "GET", INSIGHT_OBJECT_URI_PATH, queryParams);
    }

    @Override
    public String createSignedBulkInsightFieldUrl(String workspaceId, String userId) {
        Map<String, String[]> queryParams = new HashMap<>();
        queryParams.put("workspaceId", new String[]{workspaceId});
        // "safe" is added only when no userId is given, in which case the token is signed for the
        // Context's user key.
        if (userId == null) {
            queryParams.put("safe", new String[]{"true"});
        }
        return createRequestUrl(userId, "POST", INSIGHT_OBJECT_URI_PATH, queryParams);
    }

    @Override
    public SignedInsightObject createSignedInsightObject(String workspaceId, String objectId, String userId) {
        return signedInsightObjectManager.create(workspaceId, objectId, userId);
    }

    @Override
    public String createGetIssueChangelogFieldUrl(String issueKey, Set<String> fieldIds, String userId) {
        Map<String, String[]> queryParams = new HashMap<>();
        // A null or empty set leaves the parameter out; otherwise the ids are joined in the set's
        // iteration order, e.g. {"status", "assignee"} may give "status,assignee".
        if (CollectionUtils.isNotEmpty(fieldIds)) {
            queryParams.put("fieldIds", new String[]{fieldIds.stream().collect(Collectors.joining(","))});
        }
        return createRequestUrl(userId, "GET", String.format(ISSUE_CHANGELOG_URI_PATH_FORMAT, issueKey), queryParams);
    }

    @Override
    public String createGetWorklogsFieldUrl(String issueKey, Long startedAfter, Long startedBefore, String userId) {
        Map<String, String[]> queryParams = new HashMap<>();
        // Null bounds are omitted; values are sent as decimal strings, e.g. 1700 becomes "1700".
        if (startedAfter != null) {
            queryParams.put("startedAfter", new String[]{startedAfter + ""});
        }
        if (startedBefore != null) {
            queryParams.put("startedBefore", new String[]{startedBefore + ""});
        }
        return createRequestUrl(userId, "GET", String.format(ISSUE_WORKLOG_URI_PATH_FORMAT, issueKey), queryParams);
    }

    @Override
    public String createTempoWorklogsUrl(List<Long> issueIds, String fromDate, String toDate, boolean includeAuthor, String userId) {
        return createTempoWorklogsUrl(issueIds, fromDate, toDate, includeAuthor, userId, TEMPO_WORKLOG_URI_PATH);
    }

    @Override
    public String createTempoWorklogsExtendedUrl(List<Long> issueIds, String fromDate, String toDate, boolean includeAuthor, String userId) {
        return createTempoWorklogsUrl(issueIds, fromDate, toDate, includeAuthor, userId, TEMPO_WORKLOG_EXTENDED_URI_PATH);
    }

    private String createTempoWorklogsUrl(List<Long> issueIds, String fromDate, String toDate, boolean includeAuthor, String userId, String tempoWorklogUriPath) {
        Map<String, String[]> queryParams = new HashMap<>();
        if (StringUtils.isNotBlank(fromDate)) {
            queryParams.put("fromDate", new String[]{fromDate});
        }
        if (StringUtils.isNotBlank(toDate)) {
            queryParams.put("toDate", new String[]{toDate});
        }
        // The flag is added only when true, so its value is always "true".
        if (includeAuthor) {
            queryParams.put("includeAuthorUrl", new String[]{String.valueOf(includeAuthor)});
        }

        Map<String, String[]> bodyParams = new HashMap<>();
        // issueIds go only into the signed parameters, not into the URL, so the POST body has to
        // carry the same values for verification to match; a null element throws in toString.
        bodyParams.put("issueIds", issueIds.stream().map(id -> id.toString()).toArray(String[]::new));

        return createRequestUrl(userId, "POST", tempoWorklogUriPath, queryParams, bodyParams);
    }

    @Override
    public String createTempoAccountsUrl(List<Long> tempAccountIds, Boolean includeLead, String userId) {
        Map<String, String[]> queryParams = new HashMap<>();
        // Unlike includeAuthor, a false value is still sent as "false"; only null omits it.
        if (includeLead != null) {
            queryParams.put("includeLeadUrl", new String[]{String.valueOf(includeLead)});
        }

        Map<String, String[]> bodyParams = new HashMap<>();
        // Ids are sorted as strings, giving a stable order whatever the caller passed, e.g. [9,
        // 10] becomes ["10", "9"].
        bodyParams.put("tempoAccountIds", tempAccountIds.stream().map(Object::toString).sorted().toArray(String[]::new));

        return createRequestUrl(userId, "POST", TEMPO_ACCOUNT_URI_PATH, queryParams, bodyParams);
    }

    @Override
    public String createUserUrl(String accountId, String userId) {
        Map<String, String[]> queryParams = new HashMap<>();
        queryParams.put("accountId", new String[]{accountId});

        return createRequestUrl(userId, "GET", USER_URI_PATH, queryParams);
    }

    @Override
    public String createMembershipUrl(Set<String> accountIds, String userId) {
        Map<String, String[]> bodyParams = new HashMap<>();
        // The body values follow the set's iteration order.
        bodyParams.put("accountIds", accountIds.toArray(new String[0]));

        // With null query parameters the URL is just the path and the token.
        return createRequestUrl(userId, "POST", TEMPO_MEMBERSHIP_URI_PATH, null, bodyParams);
    }

    @Override
    public String createSignedVersionUrl(Long versionId, String userId) {
        return createRequestUrl(userId, "GET", VERSIONS_URI_PATH + versionId, null);
    }

    @Override
    public CompletableFuture<Version> getVersion(Long versionId) {
        // No user key is passed here, unlike getIcon, which uses the Context's user key.
        return jiraClient.getVersion(versionId, null);
    }

    /**
     * Returns a signed POST URL for the count endpoint with the JQL in the body, not the count
     * itself.
     */
    @Override
    public String getJqlCountIssues(String jql, String userId) {
        Map<String, String[]> bodyParams = new HashMap<>();
        bodyParams.put("jql", new String[]{jql});
        return createRequestUrl(userId, "POST", JQL_COUNT_URI_PATH, null, bodyParams);
    }

    /**
     * Defaults to no body parameters and to a fingerprinted token.
     */
    private String createRequestUrl(String userId, String httpMethod, String path, Map<String, String[]> queryParams) {
        return createRequestUrl(userId, httpMethod, path, queryParams, null);
    }

    private String createRequestUrl(String userId, String httpMethod, String path, Map<String, String[]> queryParams, Map<String, String[]> bodyParams) {
        return createRequestUrl(userId, httpMethod, path, queryParams, bodyParams, true);
    }

    /**
     * Needs a Context holding both a connect and a decrypted connect; a null userId falls back to
     * the Context's user key.
     */
    private String createRequestUrl(String userId, String httpMethod, String path, Map<String, String[]> queryParams, Map<String, String[]> bodyParams, boolean addFingerPrint) {
        Context<?> context = this.contextHolder.getContext();
        // The query map is copied so that merging body parameters leaves the caller's map
        // untouched; a body key with the same name as a query key overwrites it in the signed set.
        Map<String, String[]> params = queryParams == null ? new HashMap<>() : new HashMap<>(queryParams);
        if (bodyParams != null) {
            params.putAll(bodyParams);
        }
        String ossRequestToken = jwtService.createOssRequestToken(context.getConnect().getClientKey(),
                context.getDecryptedConnect().getSharedSecret(),
                addFingerPrint ? context.getWindowId() : null,
                addFingerPrint ? context.getSessionId() : null,
                userId == null ? context.getUserKey() : userId,
                httpMethod,
                this.connectPropertiesService.getContextPath() + path,
                params,
                60);
        return createRequestUrl(path, queryParams, ossRequestToken);
    }

    private String createRequestUrl(String uri, Map<String, String[]> queryParams, String ossRequestToken) {
        // With no query map the result is simply path?ossRequestToken=token.
        if (queryParams == null) {
            return String.format("%s?ossRequestToken=%s", uri, ossRequestToken);
        }
        // A blank string from UriUtils is filtered out so the token does not get a leading "&";
        // the token part is never blank, so a "?" is always added.
        String requestQueryParams = Stream.of(UriUtils.queryParametersToString(queryParams), "ossRequestToken=" + ossRequestToken).filter(StringUtils::isNotBlank).collect(Collectors.joining("&"));
        return Stream.of(uri, requestQueryParams).filter(Objects::nonNull).collect(Collectors.joining("?"));
    }

    /**
     * Returns null at the first missing piece: no Context, no ossRequestToken parameter or no
     * client key in it. The client key is read here without verifying the token; verification
     * follows in validateRequest.
     */
    private DecryptedConnect<Connect> getConnect(Context<Connect> context, HttpServletRequest request) {
        if (context == null) {
            return null;
        }

        String ossRequestToken = request.getParameter("ossRequestToken");
        if (StringUtils.isBlank(ossRequestToken)) {
            return null;
        }

        String clientKey = jwtService.getClientKeyFromOssRequestToken(ossRequestToken);
        if (StringUtils.isBlank(clientKey)) {
            return null;
        }

        DecryptedConnect<Connect> connect = context.getDecryptedConnect();
        if (connect == null) {
            Connect securedConnect;
            // With a RegionService, the region is detected from cookies using the X-OSS-AUTH-TOKEN
            // header as a hint, and the lookup is a callback that gets a disableCache flag and the
            // migration check.
            if (regionService.isPresent()) {
                String regionHint = request.getHeader("X-OSS-AUTH-TOKEN");
                securedConnect = regionService.get()
                        .getForRegion(
                                regionService.get().detectRegionFromCookies(request, regionHint),
                                disableCache -> connectService.getByClientKey(clientKey, disableCache, connectService::isMigrating),
                                null);
            } else {
                // Without region support every tenant is treated as global and looked up with the
                // cache on and no migration check.
                contextHolder.getContext().setRegion("global");
                securedConnect = connectService.getByClientKey(clientKey, false, c -> false);
            }
            connect = connectEncryptService.decrypt(securedConnect);
        }
        return connect;
    }
}
