/*
 * Wraps an HTTP response body as a MimeInputStream together with its Content-Type. When that
 * header is missing or blank, it falls back to application/octet-stream.
 */
package com.obvoto.atlassian.confluence.common.utils;

import com.obvoto.atlassian.confluence.common.client.jira.model.MimeInputStream;

import java.io.InputStream;

import javax.ws.rs.core.Response;

public class ResponseUtils {

  private ResponseUtils() {
  }

  public static MimeInputStream processMimeResponse(Response response) {
    String contentType = response.getHeaderString("Content-Type");
    if (org.apache.commons.lang3.StringUtils.isBlank(contentType)) {
      contentType = "application/octet-stream";
    }
    return new MimeInputStream(contentType, response.readEntity(InputStream.class));
  }
}
