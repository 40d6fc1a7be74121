/*
 * Joins filters with AND or OR; used by QuickFilters and SimpleSearchFilters.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

public enum Operation {
  AND,
  OR
}
