/*
 * Request bean carrying a JQL string, the list of fields to fetch, and paging bounds. It can be
 * bound by JAXB or by either Jackson version, and both Jackson versions ignore unknown properties.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.obvoto.atlassian.confluence.common.model.SegmentField;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class GetIssuesRequest {
  private String jql;
  /**
   * Stays null when the request has no fields; no default list is created.
   */
  private List<SegmentField> fields;
  /**
   * These defaults apply when the body omits the value: paging starts at 0 with up to 1,000
   * results. An explicit value in the body replaces the default through the setter.
   */
  private int startAt = 0;
  private int maxResults = 1_000;

  @XmlElement
  public String getJql() {
    return jql;
  }

  public void setJql(String jql) {
    this.jql = jql;
  }

  @XmlElement
  public List<SegmentField> getFields() {
    return fields;
  }

  public void setFields(List<SegmentField> fields) {
    this.fields = fields;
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
}
