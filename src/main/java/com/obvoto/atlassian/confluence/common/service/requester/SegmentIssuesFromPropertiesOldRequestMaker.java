/*
 * Loads the issues of a chart segmented by an issue property, one property value at a time.
 * getSegmentsIssuesFromProperties runs the inherited preparation steps. makeRequest then takes the
 * value list either from the clause's autocomplete suggestions or from the caller's leftovers,
 * reads a total once, and hands off to fetchSegmentsAsync. That method pages through one JQL
 * search per value, tags each issue with the value it matched, and ends with an "is empty" pass.
 * It stops once maxResults issues are gathered or no values remain. processResponse returns the
 * remaining values and start offset so a later call can resume.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.Expand;
import com.obvoto.atlassian.confluence.common.client.jira.JiraClient;
import com.obvoto.atlassian.confluence.common.client.jira.model.FromPropertiesSearchResults;
import com.obvoto.atlassian.confluence.common.client.jira.model.Issue;
import com.obvoto.atlassian.confluence.common.model.PropertySegmentsIssuesPart;
import com.obvoto.atlassian.confluence.common.model.SegmentField;
import com.obvoto.atlassian.confluence.common.model.Structures;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomChartsParams;
import com.obvoto.atlassian.confluence.common.model.v2.CurrentDateTime;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentIssuesFromPropertiesOldRequestMaker extends SegmentIssuesOldRequestMaker {
	private static final Logger LOGGER = LoggerFactory.getLogger(SegmentIssuesFromPropertiesOldRequestMaker.class);
	/**
	 * Key under which each fetched issue's properties map receives the matched value.
	 */
	protected String propertyId;
	/**
	 * JQL clause name of the property, used for autocomplete and in every value filter.
	 */
	protected String propertyClauseName;

	SegmentIssuesFromPropertiesOldRequestMaker(ExternalDataService externalDataService,
			JiraClient jiraClient, IssuesHelper issuesHelper,
			ContextParameterService contextParameterService, ServerTypeService serverTypeService,
			JiraFieldService jiraFieldService, RequestHelper requestHelper, ParamsHelper paramsHelper,
			LaunchDarklyService launchDarklyService, TempoService tempoService,
			SettingsService settingsService, IssueTypeHierarchyService issueTypeHierarchyService,
			DeltaCacheManager deltaCacheManager, AsyncUtils asyncUtils,
			JsmPortalService jsmPortalService,
			JsmPortalProjectPermissionsService jsmPortalProjectPermissionsService, UserService userService) {
		super(externalDataService, jiraClient, issuesHelper, contextParameterService, serverTypeService, jiraFieldService, requestHelper, paramsHelper, launchDarklyService, tempoService, settingsService, issueTypeHierarchyService, deltaCacheManager, asyncUtils, jsmPortalService, jsmPortalProjectPermissionsService, userService);
	}


	public CompletableFuture<PropertySegmentsIssuesPart> getSegmentsIssuesFromProperties(Boolean parentHierarchy, String simpleSearchJql, Structures structures,
			CustomChartsParams customChartsParams, CurrentDateTime currentTime, String propertyId, String propertyClauseName, List<String> valuesLeft,
			int lastPropertyStartAt, Integer startAt, Integer maxResults, UIMPDetails uimpDetails) {
		// The JSM filter is null here and parent hierarchy is always marked supported; startAt is
		// only echoed in the response, while property paging uses lastPropertyStartAt.
		this.propertyId = propertyId;
		this.propertyClauseName = propertyClauseName;
		this.startAt = startAt;
		prepareCommonOptions(customChartsParams, currentTime, parentHierarchy, true, uimpDetails);
		prepareJql(structures, null, simpleSearchJql);
		prepareRequest(null);
		return makeRequest(valuesLeft, lastPropertyStartAt, startAt, maxResults)
				.thenApply(processResponse());
	}

	/**
	 * Fetches issues value by value of the property until maxResults issues are collected.
	 * When lastPropertyStartAt is -1 the values are taken from the property's autocomplete suggestions.
	 */
	CompletableFuture<FromPropertiesSearchResults> makeRequest(List<String> valuesLeftFromRequest, int lastPropertyStartAt, int startAt, int maxResults) {
		// lastPropertyStartAt -1 starts a fresh pass over all suggested values; any other value
		// resumes inside the first of the caller's remaining values at that offset.
		return (lastPropertyStartAt == -1 ?
				jiraClient.autoCompleteSuggestions(propertyClauseName, null, userId)
						.thenApply(suggestions -> suggestions.stream().map(value -> value.getValue()).collect(Collectors.toList())) :
				CompletableFuture.completedFuture(valuesLeftFromRequest))
				.thenCompose(valuesLeftResult -> requestHelper.getData(restrictedJql, false, userId)
						.thenCompose(totalResult -> {
							final List<String> valuesLeft = valuesLeftResult;
							final int total = totalResult.getIssues();
							// Accumulation starts from no results and a count of 0.
							return fetchSegmentsAsync(valuesLeft, lastPropertyStartAt == -1 ? 0 : lastPropertyStartAt, 0, maxResults, null)
									.thenApply(searchResults -> {
										searchResults.setTotal(total);
										searchResults.setStartAt(startAt);
										return searchResults;
									});
						}));
	}

	protected Function<FromPropertiesSearchResults, PropertySegmentsIssuesPart> processResponse() {
		return searchResults -> {
			PropertySegmentsIssuesPart resultObject = new PropertySegmentsIssuesPart();
			LOGGER.info("seriesFields {}, properties {}", seriesFields.stream().map(SegmentField::getChartById).collect(Collectors.joining(",")), properties);
			// The inherited processing is applied to the accumulated search results with
			// resultObject as its target.
			super.processResponse(resultObject).apply(searchResults);
			LOGGER.info("Fetched issues {}", searchResults.getIssues().stream().map(Issue::getProperties).map(Map::toString).collect(Collectors.joining(";")));
			resultObject.setValuesLeft(searchResults.getValuesLeft());
			// -1 means nothing remains, not even the "is empty" pass; otherwise it is the offset
			// inside the first remaining value.
			resultObject.setNextValueStartAt(searchResults.getValuesLeft() == null ? -1 : searchResults.getNextValueStartAt());
			resultObject.setCount(searchResults.getCount());
			resultObject.setStartAt(startAt);
			return resultObject;
		};
	}

	/**
	 * Each call issues one search, then calls itself with the updated offset, list and count; a
	 * null list means the empty pass is done too. Example with maxResults 50 and values [A, B]: A
	 * has 30 issues, the offset becomes 50 ≥ 30, so B starts at 0 with count 30. B returns 40
	 * issues, so B is removed and count is 70. Each page asks for the full maxResults, so the
	 * count passes 50. The stop then yields valuesLeft [] and nextValueStartAt 0, so the next call
	 * begins with the empty pass.
	 */
	private CompletableFuture<FromPropertiesSearchResults> fetchSegmentsAsync(List<String> valuesLeftInput, int currentStartAtInput, int resultsCount, int maxResults,
			FromPropertiesSearchResults searchResults) {
		if (resultsCount < maxResults && valuesLeftInput != null) {
			Map<String, String> propertyValueObject = null;
			String propertyFilter;
			if (valuesLeftInput.isEmpty()) {
				// Restrict using empty
				propertyFilter = propertyClauseName + " is empty";
			} else {
				// Restrict to the next value left
				String propertyValue = valuesLeftInput.get(0);
				// Escape backslashes and quotes so the value stays inside the JQL string literal
				String escapedPropertyValue = propertyValue == null ? null
						: propertyValue.replace("\\", "\\\\").replace("\"", "\\\"");
				// Example: the value He said "hi" yields the clause name followed by = "He said
				// \"hi\"".
				propertyFilter = propertyClauseName + " = \"" + escapedPropertyValue + "\"";
				propertyValueObject = new HashMap<>();
				// The unescaped value is what gets stored on the issues.
				propertyValueObject.put("value", propertyValue);
			}

			Map<String, String> propertyValueObjectFinal = propertyValueObject;

			// A blank restricted JQL makes the property filter the whole query; otherwise the
			// filter is added to it.
			String restrictedEnhancedJql = StringUtils.isBlank(restrictedJql) ? propertyFilter : paramsHelper.addFilter(restrictedJql, propertyFilter);

			// Each page asks for up to maxResults issues from currentStartAtInput, with versioned
			// representations and changelog expanded.
			return jiraClient.search(
					restrictedEnhancedJql,
					requestFields, null, Expand.create().withVersionedRepresentations().withChangelog(),
					currentStartAtInput, maxResults, userId)
					.thenCompose(result -> {
						int currentStartAt = currentStartAtInput;
						List<String> valuesLeft = valuesLeftInput;
						// Tags each issue with the value it was filtered by, replacing any
						// existing property under propertyId. Issues of the "is empty" pass get
						// an empty properties map where they have none (no-value segment).
						if (propertyValueObjectFinal != null) {
							result.getIssues().stream().forEach(issue -> {
								Map<String, Object> properties = issue.getProperties();
								if (properties == null) {
									properties = new HashMap<>();
									issue.setProperties(properties);
								}
								properties.put(propertyId, propertyValueObjectFinal);
							});
						} else {
							result.getIssues().stream().filter(issue -> issue.getProperties() == null).forEach(issue -> issue.setProperties(new HashMap<>()));
						}
						// The first page's result becomes the accumulator; later pages only append
						// their issues to it, so its other data stays from the first page.
						FromPropertiesSearchResults newSearchResults = searchResults == null ?
								new FromPropertiesSearchResults(result) : searchResults;
						if (searchResults != null) {
							newSearchResults.setIssues(Stream.concat(searchResults.getIssues().stream(), result.getIssues().stream())
									.collect(Collectors.toList()));
						}
						// Advances by the page size Jira reports, not by the number of issues
						// returned.
						currentStartAt += result.getMaxResults();
						// All pages of the current value read: move on to the next value, or stop after the empty one
						if (currentStartAt >= result.getTotal()) {
							if (valuesLeft.isEmpty()) {
								valuesLeft = null;
							} else {
								currentStartAt = 0;
								// remove(0) changes the list in place, so the suggestion list or
								// the caller's list shrinks as values are finished.
								valuesLeft.remove(0);
							}
						}
						return fetchSegmentsAsync(valuesLeft, currentStartAt, resultsCount + result.getIssues().size(), maxResults, newSearchResults);
					});
		} else {
			// The remaining values and the offset inside the first one travel with the results, so
			// processResponse can hand them back for resuming.
			searchResults.setValuesLeft(valuesLeftInput);
			searchResults.setNextValueStartAt(valuesLeftInput == null ? -1 : currentStartAtInput);
			searchResults.setCount(resultsCount);
			return CompletableFuture.completedFuture(searchResults);
		}
	}


}
