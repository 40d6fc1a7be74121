/*
 * Turns a Jira search result into an IssuesPart for a chart segment and, when worklogs come from
 * Tempo, attaches them as external data. processResponse builds each issue from the fields and
 * FieldCalculationProcessor that prepareRequest left on the instance, so prepareRequest must run
 * before the returned function is applied. Subclasses extend createIssuesPart to add their own
 * paging details.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.model.v2.IssuesPart;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.atlassian.confluence.common.utils.RangeUtils;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public abstract class JqlSegmentRequestMaker extends JqlSegmentCommonRequestMaker {

    protected final IssuesHelper issuesHelper;

    JqlSegmentRequestMaker(ContextParameterService contextParameterService,
                           ServerTypeService serverTypeService,
                           JiraFieldService jiraFieldService,
                           RequestHelper requestHelper,
                           ParamsHelper paramsHelper,
                           TempoService tempoService,
                           IssuesHelper issuesHelper,
                           AsyncUtils asyncUtils,
                           JsmPortalService jsmPortalService,
                           JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                           UserService userService) {
        super(contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, tempoService,
                asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
        this.issuesHelper = issuesHelper;
    }

    /**
     * The returned function reads instance fields when it is applied, not when it is created, so
     * later prepare calls on the same instance change its output.
     */
    Function<SearchResults, IssuesPart> processResponse() {
        return searchResults -> {
            // Editor mode is read again from the context service when the response arrives; this
            // local hides the inherited isEditor field.
            boolean isEditor = contextParameterService.isEditor();

            List<IssueWithId> issues = searchResults.getIssues().stream()
                    .map(issue -> issuesHelper.createIssue(issue, fields, fieldCalculationProcessor, userId, null,
                            currentTime, customChartsParams.getDisplayOptions()))
                    .collect(Collectors.toList());

            IssuesPart result = createIssuesPart(searchResults, issues);

            // Tempo data is requested only for a non-empty page and only when prepareRequest chose
            // Tempo.
            if (issues.size() > 0 && fetchWorklogsFromTempo) {
                List<Pair<String, String>> worklogBoundaries = null;
                // Outside editor mode, each aggregation of each time-spent field yields a boundary
                // pair from its meta, the current time and the display options, and the pairs are
                // merged into one list. In editor mode null is passed instead.
                if (!isEditor) {
                    List<Pair<String, String>> boundaries = timeSpentAggregationFields.stream()
                            .flatMap(requestHelper::getAggregationStream)
                            .map(aggregation -> paramsHelper.getTempoWorklogBoundaries(aggregation.getMeta(), currentTime,
                                    customChartsParams.getDisplayOptions()))
                            .collect(Collectors.toList());
                    worklogBoundaries = RangeUtils.mergeBoundaries(boundaries);
                }

                // Only the ids go to the Tempo step, in the same order as the issues list, and the
                // result object itself is passed along with them.
                requestHelper.setTempoWorklogsExternalData(worklogBoundaries, issues.stream()
                        .map(IssueWithId::getId)
                        .collect(Collectors.toList()), false, userId, result);
            }

            return result;
        };
    }

    /**
     * Holds only the issues, the requested fields and the trace id from the search results;
     * subclasses add the rest.
     */
    IssuesPart createIssuesPart(SearchResults searchResults, List<IssueWithId> issues) {
        IssuesPart result = new IssuesPart();
        result.setIssues(issues);
        result.setRequestedFields(requestFields);
        result.setAtlTraceId(searchResults.getAtlTraceId());
        return result;
    }

}
