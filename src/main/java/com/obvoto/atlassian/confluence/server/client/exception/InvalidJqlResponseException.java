/*
 * A SAL ResponseException that also keeps the JQL text of the failing request, readable through
 * getJql.
 */
package com.obvoto.atlassian.confluence.server.client.exception;

import com.atlassian.sal.api.net.ResponseException;

public class InvalidJqlResponseException extends ResponseException {

  private String jql;

  public InvalidJqlResponseException(String message, String jql) {
    super(message);
    this.jql = jql;
  }

  public String getJql() {
    return jql;
  }
}
