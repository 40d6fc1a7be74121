/*
 * Builds the request makers that serve chart and issue-list data, one new instance per call, out
 * of dependencies injected once into this singleton. Each factory method hands a different subset
 * of the stored services to the maker's constructor. RequestManager calls no method on any service
 * itself; it only forwards them. Fresh instances matter because makers hold per-request state:
 * SegmentIssueIdsRequestMaker, for example, stores a page token and a result limit in makeRequest
 * and reads them back in processResponse. So callers should ask for a new maker per request rather
 * than keep one.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.service.DeltaCacheManager;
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

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * One instance is shared by every caller. Its fields are final and assigned only in the
 * constructor, so no request-specific state lives here; all such state lives in the makers it
 * builds.
 */
@Named
@Singleton
public class RequestManager {

    /**
     * Each field below is held only to be passed on to maker constructors, and no field is read in
     * any other way in this class.
     */
    private final JiraClient jiraClient;
    private final JiraFieldService jiraFieldService;
    private final AsyncUtils asyncUtils;
    /**
     * Given only to the makers that also receive settingsService and issueTypeHierarchyService:
     * the segment-issue, segment-id, bulk-segment, bulk-date, parent-id and from-properties
     * makers.
     */
    private final LaunchDarklyService launchDarklyService;
    private final ServerTypeService serverTypeService;
    private final ParamsHelper paramsHelper;
    /**
     * Not passed to CountRequestMaker or to any of the three issue-list makers; every other maker
     * receives it.
     */
    private final ContextParameterService contextParameterService;
    private final ExternalDataService externalDataService;
    private final TempoService tempoService;
    /**
     * Reaches only four makers: JqlSegmentOld, DateSegmentsOld, SegmentIssuesOld and
     * SegmentIssuesFromPropertiesOld. No id-based or bulk maker receives it.
     */
    private final DeltaCacheManager deltaCacheManager;
    private final IssueTypeHierarchyService issueTypeHierarchyService;
    private final SettingsService settingsService;
    private final RequestHelper requestHelper;
    private final IssuesHelper issuesHelper;
    /**
     * The field name drops the "s" of its type IssuesIdsHelper. It goes to every id-based and bulk
     * maker and to none of the makers whose names end in "Old", nor to the two count makers.
     */
    private final IssuesIdsHelper issueIdsHelper;
    private final JsmPortalService jsmPortalService;
    private final JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService;
    private final UserService userService;

    /**
     * The parameter order differs from the field order: issueTypeHierarchyService and
     * settingsService come before deltaCacheManager. Anyone constructing this directly, as a test
     * might, must follow the parameter list. No argument is checked for null, so a null is stored
     * and later forwarded unchanged to every maker that takes it.
     */
    @Inject
    public RequestManager(JiraClient jiraClient,
                          JiraFieldService jiraFieldService,
                          AsyncUtils asyncUtils,
                          LaunchDarklyService launchDarklyService,
                          ServerTypeService serverTypeService,
                          ParamsHelper paramsHelper,
                          ContextParameterService contextParameterService,
                          ExternalDataService externalDataService,
                          TempoService tempoService,
                          IssueTypeHierarchyService issueTypeHierarchyService,
                          SettingsService settingsService,
                          DeltaCacheManager deltaCacheManager,
                          RequestHelper requestHelper,
                          IssuesHelper issuesHelper,
                          IssuesIdsHelper issueIdsHelper,
                          JsmPortalService jsmPortalService,
                          JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
                          UserService userService) {
        this.jiraClient = jiraClient;
        this.jiraFieldService = jiraFieldService;
        this.asyncUtils = asyncUtils;
        this.launchDarklyService = launchDarklyService;
        this.serverTypeService = serverTypeService;
        this.paramsHelper = paramsHelper;
        this.contextParameterService = contextParameterService;
        this.externalDataService = externalDataService;
        this.tempoService = tempoService;
        this.issueTypeHierarchyService = issueTypeHierarchyService;
        this.settingsService = settingsService;
        this.deltaCacheManager = deltaCacheManager;
        this.requestHelper = requestHelper;
        this.issuesHelper = issuesHelper;
        this.issueIdsHelper = issueIdsHelper;
        this.jsmPortalService = jsmPortalService;
        this.jsmPortalProjectPermissionsService = jsmPortalProjectPermissionsService;
        this.userService = userService;
    }

    /**
     * Every factory method returns a new object on each call, so two requests never share a
     * maker's mutable fields. The argument order follows each maker's own constructor, and that
     * order differs between makers. This one gets the JQL-segment dependencies plus jiraClient,
     * issuesHelper and deltaCacheManager.
     */
    public JqlSegmentOldRequestMaker createOldJqlSegmentRequestMaker() {
        return new JqlSegmentOldRequestMaker(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                tempoService,
                issuesHelper,
                jiraClient,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService,
                deltaCacheManager
        );
    }

