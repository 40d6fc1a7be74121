/*
 * Two deployment kinds: CLOUD and SERVER.
 */
package com.obvoto.microapp.platform.common.model;

public enum ServerType
{
    CLOUD, SERVER
}
