/*
 * Lists who a shared dashboard may be opened by: anyone, anyone with an access code, JSM portal
 * users or Jira dashboard users.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum SharedDashboardPermissionType {
	ANYONE,
	ANYONE_WITH_ACCESS_CODE,
	JSM_PORTAL_USER,
	JIRA_DASHBOARD_USER
}
