/*
 * Groups the IssueWithId rows that fall into one segment under the FieldOption naming it.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.obvoto.atlassian.confluence.common.model.FieldOption;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One date segment: its option and the issues in it. issues starts as an empty list, so callers
 * can add to it straight away.
 */
@XmlRootElement
public class ChartSegment {
  private FieldOption fieldOption;
  /**
   * Final with no setter, so the list is filled by adding through getIssues, which returns this
   * same list rather than a copy.
   */
  private final List<IssueWithId> issues = new ArrayList<>();

  @XmlElement
  public FieldOption getFieldOption() {
    return fieldOption;
  }

  public void setFieldOption(FieldOption fieldOption) {
    this.fieldOption = fieldOption;
  }

  @XmlElement
  public List<IssueWithId> getIssues() {
    return issues;
  }
}
