/*
 * Lists CONFLUENCE, JIRA and an UNKNOWN value as product kinds.
 */
package com.obvoto.microapp.platform.common.model;

public enum AtlassianProduct
{
    CONFLUENCE, JIRA, UNKNOWN
}
