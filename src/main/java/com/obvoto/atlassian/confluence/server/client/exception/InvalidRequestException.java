/*
 * A SAL ResponseException that carries only a message and adds no fields.
 */
package com.obvoto.atlassian.confluence.server.client.exception;

import com.atlassian.sal.api.net.ResponseException;

public class InvalidRequestException extends ResponseException {

  public InvalidRequestException(String message) {
    super(message);
  }

}
