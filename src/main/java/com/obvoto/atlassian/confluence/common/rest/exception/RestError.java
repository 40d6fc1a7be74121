/*
 * Holds the JSON error body returned by the exception mappers: status code, error type, message,
 * an optional trace id and an optional error code. Its constructors chain down to the
 * five-argument one, each filling the next missing value with a default.
 */
package com.obvoto.atlassian.confluence.common.rest.exception;

import javax.annotation.Nullable;
import javax.ws.rs.core.Response;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Unknown properties are skipped when reading JSON, so payloads with extra fields still
 * deserialize.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestError {

    @JsonProperty
    private final Integer statusCode;

    @JsonProperty
    private final ErrorType type;

    @JsonProperty
    private final String message;

    @JsonProperty
    private final String atlTraceId;

    @JsonProperty
    private final String errorCode;

    /**
     * Gives Jackson a no-argument way to create instances when reading JSON; every field starts
     * null except statusCode, which starts at 0.
     */
    @JsonCreator
    private RestError() {
        this.statusCode = 0;
        this.message = null;
        this.type = null;
        this.atlTraceId = null;
        this.errorCode = null;
    }

    public RestError(final Response.StatusType statusType, final String message) {
        this(statusType.getStatusCode(), message);
    }

    /**
     * Defaults the type to UNKNOWN. For example, new RestError(404, "gone") gives statusCode 404,
     * type UNKNOWN, and a null trace id and error code.
     */
    public RestError(final int status, final String message) {
        this(ErrorType.UNKNOWN, message, status);
    }

    /**
     * Defaults the status to 500.
     */
    public RestError(final ErrorType type, final String message) {
        this(type, message, 500); // HttpStatus.SC_INTERNAL_SERVER_ERROR
    }

    public RestError(final ErrorType type, final String message, final Integer status) {
        this(type, message, status, null);
    }

    public RestError(final ErrorType type, final String message, final Integer status, final String atlassianTraceId) {
        this(type, message, status, atlassianTraceId, null);
    }

    public RestError(final ErrorType type, final String message, final Integer status, final String atlassianTraceId, @Nullable final ErrorCode errorCode) {
        this.type = type;
        this.message = message;
        this.statusCode = status;
        this.atlTraceId = atlassianTraceId;
        // Only the enum's string code is stored, so the JSON shows, for example, "CC_TOKEN_0001"
        // rather than the constant name INVALID_REFRESH_TOKEN.
        this.errorCode = errorCode != null ? errorCode.value : null;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ErrorType getType() {
        return type;
    }

    public String getAtlTraceId() {
        return atlTraceId;
    }
    
    public String getErrorCode() { return errorCode; }

    public enum ErrorType {
        JIRA, TEMPO, TIMEOUT, SCOPE, TOKEN, UNKNOWN, OLD_UI_VERSION
    }
    
    public enum ErrorCode {
        TEMPO_DATA_SOURCE_NOT_AVAILABLE("CC_TMP_0001"),
        INVALID_REFRESH_TOKEN("CC_TOKEN_0001"),
        REFRESH_TOKEN_MISSING("CC_TOKEN_0002");
        
        private final String value;
        
        ErrorCode(String value) {
            this.value = value;
        }
    }
}
