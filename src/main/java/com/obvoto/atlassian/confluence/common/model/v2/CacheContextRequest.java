/*
 * Carries the client's delta cache context into a request, as GetSegmentsIssuesRequest does with
 * its cacheContext field.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Delta cache context sent by the client. sourceDate is null when the client sends none.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class CacheContextRequest {
  /**
   * Boxed, so an absent value reads as null rather than 0.
   */
  private Long sourceDate;

  @XmlElement
  public Long getSourceDate() {
    return sourceDate;
  }

  public void setSourceDate(Long sourceDate) {
    this.sourceDate = sourceDate;
  }
}
