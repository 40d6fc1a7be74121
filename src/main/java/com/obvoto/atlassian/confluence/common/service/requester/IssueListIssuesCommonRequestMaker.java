/*
 * Holds shared state and preparation steps for issue-list requests. prepareCommonOptions records
 * the params, the user and the Jira field catalogue, and builds a SegmentField per listed field
 * except smart labels. prepareJql builds the search JQL, with quick filters, an optional ORDER BY
 * and the JSM portal restriction, and stores it in restrictedJql. prepareRequest splits the fields
 * into requested Jira field ids and issue property ids. prepareCommonOptions must run before the
 * other two, which read issueListParams, uimpDetails, jiraFields and fields.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.fields.JiraFields;
import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListField;
import com.obvoto.atlassian.confluence.common.model.issuelist.IssueListParams;
import com.obvoto.atlassian.confluence.common.model.issuelist.OrderBy;
import com.obvoto.atlassian.confluence.common.model.issuelist.QuickFilters;
import com.obvoto.atlassian.confluence.common.model.issuelist.Search;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.JiraFieldService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalProjectPermissionsService;
import com.obvoto.atlassian.confluence.common.service.JsmPortalService;
import com.obvoto.atlassian.confluence.common.service.UserService;
import com.obvoto.atlassian.confluence.common.service.v2.impl.ParamsHelper;
import com.obvoto.microapp.platform.common.async.AsyncUtils;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class IssueListIssuesCommonRequestMaker extends CommonRequestMaker {

	protected final ServerTypeService serverTypeService;
	protected final JiraClient jiraClient;
	protected final RequestHelper requestHelper;
	protected IssueListParams issueListParams;
	protected UIMPDetails uimpDetails;
	protected String userId;
	protected JiraFields jiraFields;
	protected List<SegmentField> fields;
	protected String restrictedJql;
	protected Set<String> requestFields;
	protected Set<String> properties;

	IssueListIssuesCommonRequestMaker(JiraClient jiraClient,
									  ServerTypeService serverTypeService,
									  JiraFieldService jiraFieldService,
									  RequestHelper requestHelper,
									  ParamsHelper paramsHelper,
									  AsyncUtils asyncUtils,
									  JsmPortalService jsmPortalService,
									  JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService,
									  UserService userService) {
		super(asyncUtils, jsmPortalService, jiraFieldService, jsmPortalProjectPermissionsService, userService, paramsHelper);
		this.serverTypeService = serverTypeService;
		this.jiraClient = jiraClient;
		this.requestHelper = requestHelper;
	}

	void prepareCommonOptions(IssueListParams issueListParams, UIMPDetails uimpDetails) {
		this.issueListParams = issueListParams;
		this.uimpDetails = uimpDetails;
		// With no UIMP details the user id stays null and is passed on as null.
		this.userId = uimpDetails == null ? null : uimpDetails.getUserId();
		this.jiraFields = jiraFieldService.getFieldsAndMatchSameFields(issueListParams, userId);
		// Each SegmentField carries exactly one chart-by id plus the schema found in the field
		// catalogue for that id.
		fields = issueListParams.getFields().stream()
			.filter(this::isJiraField)
			.map(issueListField -> {
				SegmentField segmentField = new SegmentField();
				segmentField.setChartByIds(Collections.singletonList(issueListField.getId()));
				segmentField.setSchema(jiraFields.getById(issueListField.getId()).getSchema());
				return segmentField;
			}).collect(Collectors.toList());
	}

	void prepareJql(Structures structures, JsmFilter jsmFilter, QuickFilters restrictedQuickFilters, boolean restrictQuickFilters, OrderBy orderBy, String simpleSearchJql) {
		// Structure issue ids are resolved according to the search type and feed into the base
		// JQL.
		List<String> structuresIssueIds = paramsHelper.getStructuresIssueIds(issueListParams.getSearch().getType(), structures, uimpDetails);

		// With restrictQuickFilters the quick filters are converted against the restricted set;
		// otherwise all of the list's quick filters are converted.
		String jql = getJql(issueListParams.getSearch(), structuresIssueIds, simpleSearchJql, restrictQuickFilters ? paramsHelper.convertQuickFilters(issueListParams.getQuickFilters(), restrictedQuickFilters): paramsHelper.convertQuickFilters(issueListParams.getQuickFilters()));
		if (orderBy != null) {
			ChartByField orderByField = jiraFields.getById(orderBy.getId());
			// Sorting applies only when the field is known and has a clause id; otherwise the JQL
			// keeps its own ordering. Any existing ORDER BY is removed first so only one remains.
			// Example: clause "created" with a type rendering as ASC yields "<jql> ORDER BY
			// created ASC".
			if (orderByField != null && orderByField.getClauseId() != null) {
				jql = String.format("%s ORDER BY %s %s"
					, paramsHelper.removeOrderByClause(jql)
					, orderByField.getClauseId()
					, orderBy.getType().toString());
			}
		}

		// The portal restriction is applied last, to the already filtered and ordered JQL.
		restrictedJql = restrictJqlToJsmPortalPermissions(jql, jsmFilter);
	}

	/**
	 * Builds fresh sets and assigns them at the end, so each call replaces the previous request
	 * fields and properties.
	 */
	void prepareRequest() {
		Set<String> requestFields = new HashSet<>();
		Set<String> properties = new HashSet<>();
		if (fields != null) {
			fields.forEach(field -> {
				// request channel values are read from issue properties, not fields
				if (field.getSchema() != null && "request.channel.type".equals(field.getSchema().getType())) {
					properties.addAll(field.getChartByIds());
				} else {
					Collection<String> requestChartByIds = requestHelper.getRequestChartByIds(field);
					requestFields.addAll(requestChartByIds);
				}
			});
		}

		if (requestFields.isEmpty()) {
			// Falls back to "key" so the request never has an empty field list. For example, a
			// list of only request-channel fields yields requestFields {"key"}, with those ids in
			// properties.
			requestFields.add("key");
		}

		this.requestFields = requestFields;
		this.properties = properties;
	}

	private boolean isJiraField(IssueListField issueListField) {
		// Only the "smart-label" id is treated as a non-Jira field and left out of the segment
		// fields.
		return !"smart-label".equals(issueListField.getId());
	}

	private String getJql(Search search, List<String> structuresIssueIds, String simpleSearchJql, String quickFiltersJql) {
		String jql = paramsHelper.convertToJql(search, structuresIssueIds, simpleSearchJql, serverTypeService.getServerType());
		// Quick filters are merged into the JQL only when their converted text is non-blank.
		if (StringUtils.isNotBlank(quickFiltersJql)) {
			jql = paramsHelper.addFilter(jql, quickFiltersJql);
		}
		return jql;
	}

}
