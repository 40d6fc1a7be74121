/*
 * Gives the sort key of the issue list as a field id plus an OrderByType direction. Either mapper
 * ignores unknown properties.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Ordering of the issue list: a Jira field id and a direction. Both stay null until set.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class OrderBy {
  private String id;
  /**
   * Held as an enum, so a direction name the enum does not declare fails to bind rather than being
   * ignored.
   */
  private OrderByType type;

  @XmlElement
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @XmlElement
  public OrderByType getType() {
    return type;
  }

  public void setType(OrderByType type) {
    this.type = type;
  }
}
