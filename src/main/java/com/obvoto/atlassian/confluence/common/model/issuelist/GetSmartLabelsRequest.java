/*
 * Request body pairing macro parameters with a list of issue ids, bound by JAXB through its
 * @XmlElement getters and by both Jackson versions, which skip unknown properties. It does not
 * extend CommonIssueListRequest, so it carries no filters, ordering or JQL.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class GetSmartLabelsRequest {
  private IssueListParams params;
  private List<Long>      issueIds;

  @XmlElement
  public IssueListParams getParams() {
    return params;
  }

  public void setParams(IssueListParams params) {
    this.params = params;
  }

  @XmlElement
  public List<Long> getIssueIds() {
    return issueIds;
  }

  public void setIssueIds(List<Long> issueIds) {
    this.issueIds = issueIds;
  }
}
