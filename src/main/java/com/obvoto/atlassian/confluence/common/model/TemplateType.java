/*
 * Marks a template as either global or private.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum TemplateType {
	GLOBAL,
	PRIVATE
}
