/*
 * Request bean for the client's zone, filled by Jackson through the setters. Both Jackson
 * generations are told to ignore unknown properties, so extra fields from the client do not fail
 * parsing. offset is a boxed Integer, so a missing offset stays null rather than reading as 0.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The client's zone. offset is in minutes from UTC and timeZone a zone id such as
 * "Europe/Warsaw"; either may be null.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class ZoneInfo {
  private Integer offset;
  private String timeZone;

  @XmlElement
  public Integer getOffset() {
    return offset;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  @XmlElement
  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }
}
