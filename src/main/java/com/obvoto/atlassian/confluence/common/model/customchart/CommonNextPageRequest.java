/*
 * Request body that adds a page token and an optional page size to the fields of
 * CommonCustomChartRequest.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Both the Codehaus (Jackson 1) and FasterXML (Jackson 2) annotations are present, so unknown JSON
 * properties are ignored whichever Jackson version binds the request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class CommonNextPageRequest extends CommonCustomChartRequest {
  private String nextPageToken;
  /**
   * Boxed Integer, so an omitted value stays null instead of becoming 0.
   */
  private Integer maxResults;

  public String getNextPageToken() {
    return nextPageToken;
  }

  public void setNextPageToken(String nextPageToken) {
    this.nextPageToken = nextPageToken;
  }

  public Integer getMaxResults() {
    return maxResults;
  }

  public void setMaxResults(Integer maxResults) {
    this.maxResults = maxResults;
  }
}
