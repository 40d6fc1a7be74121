/*
 * Builds IssueIdsPart responses from Jira search results, either as signed chunks of issue IDs or
 * as plain id and key pairs. toIssueIdsPart and toIssueIdsWithIssuesPart return functions for use
 * with thenApply. Both finish in populateIssueIdsCommonPart, which sets the next-page token and
 * the JQL, and on a first page that has more pages to come, a count URL. unpackIssueIds reverses
 * the signing step, checking a signed chunk before returning its IDs.
 */
package com.obvoto.atlassian.confluence.common.service.requester;

import com.obvoto.atlassian.confluence.common.client.jira.model.SearchResults;
import com.obvoto.atlassian.confluence.common.exception.RequestValidationException;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;
import com.obvoto.atlassian.confluence.common.model.v2.IssueIdsPart;
import com.obvoto.atlassian.confluence.common.model.v2.IssueWithId;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.ExternalDataService;
import com.obvoto.atlassian.confluence.common.signedobject.impl.SignedIssueIdsManager;
import com.obvoto.atlassian.confluence.common.utils.CommonUtils;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class IssuesIdsHelper {

    private final SignedIssueIdsManager signedIssueIdsManager;
    private final ExternalDataService externalDataService;

    @Inject
    public IssuesIdsHelper(SignedIssueIdsManager signedIssueIdsManager,
                           ExternalDataService externalDataService) {
        this.signedIssueIdsManager = signedIssueIdsManager;
        this.externalDataService = externalDataService;
    }

    /**
     * The response's nextPageToken is passed as the new token and the caller's token as the old
     * one, which lets populateIssueIdsCommonPart tell a first page from a later one.
     */
    public Function<SearchResults, IssueIdsPart> toIssueIdsPart(
            Integer maxResults,
            String nextPageToken,
            UIMPDetails uimpDetails,
            String restrictedJql,
            String userId
    ) {
        return searchResults -> {
            IssueIdsPart result = new IssueIdsPart();
            result.setAtlTraceId(searchResults.getAtlTraceId());

            populateIssueIdsPart(result,
                    searchResults.getIssues().stream()
                            .map(issue -> String.valueOf(issue.getId()))
                            .collect(Collectors.toList()),
                    searchResults.getJql(),
                    maxResults,
                    searchResults.getNextPageToken(),
                    nextPageToken,
                    uimpDetails,
                    restrictedJql,
                    userId);

            return result;
        };
    }

    /**
     * IDs are split into chunks sized by maxResults, and each chunk is signed separately against
     * uimpDetails, so a client can later send one chunk back to unpackIssueIds.
     */
    public <T extends IssueIdsPart> void populateIssueIdsPart(T issueIdsPart,
                                  List<String> issueIds,
                                  String jql,
                                  Integer maxResults,
                                  String newNextPageToken,
                                  String nextPageToken,
                                  UIMPDetails uimpDetails,
                                  String restrictedJql,
                                  String userId) {
        List<SignedIssueIds> signedIssueIds = CommonUtils.splitList(issueIds, maxResults).stream()
                .map(issueIdsChunk -> signedIssueIdsManager.create(issueIdsChunk, uimpDetails))
                .collect(Collectors.toList());

        issueIdsPart.setIssueIds(signedIssueIds);
        populateIssueIdsCommonPart(
                issueIdsPart,
                jql,
                newNextPageToken,
                nextPageToken,
                restrictedJql,
                userId
        );
    }

    /**
     * Signature validation only happens when uimpDetails is non-null; with null, the IDs are
     * returned unchecked. A failed check throws RequestValidationException.
     */
    public List<String> unpackIssueIds(SignedIssueIds signedIssueIds, UIMPDetails uimpDetails) {
        if (uimpDetails != null
                && !signedIssueIdsManager.validate(signedIssueIds, uimpDetails)) {
            throw new RequestValidationException("Issue Ids object not valid");
        }

        return signedIssueIds.getIssueIds();
    }

    /**
     * Copies only id and key for each issue and signs nothing, so its output carries no chunks for
     * unpackIssueIds.
     */
    public Function<SearchResults, IssueIdsPart> toIssueIdsWithIssuesPart(String nextPageToken, String restrictedJql,
                                                                          String userId) {
        return searchResults -> {
            IssueIdsPart issueIdsPart = new IssueIdsPart();
            issueIdsPart.setAtlTraceId(searchResults.getAtlTraceId());
            List<IssueWithId> issues = searchResults.getIssues().stream()
                    .map(issue -> {
                        IssueWithId issueWithId = new IssueWithId();
                        issueWithId.setId(issue.getId());
                        issueWithId.setKey(issue.getKey());
                        return issueWithId;
                    })
                    .collect(Collectors.toList());
            issueIdsPart.setIssues(issues);

            populateIssueIdsCommonPart(
                    issueIdsPart,
                    searchResults.getJql(),
                    searchResults.getNextPageToken(),
                    nextPageToken,
                    restrictedJql,
                    userId);

            return issueIdsPart;
        };
    }

    /**
     * The JQL falls back to restrictedJql when the response has none. A count URL is added only
     * when the request had no token and the response has one. A first request that gets back a
     * token therefore gets a URL, while later pages and single-page results do not.
     */
    public <T extends IssueIdsPart> void populateIssueIdsCommonPart(T issueIdsPart,
                                                                    String jql,
                                                                    String newNextPageToken,
                                                                    String nextPageToken,
                                                                    String restrictedJql,
                                                                    String userId) {
        issueIdsPart.setNextPageToken(newNextPageToken);
        issueIdsPart.setJql(jql == null ? restrictedJql : jql);

        if (nextPageToken == null && newNextPageToken != null) {
            // Reads the JQL just set, so the count uses the fallback query when the response gave
            // none.
            issueIdsPart.setJqlCountUrl(
                    externalDataService.getJqlCountIssues(issueIdsPart.getJql(), userId));
        }
    }
}
