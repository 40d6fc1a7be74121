/*
 * Lists the three account states: open, closed and archived.
 */
package com.obvoto.atlassian.confluence.common.client.tempo.model.account;

public enum Status {
    OPEN,
    CLOSED,
    ARCHIVED
}
