/*
 * Sort direction whose JSON and XML form is the lowercase text asc or desc. Jackson writes it
 * through toString and reads it through fromString. JAXB maps it through @XmlEnumValue, and
 * fromValue simply delegates to fromString.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonValue;

@XmlEnum
public enum OrderByType {
  @JsonProperty(value = "asc")
  @com.fasterxml.jackson.annotation.JsonProperty(value = "asc")
  @XmlEnumValue("asc")
  ASC("asc"),
  @JsonProperty(value = "desc")
  @com.fasterxml.jackson.annotation.JsonProperty(value = "desc")
  @XmlEnumValue("desc")
  DESC("desc");

  /**
   * The lowercase wire name, which toString also returns.
   */
  private String name;

  private OrderByType(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  @JsonCreator
  @com.fasterxml.jackson.annotation.JsonCreator
  public static OrderByType fromString(String name) {
    // Matches case-sensitively, so "ASC" or null gives null rather than an exception.
    return Arrays.stream(OrderByType.values()).filter(orderByType -> orderByType.getName().equals(name)).findFirst()
        .orElse(null);
  }

  public static OrderByType fromValue(String value) {
    return fromString(value);
  }

  @Override
  @JsonValue
  @com.fasterxml.jackson.annotation.JsonValue
  public String toString() {
    return this.name;
  }
}
