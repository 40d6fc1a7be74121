package com.obvoto.atlassian.confluence.common.rest.annotation;

/**
 * Reordering constants changes their ordinal() and compareTo results.
 */
public enum Role {
	VIEW, EDITOR, ADMIN,
	// Roles for apps
	CUSTOM_CHARTS,
	SHARED_DASHBOARD, SHARED_DASHBOARD_EDITOR, SHARED_DASHBOARD_VIEWER,
	SIMPLE_SEARCH,
	ISSUE_LIST,
	// For public shared dashboard, where no user
	PUBLIC_SHARED_DASHBOARD
}
