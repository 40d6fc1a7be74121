/*
 * Lists the permission kinds in three groups: impersonation and portal access, templates, and
 * shared dashboards.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum PermissionType {
	USER_IMPERSONATION,
	IMPERSONATE_OTHER_USERS,
	JSM_PORTAL_USERS,

	TEMPLATE_VIEW,
	TEMPLATE_ADMINISTER,

	SHARED_DASHBOARD_ANYONE,
	SHARED_DASHBOARD_ANYONE_WITH_ACCESS_CODE
}
