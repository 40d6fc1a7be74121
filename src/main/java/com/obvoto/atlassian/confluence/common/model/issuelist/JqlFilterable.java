package com.obvoto.atlassian.confluence.common.model.issuelist;

import java.util.List;

/**
 * Interface for use with filters in JQL.
 */
public interface JqlFilterable {
  /**
   * QuickFilter does not declare this, so its implementation comes from IssueListField.
   */
  String getId();

  /**
   * Returns the filter options.
   * 
   * @return List<QuickFilterOption>
   */
  List<QuickFilterOption> getOptions();

  /**
   * Return the JQL query for the filter.
   * 
   * @return String
   */
  String getQuery();
}
