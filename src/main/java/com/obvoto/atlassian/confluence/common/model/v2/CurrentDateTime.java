/*
 * Carries the client's clock reading together with its ZoneInfo, so code that reads it can work
 * out dates in the client's zone.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The client's current time. now is epoch milliseconds; it and zoneInfo may be null.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentDateTime {
  /**
   * Boxed, so an absent value is null rather than 0; 0 would be the Unix epoch instant.
   */
  private Long now;
  private ZoneInfo zoneInfo;

  @XmlElement
  public Long getNow() {
    return now;
  }

  public void setNow(Long now) {
    this.now = now;
  }

  @XmlElement
  public ZoneInfo getZoneInfo() {
    return zoneInfo;
  }

  public void setZoneInfo(ZoneInfo zoneInfo) {
    this.zoneInfo = zoneInfo;
  }
}
