/*
 * Collects the URLs the client calls afterwards to fetch Tempo worklogs, Tempo accounts and
 * Insight objects that the issue search answer does not include. The Jackson 1 and Jackson 2
 * inclusion annotations both drop null properties. A client therefore sees only the kinds of data
 * that were set and must treat a missing property as nothing to fetch.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Signed URLs the client calls for data that is not in the search answer. URLs that were not set
 * are left out of the JSON.
 */
@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ExternalData {
  /**
   * A list, so one answer can hold several worklog URLs. An empty list is still written, because
   * only null is dropped.
   */
  private List<String> tempoWorklogsUrls;
  private List<String> tempoWorklogsExtendedUrls;
  private String tempoAccountsUrl;
  /**
   * Keyed by Insight workspace id.
   */
  private Map<String, String> insightObjectsWorkspaceUrls;

  @XmlElement
  public List<String> getTempoWorklogsUrls() {
    return tempoWorklogsUrls;
  }

  public void setTempoWorklogsUrls(List<String> tempoWorklogsUrls) {
    this.tempoWorklogsUrls = tempoWorklogsUrls;
  }

  @XmlElement
  public List<String> getTempoWorklogsExtendedUrls() {
    return tempoWorklogsExtendedUrls;
  }

  public void setTempoWorklogsExtendedUrls(List<String> tempoWorklogsExtendedUrls) {
    this.tempoWorklogsExtendedUrls = tempoWorklogsExtendedUrls;
  }

  @XmlElement
  public String getTempoAccountsUrl() {
    return tempoAccountsUrl;
  }

  public void setTempoAccountsUrl(String tempoAccountsUrl) {
    this.tempoAccountsUrl = tempoAccountsUrl;
  }

  @XmlElement
  public Map<String, String> getInsightObjectsWorkspaceUrls() {
    return insightObjectsWorkspaceUrls;
  }

  public void setInsightObjectsWorkspaceUrls(Map<String, String> insightObjectsWorkspaceUrls) {
    this.insightObjectsWorkspaceUrls = insightObjectsWorkspaceUrls;
  }
}
