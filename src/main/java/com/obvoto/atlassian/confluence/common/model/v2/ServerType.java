/*
 * Defines the two deployment kinds, CLOUD and SERVER, as enum constants.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

public enum ServerType {
    CLOUD, SERVER;
}
