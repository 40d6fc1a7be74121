/*
 * Runs an approximate count for a JQL query under the portal restrictions of the parent class.
 * getApproximateCount stores the given JQL, its restricted form and the user id in instance
 * fields. It then asks requestHelper for data using the restricted JQL and writes that JQL onto
 * the returned chart. prepareJql and prepareCommonOptions must run before makeRequest, which reads
 * only the stored fields.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.model.Chart;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public class CountRequestMaker extends CommonRequestMaker {

    private final RequestHelper requestHelper;

    /**
     * The jql field keeps the caller's query as given, while restrictedJql is the query that is
     * actually sent and reported back.
     */
    protected String jql;
    protected String restrictedJql;
    protected String userId;

    public CountRequestMaker(
            AsyncUtils asyncUtils,
            JsmPortalService jsmPortalService,
            JiraFieldService jiraFieldService,
            JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
            UserService userService,
            ParamsHelper paramsHelper,
            RequestHelper requestHelper) {
        super(asyncUtils, jsmPortalService, jiraFieldService, jsmPortalProjectPermissionsService, userService, paramsHelper);
        this.requestHelper = requestHelper;
    }

    public void prepareJql(String jql, JsmFilter jsmFilter) {
        this.jql = jql;
        this.restrictedJql = restrictJqlToJsmPortalPermissions(jql, jsmFilter);
    }

    protected void prepareCommonOptions(String userId) {
        this.userId = userId;
    }

    CompletableFuture<Chart> makeRequest(boolean enhancedSearch) {
        return requestHelper.getData(restrictedJql, enhancedSearch, userId);
    }

    /**
     * Changes the chart it receives and returns the same object, so the caller sees the restricted
     * query that produced the count.
     */
    Function<Chart, Chart> processResponse() {
        return chart -> {
            chart.setJql(restrictedJql);
            return chart;
        };
    }

    /**
     * The enhancedSearch flag is passed through to requestHelper unchanged.
     */
    public CompletableFuture<Chart> getApproximateCount(String jql, JsmFilter jsmFilter, String userId, boolean enhancedSearch) {
        prepareJql(jql, jsmFilter);
        prepareCommonOptions(userId);
        return makeRequest(enhancedSearch).thenApply(processResponse());
    }

}
