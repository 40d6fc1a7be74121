/*
 * Groups quick filters with one Operation, AND or OR, that states how they are combined. It is a
 * plain bean bound by JAXB and by both Jackson versions, which skip unknown properties. It appears
 * in both CommonIssueListRequest and IssueListParams.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class QuickFilters
{
  private List<QuickFilter> filters;
  private Operation operation;

  public QuickFilters() {
  }

  @XmlElement
  public List<QuickFilter> getFilters() {
    return filters;
  }
  public void setFilters(List<QuickFilter> filters) {
    this.filters = filters;
  }
  @XmlElement
  public Operation getOperation() {
    return operation;
  }
  public void setOperation(Operation operation) {
    this.operation = operation;
  }
}
