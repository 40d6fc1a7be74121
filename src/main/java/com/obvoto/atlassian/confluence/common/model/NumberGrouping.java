/*
 * Enumerates the number grouping styles, including one for no grouping.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum NumberGrouping {
	NO_GROUPING,
	COMMA_GROUPING,
	SWISS_DE_GROUPING,
	SWISS_EN_GROUPING,
	ITALIAN_GROUPING
}
