/*
 * Enumerates support request destinations, of which only one exists.
 */
package com.obvoto.atlassian.confluence.common.model.support;

/**
 * Where a support request goes. CONFLUENCE_ADDON requests are for administrators only.
 */
public enum SupportRequestTarget {
    CONFLUENCE_ADDON
}
