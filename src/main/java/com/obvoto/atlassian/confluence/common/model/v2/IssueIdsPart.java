/*
 * Extends SegmentsIssuesPart with a page of signed id chunks, the token for the next page and a
 * URL for counting the JQL's issues. Under NON_NULL inclusion, the last page writes no
 * nextPageToken and later pages write no jqlCountUrl, so clients test whether each property is
 * present.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obvoto.atlassian.confluence.common.model.signed.SignedIssueIds;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One page of issue ids, signed in chunks. nextPageToken is null on the last page, and
 * jqlCountUrl is set only on a first page that has more pages after it.
 */
@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class IssueIdsPart extends SegmentsIssuesPart {
  /**
   * Each SignedIssueIds carries its own signature, so a single chunk can be sent back on its own.
   */
  private List<SignedIssueIds> issueIds;
  private String nextPageToken;
  private String jqlCountUrl;

  @XmlElement
  public List<SignedIssueIds> getIssueIds() {
    return issueIds;
  }

  public void setIssueIds(List<SignedIssueIds> issueIds) {
    this.issueIds = issueIds;
  }

  @XmlElement
  public String getNextPageToken() {
    return nextPageToken;
  }

  public void setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
  }

  @XmlElement
  public String getJqlCountUrl() {
    return jqlCountUrl;
  }

  public void setJqlCountUrl(String jqlCountUrl) {
    this.jqlCountUrl = jqlCountUrl;
  }
}
