/*
 * Per-request state built for each HTTP request. Identity fields are fixed at construction; the
 * tenant's decrypted connect record, user key, parameters, editor mode, token verification outcome
 * and issued tokens are filled in later through setters as the request filter resolves and
 * verifies the caller. The object is mutable and has no synchronization: the filter creates it,
 * places it in a holder for the rest of the request, and clears the holder when the request ends.
 */
package com.obvoto.microapp.platform.common.context;

import com.obvoto.microapp.platform.common.jwt.JwtVerificationResult;
import com.obvoto.microapp.platform.common.model.AuthToken;
import com.obvoto.microapp.platform.common.model.Connect;
import com.obvoto.microapp.platform.common.model.DecryptedConnect;

import java.util.HashMap;
import java.util.Map;

public class Context<T extends Connect> {

    /**
     * Null until a caller has been verified; getConnect derives the secure record from it.
     */
    private DecryptedConnect<T> connect;
    private String userKey;
    private String username;
    /**
     * Starts as an empty map, and setParameters ignores null, so getParameter never reads a null
     * map; it returns null only for an absent key.
     */
    private Map<String, String[]> parameters = new HashMap<>();
    private boolean isEditor;
    /**
     * Request identity fields are final and set only in the constructor. sessionId is the
     * exception because the filter may assign one after creation when none was supplied.
     */
    private final String requestId;
    private String sessionId;
    private final String windowId;
    private final String requestMethod;
    private final String requestHost;
    private final String requestUri;
    private JwtVerificationResult jwtVerificationResult;
    private AuthToken sessionToken;
    private AuthToken refreshToken;
    private String country;
    /**
     * Epoch milliseconds; the filter stores System.currentTimeMillis() when the request begins,
     * and the value is zero until then.
     */
    private long requestStart;
    private String region;

    public Context(final String requestId, final String sessionId, final String windowId,
                   final String requestMethod, final String requestHost, final String requestUri) {

        this.requestId = requestId;
        this.sessionId = sessionId;
        this.windowId = windowId;
        this.requestMethod = requestMethod;
        this.requestHost = requestHost;
        this.requestUri = requestUri;
    }

    public DecryptedConnect<T> getDecryptedConnect() {
        return connect;
    }

    public void setDecryptedConnect(final DecryptedConnect<T> connect) {
        this.connect = connect;
    }

    /**
     * Returns null instead of throwing when no decrypted connect has been set, for example for an
     * unknown tenant or a caller that failed verification.
     */
    public T getConnect() {
        return connect == null ? null : connect.getSecureConnect();
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Map<String, String[]> getParameters() {
        return parameters;
    }

    /**
     * A null argument keeps the current map instead of clearing it.
     */
    public void setParameters(Map<String, String[]> parameters) {
        if (parameters != null) {
            this.parameters = parameters;
        }
    }

    /**
     * Returns every value sent under that name, or null when the name is absent or was filtered
     * out.
     */
    public String[] getParameter(String parameter) {
        return parameters.get(parameter);
    }

    public boolean isEditor() {
        return isEditor;
    }

    public void setEditor(final boolean editor) {
        isEditor = editor;
    }

    /**
     * Always the opposite of isEditor; there is no third mode.
     */
    public boolean isView() {
        return !isEditor;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getWindowId() {
        return windowId;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getRequestHost() {
        return requestHost;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public JwtVerificationResult getJwtVerificationResult() {
        return jwtVerificationResult;
    }

    public void setJwtVerificationResult(JwtVerificationResult jwtVerificationResult) {
        this.jwtVerificationResult = jwtVerificationResult;
    }

    public AuthToken getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(AuthToken sessionToken) {
        this.sessionToken = sessionToken;
    }

    public AuthToken getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(AuthToken refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getRequestStart() {
        return requestStart;
    }

    public void setRequestStart(long requestStart) {
        this.requestStart = requestStart;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
