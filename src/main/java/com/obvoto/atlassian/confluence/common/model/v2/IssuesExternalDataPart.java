/*
 * Holds what every issue answer shares: the JQL that ran, a trace id and an ExternalData block.
 * IssuesPart extends it with paging and rows.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Base of the issue answers: the JQL that was run, the Jira trace id and the external data URLs.
 * Null values are left out of the JSON.
 */
@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class IssuesExternalDataPart {
  private String jql;
  private String atlTraceId;
  /**
   * NON_NULL drops only null, so an ExternalData with nothing set is written as an empty object
   * rather than omitted.
   */
  private ExternalData externalData;

  @XmlElement
  public String getJql() {
    return jql;
  }

  public void setJql(String jql) {
    this.jql = jql;
  }

  @XmlElement
  public String getAtlTraceId() {
    return atlTraceId;
  }

  public void setAtlTraceId(String atlTraceId) {
    this.atlTraceId = atlTraceId;
  }

  @XmlElement
  public ExternalData getExternalData() {
    return externalData;
  }

  public void setExternalData(ExternalData externalData) {
    this.externalData = externalData;
  }
}
