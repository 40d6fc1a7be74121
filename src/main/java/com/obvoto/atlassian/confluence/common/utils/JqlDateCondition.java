/*
 * JqlUtils.getClauseUsingDateFunctions writes " >= " for FROM and " <= " for any other value, null
 * included.
 */
package com.obvoto.atlassian.confluence.common.utils;

/**
 * Which end of a date range a JQL clause bounds: FROM is the lower bound (>=), TO the upper (<=).
 */
public enum JqlDateCondition {
  FROM,
  TO
}
