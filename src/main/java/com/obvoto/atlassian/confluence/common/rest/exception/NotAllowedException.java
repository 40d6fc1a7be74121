package com.obvoto.atlassian.confluence.common.rest.exception;

/**
 * An exception to be thrown when trying to access a resource forbidden by some logic.
 */
public class NotAllowedException extends RuntimeException {
}
