// Stand-in for the host's SAL API: turns the response of Request.executeAndReturn into a result.
package com.atlassian.sal.api.net;

public interface ReturningResponseHandler<T extends Response, R> {

    R handle(T response) throws ResponseException;
}
