/*
 * Issue-list request paged by offset, with startAt and maxResults as primitive ints.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)

public class GetIssuesRequest extends CommonIssueListRequest {
  /**
   * These defaults apply when the input omits them: the first page starts at 0 and holds up to
   * 1000 issues. No bound is enforced on values passed to the setters.
   */
  private int startAt = 0;
  private int maxResults = 1000;

  @XmlElement
  public int getStartAt() {
    return startAt;
  }

  public void setStartAt(int startAt) {
    this.startAt = startAt;
  }

  @XmlElement
  public int getMaxResults() {
    return maxResults;
  }

  public void setMaxResults(int maxResults) {
    this.maxResults = maxResults;
  }
}
