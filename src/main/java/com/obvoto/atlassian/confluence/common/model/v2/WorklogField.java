/*
 * A Field whose constructor fixes its id to "worklog", with a list of aggregations added; the list
 * stays null until setAggregations is called and is stored as given.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.obvoto.atlassian.confluence.common.model.customchart.Aggregation;

import java.util.List;

/**
 * The worklog pseudo-field. It carries every worklog-related aggregation instead of a single one.
 */
public class WorklogField extends Field {
  private List<Aggregation> aggregations;

  /** Its id is the Jira field id "worklog", which callers look the field up by. */
  public WorklogField() {
    setId("worklog");
  }

  public List<Aggregation> getAggregations() {
    return aggregations;
  }

  public void setAggregations(List<Aggregation> aggregations) {
    this.aggregations = aggregations;
  }
}
