/*
 * An unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.obvoto.atlassian.confluence.server.exception;

public class InvalidUserImpersonationPermissionException extends RuntimeException {

  public InvalidUserImpersonationPermissionException(String message) {
    super(message);
  }

  public InvalidUserImpersonationPermissionException(String message, Throwable cause) {
    super(message, cause);
  }
}
