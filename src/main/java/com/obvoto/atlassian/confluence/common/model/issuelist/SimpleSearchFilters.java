/*
 * Settings for a simple search: filters joined by an Operation, a sort order and free search text,
 * plus a dashboard item id and a tab index. It is a plain bean bound by JAXB through its
 * @XmlElement getters.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SimpleSearchFilters {
  /**
   * Boxed, like tabIndex, so that an absent id or tab index stays null instead of becoming 0.
   */
  private Long dashboardItemId;
  private Integer tabIndex;
  private List<SimpleSearchFilter> filters;
  private Operation operation;
  /**
   * A second sort order, separate from CommonIssueListRequest.orderBy; nothing here decides which
   * one takes precedence.
   */
  private OrderBy orderBy;
  private String searchString;
  
  @XmlElement
  public Long getDashboardItemId() {
    return dashboardItemId;
  }
  public void setDashboardItemId(Long dashboardItemId) {
    this.dashboardItemId = dashboardItemId;
  }
  @XmlElement
  public Integer getTabIndex() {
    return tabIndex;
  }
  public void setTabIndex(Integer tabIndex) {
    this.tabIndex = tabIndex;
  }
  @XmlElement
  public List<SimpleSearchFilter> getFilters() {
    return filters;
  }
  public void setFilters(List<SimpleSearchFilter> filters) {
    this.filters = filters;
  }
  @XmlElement
  public Operation getOperation() {
    return operation;
  }
  public void setOperation(Operation operation) {
    this.operation = operation;
  }
  @XmlElement
  public OrderBy getOrderBy() {
    return orderBy;
  }
  public void setOrderBy(OrderBy orderBy) {
    this.orderBy = orderBy;
  }
  @XmlElement
  public String getSearchString() {
    return searchString;
  }
  public void setSearchString(String searchString) {
    this.searchString = searchString;
  }
}
