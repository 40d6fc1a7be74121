/*
 * Adds an expression string and the segment field options to the issue page that IssuesPart
 * carries. Both the codehaus and fasterxml Jackson annotations are present, so either Jackson
 * generation leaves null properties out, and JAXB reads the @XmlElement getters. The setters store
 * references as given and copy or check nothing.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obvoto.atlassian.confluence.common.model.FieldOption;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One page of segment issues: the page of issues, with the expression and the segment fields.
 * segmentFields maps a series field id to its options by value. Null objects are left out.
 */
@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SegmentsIssuesPart extends IssuesPart {
  private String expression;
  /**
   * Null until set, and then left out of the JSON; an empty map is still written, since NON_NULL
   * excludes only null.
   */
  private Map<String, Map<String, FieldOption>> segmentFields;

  @XmlElement
  public String getExpression() {
    return expression;
  }

  public void setExpression(String expression) {
    this.expression = expression;
  }

  @XmlElement
  public Map<String, Map<String, FieldOption>> getSegmentFields() {
    return segmentFields;
  }

  public void setSegmentFields(Map<String, Map<String, FieldOption>> segmentFields) {
    this.segmentFields = segmentFields;
  }
}
