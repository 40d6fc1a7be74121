// Stand-in for the host's SAL API: handles the response of Request.execute.
package com.atlassian.sal.api.net;

public interface ResponseHandler<T extends Response> {

    void handle(T response) throws ResponseException;
}
