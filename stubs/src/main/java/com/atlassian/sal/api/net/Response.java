// Stand-in for the host's SAL API: the answer to an outgoing HTTP request.
package com.atlassian.sal.api.net;

import java.io.InputStream;

public interface Response {

    boolean isSuccessful();

    String getHeader(String name);

    String getResponseBodyAsString() throws ResponseException;

    InputStream getResponseBodyAsStream() throws ResponseException;

    int getStatusCode();
}
