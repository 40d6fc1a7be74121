/*
 * Lists the two HTTP methods a SupportRequest may carry.
 */
package com.obvoto.atlassian.confluence.common.model.support;

/**
 * HTTP method of a support request; JSON maps it by constant name.
 */
public enum Method {
    GET,
    POST
}
