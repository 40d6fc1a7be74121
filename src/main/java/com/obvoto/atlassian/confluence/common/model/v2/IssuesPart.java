/*
 * Describes one page of issues. startAt, maxResults and totalIssues place the page within the
 * whole result, issues holds its rows and requestedFields names the fields that were asked for. It
 * inherits the JQL, trace id and external data from IssuesExternalDataPart.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One page of issues. The int counters read 0 until set and are always written; null objects are
 * left out.
 */
@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class IssuesPart extends IssuesExternalDataPart {
  /**
   * When null, the whole property is dropped from the JSON.
   */
  private CacheContextResponse cacheContext;
  /**
   * Primitive ints, so NON_NULL never drops them. For startAt 50, maxResults 50 and totalIssues
   * 120, the page covers issues 51 to 100 and a further page remains.
   */
  private int startAt;
  private int maxResults;
  private int totalIssues;
  private List<IssueWithId> issues;
  private Collection<String> requestedFields;

  @XmlElement
  public CacheContextResponse getCacheContext() {
    return cacheContext;
  }

  public void setCacheContext(CacheContextResponse cacheContext) {
    this.cacheContext = cacheContext;
  }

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

  @XmlElement
  public int getTotalIssues() {
    return totalIssues;
  }

  public void setTotalIssues(int totalIssues) {
    this.totalIssues = totalIssues;
  }

  @XmlElement
  public List<IssueWithId> getIssues() {
    return issues;
  }

  public void setIssues(List<IssueWithId> issues) {
    this.issues = issues;
  }

  @XmlElement
  public Collection<String> getRequestedFields() {
    return requestedFields;
  }

  public void setRequestedFields(Collection<String> requestedFields) {
    this.requestedFields = requestedFields;
  }
}
