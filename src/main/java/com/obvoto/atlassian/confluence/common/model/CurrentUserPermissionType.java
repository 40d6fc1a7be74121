/*
 * Two permission targets: templates and shared dashboards.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum CurrentUserPermissionType {
    TEMPLATE,
    SHARED_DASHBOARD
}
