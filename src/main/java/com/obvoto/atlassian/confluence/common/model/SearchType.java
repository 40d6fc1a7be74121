/*
 * Lists the ways issues can be selected: by projects, structures, JQL, saved filters or simple
 * search.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum SearchType {
	PROJECTS,
	STRUCTURES,
	JQL,
	SAVED_FILTERS,
	SIMPLE_SEARCH
}
