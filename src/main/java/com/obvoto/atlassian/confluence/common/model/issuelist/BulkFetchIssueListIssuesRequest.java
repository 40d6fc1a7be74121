/*
 * Extends the shared issue-list request with one extra field, a SignedIssueIds value, bound from
 * JSON while both Jackson versions ignore unknown properties.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class BulkFetchIssueListIssuesRequest extends CommonIssueListRequest {
  private SignedIssueIds issues;

  public SignedIssueIds getIssues() {
    return issues;
  }

  public void setIssues(SignedIssueIds issues) {
    this.issues = issues;
  }
}
