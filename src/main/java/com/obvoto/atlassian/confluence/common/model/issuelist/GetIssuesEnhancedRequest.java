/*
 * Issue-list request paged by a next-page token rather than the startAt offset used by
 * GetIssuesRequest. Both fields are boxed, so a missing value stays null rather than defaulting to
 * zero.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)

public class GetIssuesEnhancedRequest extends CommonIssueListRequest {
  private String nextPageToken;
  private Integer maxResults;

  public String getNextPageToken() {
    return nextPageToken;
  }

  public void setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
  }

  public Integer getMaxResults() {
    return maxResults;
  }

  public void setMaxResults(Integer maxResults) {
    this.maxResults = maxResults;
  }
}
