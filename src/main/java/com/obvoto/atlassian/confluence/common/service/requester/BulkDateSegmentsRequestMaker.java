/*
 * Fetches issues for chart date segments from a signed set of issue ids. bulkDateSegmentsFetch
 * first prepares the shared options and then turns the chosen segment ids into SegmentField
 * descriptors. It hands those descriptors to the parent's prepareRequest, runs the parent's bulk
 * request, and maps the response into a new SegmentsIssuesPart. When no single segment is
 * requested, every segment that series2 configures is fetched.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.Series;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.model.v2.SegmentsIssuesPart;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.service.IssueTypeHierarchyService;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.LaunchDarklyService;
import com.obvoto.atlassian.confluence.common.service.SettingsService;
import com.obvoto.atlassian.confluence.common.service.TempoService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.issues.IssuesHelper;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class BulkDateSegmentsRequestMaker extends BulkSegmentIssuesRequestMaker {

    BulkDateSegmentsRequestMaker(ExternalDataService externalDataService,
                                 JiraClient jiraClient,
                                 IssuesHelper issuesHelper,
                                 ContextParameterService contextParameterService,
                                 ServerTypeService serverTypeService,
                                 JiraFieldService jiraFieldService,
                                 RequestHelper requestHelper,
                                 ParamsHelper paramsHelper,
                                 LaunchDarklyService launchDarklyService,
                                 TempoService tempoService,
                                 SettingsService settingsService,
                                 IssueTypeHierarchyService issueTypeHierarchyService,
                                 IssuesIdsHelper issuesIdsHelper,
                                 AsyncUtils asyncUtils,
                                 JsmPortalService jsmPortalService,
                                 JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                                 UserService userService) {
        super(externalDataService, jiraClient, issuesHelper, contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, launchDarklyService, tempoService, settingsService, issueTypeHierarchyService, issuesIdsHelper, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
    }

    public CompletableFuture<SegmentsIssuesPart> bulkDateSegmentsFetch(SignedIssueIds signedIssueIds,
                                                                       String segmentId,
                                                                       CustomChartsParams customChartsParams,
                                                                       CurrentDateTime currentTime,
                                                                       UIMPDetails uimpDetails) {
        // This runs before prepareRequest, which reads the inherited customChartsParams,
        // jiraFields and paramsHelper.
        prepareCommonOptions(customChartsParams, currentTime, false, false, uimpDetails);
        prepareRequest(segmentId);
        // A fresh SegmentsIssuesPart is passed in for each call, so separate calls never share a
        // result object.
        return makeRequest(signedIssueIds).thenApply(processResponse(new SegmentsIssuesPart()));
    }

    /**
     * segmentId selects one field. When it is null, every configured segment is used.
     */
    void prepareRequest(String segmentId) {
        Series series = customChartsParams.getSeries2();
        List<String> segmentFieldIds;
        if (segmentId == null) {
            // Gathers the value of each segment across all segment configurations, drops nulls and
            // sorts them lexicographically. Duplicates are kept, so segments b, a and a become [a,
            // a, b].
            segmentFieldIds = series.getSegmentsConfiguration().values().stream()
                    .flatMap(c -> c.getSegments().stream())
                    .map(segment -> segment.getValue())
                    .filter(Objects::nonNull)
                    .sorted()
                    .collect(Collectors.toList());
        } else {
            // The given id is used even if no segment configuration lists it. It is only checked
            // against the known fields below.
            segmentFieldIds = Collections.singletonList(segmentId);
        }
        // Ids with no matching Jira field are dropped without error, so an unknown segmentId
        // leaves an empty list for the parent.
        List<SegmentField> segments = segmentFieldIds.stream().map(jiraFields::getByIdOrNull).filter(Objects::nonNull)
                .map(f -> new SegmentField(f.getId(),
                        Collections.singletonList(f.getId()),
                        Collections.singletonList(f),
                        f.getSchema(),
                        paramsHelper.metaFields(customChartsParams.getSeries1(), customChartsParams.getDisplayOptions(), f)))
                .collect(Collectors.toList());
        super.prepareRequest(segments);
    }
}
