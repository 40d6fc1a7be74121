/*
 * The host stand-in's application link: one request to the linked application, sent for real with
 * HttpURLConnection when executed. The whole response body is read before the handler runs, so a
 * handler may keep the body stream after execute returns. Every status goes to the handler; a
 * socket timeout becomes ResponseTimeoutException, any other I/O failure ResponseException.
 */
package standin.host.applinks;

import com.atlassian.applinks.api.ApplicationLinkRequest;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;
import com.atlassian.sal.api.net.ResponseHandler;
import com.atlassian.sal.api.net.ResponseTimeoutException;
import com.atlassian.sal.api.net.ReturningResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sends only the headers set on it, over plain HttpURLConnection, with fixed 60-second connect and
 * read timeouts. A request from a real application link's authenticated request factory is instead
 * signed by the link's authentication provider. This stub adds no authentication of its own.
 */
public class StandInApplicationLinkRequest implements ApplicationLinkRequest {

    /** Connect and read timeout, as the plug-in's own unauthenticated Jira client uses. */
    private static final int TIMEOUT_MILLIS = 60000;

    private final Request.MethodType methodType;

    private final String url;

    private final Map<String, String> headers = new LinkedHashMap<>();

    private String entity;

    public StandInApplicationLinkRequest(Request.MethodType methodType, String url) {
        this.methodType = methodType;
        this.url = url;
    }

    @Override
    public ApplicationLinkRequest setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** The entity is sent as its string form (the plug-in passes JSON text). */
    @Override
    public ApplicationLinkRequest setEntity(Object entity) {
        this.entity = String.valueOf(entity);
        return this;
    }

    @Override
    public void execute(ResponseHandler<? super Response> handler) throws ResponseException {
        handler.handle(send());
    }

    @Override
    public <R> R executeAndReturn(ReturningResponseHandler<? super Response, R> handler) throws ResponseException {
        return handler.handle(send());
    }

    private Response send() throws ResponseException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(methodType.name());
            headers.forEach(connection::setRequestProperty);
            if (entity != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(entity.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body;
            if (in == null) {
                body = new byte[0];
            } else {
                try (InputStream stream = in) {
                    body = stream.readAllBytes();
                }
            }
            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            connection.getHeaderFields().forEach((name, values) -> {
                if (name != null && !values.isEmpty()) {
                    responseHeaders.put(name, values.get(0));
                }
            });
            return new StandInResponse(status, responseHeaders, body);
        } catch (SocketTimeoutException e) {
            throw new ResponseTimeoutException(methodType + " " + url + " timed out", e);
        } catch (IOException e) {
            throw new ResponseException(methodType + " " + url + " failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A received response; headers are looked up without regard to case. */
    private static class StandInResponse implements Response {

        private final int statusCode;

        private final Map<String, String> headers;

        private final byte[] body;

        StandInResponse(int statusCode, Map<String, String> headers, byte[] body) {
            this.statusCode = statusCode;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public boolean isSuccessful() {
            return statusCode >= 200 && statusCode < 300;
        }

        @Override
        public String getHeader(String name) {
            return headers.get(name);
        }

        @Override
        public String getResponseBodyAsString() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public InputStream getResponseBodyAsStream() {
            return new ByteArrayInputStream(body);
        }

        @Override
        public int getStatusCode() {
            return statusCode;
        }
    }
}
