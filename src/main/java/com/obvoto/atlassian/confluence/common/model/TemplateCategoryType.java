/*
 * Separates template categories into global and private ones.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum TemplateCategoryType {
	GLOBAL,
	PRIVATE
}
