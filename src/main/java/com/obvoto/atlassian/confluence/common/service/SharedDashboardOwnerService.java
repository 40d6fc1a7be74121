/*
 * Returns the owner id of a shared dashboard as a string.
 */
package com.obvoto.atlassian.confluence.common.service;

public interface SharedDashboardOwnerService {
    String getOwnerId();
}
