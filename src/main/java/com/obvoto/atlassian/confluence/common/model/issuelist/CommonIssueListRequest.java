/*
 * Collects the request fields shared by the issue-list requests: filters, ordering, JQL,
 * structures and macro parameters. It is a plain bean with no logic. JAXB reads the @XmlElement
 * getters, and both Jackson annotations make JSON binding ignore unknown properties.
 * BulkFetchIssueListIssuesRequest, GetIssuesRequest and GetIssuesEnhancedRequest extend it with
 * their own fields.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import com.obvoto.atlassian.confluence.common.model.JsmFilter;
import com.obvoto.atlassian.confluence.common.model.Structures;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class CommonIssueListRequest {
  private JsmFilter jsmFilter;
  /**
   * Separate from the quickFilters that IssueListParams in params also carries; this class does
   * not merge the two.
   */
  private QuickFilters quickFilters;
  private SimpleSearchFilters simpleSearchFilters;
  private OrderBy orderBy;
  /**
   * Stored without validation or trimming.
   */
  private String jql;
  private Structures structures;
  private IssueListParams params;

  @XmlElement
  public JsmFilter getJsmFilter() {
    return jsmFilter;
  }

  public void setJsmFilter(JsmFilter jsmFilter) {
    this.jsmFilter = jsmFilter;
  }

  @XmlElement
  public QuickFilters getQuickFilters() {
    return quickFilters;
  }

  public void setQuickFilters(QuickFilters quickFilters) {
    this.quickFilters = quickFilters;
  }

  @XmlElement
  public SimpleSearchFilters getSimpleSearchFilters() {
    return simpleSearchFilters;
  }

  public void setSimpleSearchFilters(SimpleSearchFilters simpleSearchFilters) {
    this.simpleSearchFilters = simpleSearchFilters;
  }

  @XmlElement
  public OrderBy getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(OrderBy orderBy) {
    this.orderBy = orderBy;
  }

  @XmlElement
  public String getJql() {
    return jql;
  }

  public void setJql(String jql) {
    this.jql = jql;
  }

  @XmlElement
  public IssueListParams getParams() {
    return params;
  }

  public void setParams(IssueListParams params) {
    this.params = params;
  }

  @XmlElement
  public Structures getStructures() {
    return structures;
  }

  public void setStructures(Structures structures) {
    this.structures = structures;
  }
}
