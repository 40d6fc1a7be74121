/*
 * Delete modes: cascading, or removing only the category.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum DeleteType {
    CASCADE,
    CATEGORY_ONLY
}