    /**
     * Receives neither jiraClient nor issuesHelper nor deltaCacheManager, only the common request
     * services plus tempoService.
     */
    public JqlCountRequestMaker createJqlCountRequestMaker() {
        return new JqlCountRequestMaker(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                tempoService,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Takes the same arguments as the JQL count maker except tempoService.
     */
    public CustomJqlTotalRequestMaker createCustomJqlTotalRequestMaker() {
        return new CustomJqlTotalRequestMaker(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Gets externalDataService, jiraClient, issuesHelper and deltaCacheManager. It does not get
     * launchDarklyService, settingsService or issueTypeHierarchyService.
     */
    public DateSegmentsOldRequestMaker createDateSegmentsOldRequestMaker() {
        return new DateSegmentsOldRequestMaker(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                tempoService,
                externalDataService,
                jiraClient,
                issuesHelper,
                deltaCacheManager,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Receives 17 of the 18 stored services, all except issueIdsHelper.
     * createSegmentIssuesFromPropertiesOldRequestMaker passes exactly the same list.
     */
    public SegmentIssuesOldRequestMaker createSegmentIssuesOldRequestMaker() {
        return new SegmentIssuesOldRequestMaker(
                externalDataService,
                jiraClient,
                issuesHelper,
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                launchDarklyService,
                tempoService,
                settingsService,
                issueTypeHierarchyService,
                deltaCacheManager,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * jiraClient comes first, matching SegmentIssueIdsRequestMaker's constructor. That constructor
     * keeps jiraClient and issueIdsHelper for itself and forwards the remaining thirteen to its
     * superclass. externalDataService, issuesHelper and deltaCacheManager are not passed.
     */
    public SegmentIssueIdsRequestMaker createSegmentIssueIdsRequestMaker() {
        return new SegmentIssueIdsRequestMaker(
                jiraClient,
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                launchDarklyService,
                tempoService,
                settingsService,
                issueTypeHierarchyService,
                issueIdsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Receives 17 of the 18 services, all except deltaCacheManager. BulkDateSegments and
     * ParentIssueIds receive the same list in the same order.
     */
    public BulkSegmentIssuesRequestMaker createBulkSegmentIssuesRequestMaker() {
        return new BulkSegmentIssuesRequestMaker(
                externalDataService,
                jiraClient,
                issuesHelper,
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                launchDarklyService,
                tempoService,
                settingsService,
                issueTypeHierarchyService,
                issueIdsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Takes the same twelve arguments, in the same order, as createDateSegmentIdsRequestMaker.
     */
    public JqlSegmentIdsRequestMaker createJqlSegmentIdsRequestMaker() {
        return new JqlSegmentIdsRequestMaker(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                tempoService,
                jiraClient,
                issueIdsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Builds BulkJqlSegmentIssuesRequestMaker, although the method name omits "JqlSegment". It is
     * one of the makers given both issuesHelper and issueIdsHelper.
     */
    public BulkJqlSegmentIssuesRequestMaker createBulkIssuesRequestMaker() {
        return new BulkJqlSegmentIssuesRequestMaker(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                tempoService,
                issuesHelper,
                issueIdsHelper,
                jiraClient,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Same argument list as the JQL segment-id maker: jiraClient and issueIdsHelper, but no
     * issuesHelper or deltaCacheManager.
     */
    public DateSegmentIdsRequestMaker createDateSegmentIdsRequestMaker() {
        return new DateSegmentIdsRequestMaker(
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                tempoService,
                jiraClient,
                issueIdsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    public BulkDateSegmentsRequestMaker createBulkDateSegmentsRequestMaker() {
        return new BulkDateSegmentsRequestMaker(
                externalDataService,
                jiraClient,
                issuesHelper,
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                launchDarklyService,
                tempoService,
                settingsService,
                issueTypeHierarchyService,
                issueIdsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Takes the same argument list as the bulk segment and bulk date makers.
     */
    public ParentIssueIdsRequestMaker createParentsIssueIdsRequestMaker() {
        return new ParentIssueIdsRequestMaker(
                externalDataService,
                jiraClient,
                issuesHelper,
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                launchDarklyService,
                tempoService,
                settingsService,
                issueTypeHierarchyService,
                issueIdsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Like the other issue-list makers, it gets no contextParameterService, tempoService or
     * launchDarklyService; serverTypeService is still passed.
     */
    public IssueListIssuesOldRequestMaker createIssueListIssuesOldRequestMaker() {
        return new IssueListIssuesOldRequestMaker(
                externalDataService,
                jiraClient,
                issuesHelper,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * The smallest of the issue-list makers: it gets jiraClient and issueIdsHelper but no
     * externalDataService or issuesHelper.
     */
    public IssueListIssueIdsRequestMaker createIssueListIssueIdsRequestMaker() {
        return new IssueListIssueIdsRequestMaker(
                jiraClient,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                issueIdsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Combines the issue-list inputs with both issuesHelper and issueIdsHelper.
     */
    public BulkIssueListIssuesRequestMaker createBulkIssueListIssuesRequestMaker() {
        return new BulkIssueListIssuesRequestMaker(
                externalDataService,
                jiraClient,
                issuesHelper,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                issueIdsHelper,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

    /**
     * Gets the fewest dependencies of any maker, seven in all. It receives no jiraClient,
     * serverTypeService or contextParameterService, and its argument order starts with asyncUtils.
     */
    public CountRequestMaker createCountRequestMaker() {
        return new CountRequestMaker(
                asyncUtils,
                jsmPortalService,
                jiraFieldService,
                jsmPortalProjectPermissionsService,
                userService,
                paramsHelper,
                requestHelper
        );
    }

    /**
     * Receives exactly the same arguments, in the same order, as
     * createSegmentIssuesOldRequestMaker.
     */
    public SegmentIssuesFromPropertiesOldRequestMaker createSegmentIssuesFromPropertiesOldRequestMaker() {
        return new SegmentIssuesFromPropertiesOldRequestMaker(
                externalDataService,
                jiraClient,
                issuesHelper,
                contextParameterService,
                serverTypeService,
                jiraFieldService,
                requestHelper,
                paramsHelper,
                launchDarklyService,
                tempoService,
                settingsService,
                issueTypeHierarchyService,
                deltaCacheManager,
                asyncUtils,
                jsmPortalService,
                jsmPortalProjectPermissionsService,
                userService
        );
    }

}
