/*
 * Extends IssueIdsPart with a list of IssueWithId and a two-level map of FieldOption values keyed
 * first and then second by strings.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obvoto.atlassian.confluence.common.model.FieldOption;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement
public class ParentsIssueIdsPart extends IssueIdsPart {
  /**
   * Both annotations leave segmentFields out of JSON output when it is null, under Jackson 1 and
   * Jackson 2 serializers. The issues field carries no such annotation.
   */
  @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private Map<String, Map<String, FieldOption>> segmentFields;
  private List<IssueWithId> issues;

  @XmlElement
  public Map<String, Map<String, FieldOption>> getSegmentFields() {
    return segmentFields;
  }

  public void setSegmentFields(Map<String, Map<String, FieldOption>> segmentFields) {
    this.segmentFields = segmentFields;
  }

  @XmlElement
  public List<IssueWithId> getIssues() {
    return issues;
  }

  public void setIssues(List<IssueWithId> issues) {
    this.issues = issues;
  }
}
