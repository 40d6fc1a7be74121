// Stand-in for the host's SAL API: an outgoing HTTP request.
package com.atlassian.sal.api.net;

public interface Request<T extends Request<?, ?>, RESP extends Response> {

    enum MethodType {
        GET, POST
    }

    T setHeader(String name, String value);

    T setEntity(Object entity);

    void execute(ResponseHandler<? super RESP> handler) throws ResponseException;

    <R> R executeAndReturn(ReturningResponseHandler<? super RESP, R> handler) throws ResponseException;
}
