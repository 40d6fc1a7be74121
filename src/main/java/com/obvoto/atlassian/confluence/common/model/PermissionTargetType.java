/*
 * Tells whether a permission applies to a user or to a group.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum PermissionTargetType {
	USER,
	GROUP
}
