/*
 * Sends REST calls to the primary linked Jira server on behalf of a user and turns each reply into
 * a typed result or a Jira client exception. The entry points `makeRequest` and `makeAsyncRequest`
 * pick a route: a non-blank `userId` goes to the authenticated path, no user id and no logged-in
 * user goes to `nonAuthenticatedRequestService`, and otherwise the current user's key is used. The
 * authenticated path builds the URI, maps the user key to a username and gets a request from
 * `createApplicationLinkRequest`, which impersonates that user and tags the URI with
 * `xoauth_requestor_id`. Replies are mapped by status code: the synchronous path throws, while the
 * asynchronous path completes its future exceptionally.
 */
package com.obvoto.atlassian.confluence.server.client;

import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkRequest;
import com.atlassian.applinks.api.ApplicationLinkRequestFactory;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.applinks.api.CredentialsRequiredException;
import com.atlassian.applinks.api.application.jira.JiraApplicationType;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.Response;
import com.atlassian.sal.api.net.ResponseException;
import com.atlassian.sal.api.net.ResponseHandler;
import com.atlassian.sal.api.net.ResponseStatusException;
import com.atlassian.sal.api.net.ResponseTimeoutException;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.sal.api.user.UserProfile;
import com.atlassian.user.UserManager;
import com.google.gson.JsonObject;
import com.obvoto.atlassian.common.server.client.AbstractRequest;
import com.obvoto.atlassian.common.server.client.TypeReference;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.client.jira.ClientUtils;
import com.obvoto.atlassian.confluence.common.client.jira.model.MimeInputStream;
import com.obvoto.atlassian.confluence.common.exception.InvalidJqlException;
import com.obvoto.atlassian.confluence.common.exception.JiraClientException;
import com.obvoto.atlassian.confluence.common.exception.JiraClientHttpException;
import com.obvoto.atlassian.confluence.common.exception.JiraClientResponseException;
import com.obvoto.atlassian.confluence.common.exception.TimeoutException;
import com.obvoto.atlassian.confluence.server.client.exception.InvalidJqlResponseException;
import com.obvoto.atlassian.confluence.server.client.exception.InvalidRequestException;
import com.obvoto.atlassian.confluence.server.client.exception.RateLimitExceededResponseException;
import com.obvoto.atlassian.confluence.server.service.NonAuthenticatedRequestService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractServerClient extends AbstractRequest {

    private static final Logger LOGGER = LoggerFactory.getLogger(TempoServerClient.class);

    /**
     * Query parameter name that carries the username on every request whose resolved username is
     * non-blank.
     */
    private static final String XOAUTH_REQUESTOR_ID = "xoauth_requestor_id";

    /**
     * Source of the primary Jira application link that every authenticated request goes through.
     */
    protected final ApplicationLinkService applicationLinkService;

    private final ClientUtils clientUtils;

    protected final NonAuthenticatedRequestService nonAuthenticatedRequestService;

    /**
     * Looks up the `ConfluenceUser` by username, so that an anonymous thread can act as the
     * resolved user while the request factory is built.
     */
    final UserManager userManager;

    /**
     * Maps a user key to a profile, whose username then replaces the thread-local username.
     */
    final com.atlassian.sal.api.user.UserManager userSalManager;


    public AbstractServerClient(ApplicationLinkService applicationLinkService, ClientUtils clientUtils,
                                JsonMapperService jsonMapperService,
                                NonAuthenticatedRequestService nonAuthenticatedRequestService,
                                UserManager userManager, com.atlassian.sal.api.user.UserManager userSalManager) {
        super(jsonMapperService);
        this.applicationLinkService = applicationLinkService;
        this.clientUtils = clientUtils;
        this.nonAuthenticatedRequestService = nonAuthenticatedRequestService;
        this.userManager = userManager;
        this.userSalManager = userSalManager;
    }


    <T> T makeRequest(final String method, final String uri, final MultivaluedMap<String, String> queryParams,
                      final JsonObject entity, final TypeReference<T> typeReference, final String userId) throws JiraClientException {

        // An explicit user id wins even when someone is logged in. The current user's key is used
        // only when no id is given.
        if (StringUtils.isNotBlank(userId)) {
            return makeAuthenticatedRequest(method, uri, queryParams, entity, typeReference, userId);
        }
        else if (StringUtils.isBlank(AuthenticatedUserThreadLocal.getUsername())) {
            return nonAuthenticatedRequestService.makeRequest(method, uri, queryParams, entity, typeReference);
        }

        // Reached only when a user is logged in, so `AuthenticatedUserThreadLocal.get()` has a
        // user whose key can be passed on.
        return makeAuthenticatedRequest(method, uri, queryParams, entity, typeReference,  AuthenticatedUserThreadLocal.get().getKey().getStringValue());
    }

    private <T> T makeAuthenticatedRequest(final String method, final String uri, final MultivaluedMap<String, String> queryParams,
                                           final JsonObject entity, final TypeReference<T> typeReference, final String userId) throws JiraClientException {

        final javax.ws.rs.core.UriBuilder uriBuilder = UriBuilder.fromPath(uri);

        // Only the first value of each parameter is kept, and an empty value list gives an empty
        // string. For example, `{fields: [summary, status], jql: []}` becomes
        // `?fields=summary&jql=`.
        queryParams.entrySet().stream().forEach(entry -> uriBuilder.queryParam(entry.getKey(), CollectionUtils.isNotEmpty(entry.getValue()) ? entry.getValue().get(0) : ""));

        try {

            // The fallback username is the logged-in user's, and it may be null on an anonymous
            // thread. It is replaced only when the key resolves to a profile.
            String username = AuthenticatedUserThreadLocal.getUsername();

            if(StringUtils.isNotBlank(userId)) {
                UserKey userKey= new UserKey(userId);
                com.atlassian.sal.api.user.UserProfile profile  = userSalManager.getUserProfile(userKey);
                if(profile != null) {
                    username= profile.getUsername();
                }
            }


            // `valueOf` needs an exact SAL method name such as `GET` or `POST`. Any other string
            // throws `IllegalArgumentException`, which none of the catches below handle.
            final ApplicationLinkRequest request = createApplicationLinkRequest(Request.MethodType.valueOf(method), uriBuilder.build(), username);

            if (request == null) {
                // A missing URI, a missing Jira link or a failed impersonation all end here as a
                // null result instead of an exception.
                return null;
            }

            request.setHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);

            if (entity != null){
                request.setEntity(entity.toString());
            }

            return (T) request.executeAndReturn(response -> {

                if (response.isSuccessful()) {
                    final String contentType = response.getHeader("Content-Type");

                    // A JSON content type is matched by prefix, so
                    // `application/json;charset=UTF-8` is deserialized into `T`. Any other type,
                    // such as `text/plain`, returns the raw body string, which the caller receives
                    // unchecked as `T`.
                    return contentType != null && contentType.startsWith("application/json") ? deserializeResponse(response.getResponseBodyAsString(), typeReference) : response
                            .getResponseBodyAsString();
                }

                else if (response.getStatusCode() == 400) {
                    // A 400 body is read as the Jira error model, and only its first error message
                    // is used.
                    final com.obvoto.atlassian.confluence.common.client.jira.model.Error error = deserializeResponse(response.getResponseBodyAsString(),
                            new TypeReference<com.obvoto.atlassian.confluence.common.client.jira.model.Error>() { });
                    final String errorMessage = error.getErrorMessages().stream().findFirst().orElse(null);

                    if (errorMessage != null) {
                        throw new InvalidRequestException(errorMessage);
                    }
                    // A 400 with no error messages becomes a status exception, which the catch
                    // below turns into `JiraClientHttpException` carrying status 400.
                    throw new ResponseStatusException("An error occurred when retrieving data", response);
                }
                else if (response.getStatusCode() == 429) {
                    // The retry interval comes from `retry-after` when that header is present and
                    // otherwise from `X-RateLimiting-Interval-Seconds`. The limit and remaining
                    // counts come from their own headers.
                    throw new RateLimitExceededResponseException(
                            clientUtils.parseInteger(Optional.ofNullable(response.getHeader("retry-after")).orElse(response.getHeader("X-RateLimiting-Interval-Seconds"))),
                            clientUtils.parseInteger(response.getHeader("X-RateLimit-Limit")),
                            clientUtils.parseInteger(response.getHeader("X-RateLimit-Remaining")));
                }


                // Any other status, such as 401, 403 or 500, yields a null result rather than an
                // error.
                return null;
            });
        }
        catch (InvalidJqlResponseException e) {
            throw new InvalidJqlException(e.getMessage(), e.getJql());
        }
        catch (InvalidRequestException e) {
            throw new JiraClientResponseException(e.getMessage());
        }
        catch (RateLimitExceededResponseException e) {
            clientUtils.throwRateLimitException(e.getRetryAfter(), null, e.getLimit(), null);
        }
        catch (ResponseTimeoutException e) {
            throw new TimeoutException("Jira Connection Timeout Exceeded", e);
        }
        catch (ResponseStatusException e) {
            throw new JiraClientHttpException(e.getResponse().getStatusCode(), "An error occurred when retrieving data", e);
        }
        catch (ResponseException e) {
            if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                throw new TimeoutException("Jira Connection Timeout Exceeded", e);
            }
            throw new JiraClientResponseException("An error occurred when retrieving data", e);
        }
        catch (CredentialsRequiredException e) {
            // Thrown when the application link wants credentials that this user has not yet
            // supplied.
            throw new JiraClientException("Jira Application Link not configured correctly", e);
        }
        // Reached only when the rate-limit catch returns normally instead of throwing.
        return null;
    }

    <T> CompletableFuture<T> makeAsyncRequest(final String method, final String uri, final MultivaluedMap<String, String> queryParams,
                                              final JsonObject entity, final TypeReference<T> typeReference, final String userId) throws JiraClientException {
        // Same as the full overload with no JQL, so a 400 error message is reported as an HTTP
        // error instead of a JQL error.
        return makeAsyncRequest(method, uri, queryParams, entity, typeReference, userId, null);
    }

    <T> CompletableFuture<T> makeAsyncRequest(final String method, final String uri, final MultivaluedMap<String, String> queryParams,
                                              final JsonObject entity, final TypeReference<T> typeReference, final String userId, final String jql) throws JiraClientException {
        if (StringUtils.isNotBlank(userId)) {
            return makeAsyncAuthenticatedRequest(method, uri, queryParams, entity, typeReference, userId, jql);
        }
        else if (StringUtils.isBlank(AuthenticatedUserThreadLocal.getUsername())) {
            return nonAuthenticatedRequestService.makeAsyncRequest(method, uri, queryParams, entity, typeReference);
        }

        return makeAsyncAuthenticatedRequest(method, uri, queryParams, entity, typeReference, AuthenticatedUserThreadLocal.get().getKey().getStringValue(), jql);

    }


    /**
     * Mirrors `makeAuthenticatedRequest`, but reports problems through the returned future. The
     * only exception thrown directly is `JiraClientException`, for credentials that are missing
     * while the request is built.
     */
    private <T> CompletableFuture<T> makeAsyncAuthenticatedRequest(final String method, final String uri, final MultivaluedMap<String, String> queryParams,
                                                                   final JsonObject entity, final TypeReference<T> typeReference, final String userId, final String jql) throws JiraClientException {

        final javax.ws.rs.core.UriBuilder uriBuilder = UriBuilder.fromPath(uri);
        queryParams.entrySet().stream().forEach(entry -> uriBuilder.queryParam(entry.getKey(), CollectionUtils.isNotEmpty(entry.getValue()) ? entry.getValue().get(0) : ""));


        String username = AuthenticatedUserThreadLocal.getUsername();

        if(StringUtils.isNotBlank(userId)) {
            UserKey userKey= new UserKey(userId);
            com.atlassian.sal.api.user.UserProfile profile  = userSalManager.getUserProfile(userKey);
            if(profile != null) {
                username= profile.getUsername();
            }
        }

        ApplicationLinkRequest request;

        try {
            request =  createApplicationLinkRequest(Request.MethodType.valueOf(method), uriBuilder.build(), username);
        }catch (CredentialsRequiredException e) {
            throw new JiraClientException("Jira Application Link not configured correctly", e);
        }

        if (request != null) {

            // Binary downloads skip the JSON content-type header. Only requests whose target type
            // is not `InputStream` get it.
            if (typeReference.getType() != InputStream.class) {
                request.setHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON);
            }

            if (entity != null){
                request.setEntity(entity.toString());
            }

            // Filled in either by the response handler or by the catch blocks after `execute`.
            final CompletableFuture<T> responseFuture = new CompletableFuture<T>();

            try {
                request.execute(new ResponseHandler<Response>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void handle(final Response response) throws ResponseException {

                        if (response.isSuccessful()) {
                            final String contentType = response.getHeader("Content-Type");
                            // `InputStream` and `MimeInputStream` targets receive the body
                            // buffered in memory. `MimeInputStream` also keeps the response's
                            // `Content-Type`.
                            if (typeReference.getType() == InputStream.class) {
                                responseFuture.complete((T) bufferBody(response));
                            }
                           else if (typeReference.getType() == MimeInputStream.class) {
                               responseFuture.complete((T) new MimeInputStream(response.getHeader("Content-Type"), bufferBody(response)));
                            }
                            else {
                                // Same JSON-by-prefix rule as the synchronous path. A non-JSON
                                // body is handed over as a string cast to `T`.
                                responseFuture.complete(contentType != null && contentType.startsWith("application/json") ? deserializeResponse(response.getResponseBodyAsString(), typeReference) : (T) response.getResponseBodyAsString());
                            }
                            return;
                        }
                        else if (response.getStatusCode() == 400) {
                            final com.obvoto.atlassian.confluence.common.client.jira.model.Error error = deserializeResponse(response.getResponseBodyAsString(),
                                    new TypeReference<com.obvoto.atlassian.confluence.common.client.jira.model.Error>() { });
                            final String errorMessage = error.getErrorMessages().stream().findFirst().orElse(null);

                            if (errorMessage != null) {
                                // When the caller supplied JQL, a 400 error message is read as a
                                // JQL error, so the caller gets `InvalidJqlException` with both
                                // the message and the query.
                                if (StringUtils.isNotBlank(jql)) {
                                    responseFuture.completeExceptionally(new InvalidJqlException(errorMessage, jql));
                                }
                                else {
                                    responseFuture.completeExceptionally(new JiraClientHttpException(response.getStatusCode(), errorMessage));
                                }

                                return;
                            }
                            responseFuture.completeExceptionally(new JiraClientHttpException(response.getStatusCode(), "An error occurred when retrieving data"));
                            return;
                        }
                        else if (response.getStatusCode() == 401) {
                            final String errorMessage = response.getResponseBodyAsString();

                            if (errorMessage != null) {
                                responseFuture.completeExceptionally(new JiraClientHttpException(response.getStatusCode(), errorMessage));
                            }

                        }
                        else if (response.getStatusCode() == 429) {
                            // Builds the rate-limit exception with the same header fallback as the
                            // synchronous path, passing 429 as the status.
                            responseFuture.completeExceptionally(clientUtils.createRateLimitException(
                                    clientUtils.parseInteger(Optional.ofNullable(response.getHeader("retry-after")).orElse(response.getHeader("X-RateLimiting-Interval-Seconds"))),
                                    null,
                                    clientUtils.parseInteger(response.getHeader("X-RateLimit-Limit")),
                                    429,
                                    null));
                            return;
                        }

                        // Other statuses, and a 401 with a null body, resolve to null.
                        responseFuture.complete(null);
                    }
                });
            }
            catch (ResponseTimeoutException e) {
                responseFuture.completeExceptionally(new TimeoutException("Jira Connection Timeout Exceeded", e));
            }
            catch (ResponseStatusException e) {
                responseFuture.completeExceptionally(new JiraClientHttpException(e.getResponse().getStatusCode(), "An error occurred when retrieving data", e));
            }
            catch (ResponseException e) {
                if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                    responseFuture.completeExceptionally(new TimeoutException("Jira Connection Timeout Exceeded", e));
                }
                else {
                    responseFuture.completeExceptionally(new JiraClientResponseException("An error occurred when retrieving data", e));
                }
            }

            return responseFuture;
        }

        // No request could be built, because of a missing URI, a missing link or a failed
        // impersonation, so the result is an already-completed null future.
        return CompletableFuture.completedFuture(null);
    }

    /**
     * The host releases the connection, and its body stream with it, once the response handler
     * returns, so a stream handed out to the caller is read into memory first.
     */
    private static InputStream bufferBody(final Response response) throws ResponseException {
        try (InputStream body = response.getResponseBodyAsStream()) {
            return new ByteArrayInputStream(IOUtils.toByteArray(body));
        }
        catch (IOException e) {
            throw new ResponseException("Could not read the Jira response", e);
        }
    }

    private ApplicationLinkRequest createApplicationLinkRequest(final Request.MethodType methodType, final URI uri, String username)
            throws CredentialsRequiredException {

        try {

            // Only the primary Jira link is used. Without one, no request is created.
            final ApplicationLink applicationLink = applicationLinkService.getPrimaryApplicationLink(JiraApplicationType.class);

            if (uri == null || applicationLink == null) {
                return null;
            }

            ApplicationLinkRequestFactory authenticatedRequestFactory;
            // An anonymous thread cannot impersonate anyone by itself. It therefore switches to
            // the user named by `username` while the factory is created, and the
            // try-with-resources closes that switch when the block ends.
            if (AuthenticatedUserThreadLocal.isAnonymousUser()) {

                // Anonymous callers build the request factory as the resolved user
                try (AutoCloseable user = AuthenticatedUserThreadLocal.asUser((ConfluenceUser) userManager.getUser(username))){

                    authenticatedRequestFactory = applicationLink.createImpersonatingAuthenticatedRequestFactory();

                } catch (Exception e) {
                    // Any failure during the switch, including a lookup that does not return a
                    // `ConfluenceUser`, is logged and turns into a null request.
                    LOGGER.error("Could not execute request as impersonated user", e);

                    return null;
                }
            }
            else {
                authenticatedRequestFactory = applicationLink.createImpersonatingAuthenticatedRequestFactory();
            }
            if (authenticatedRequestFactory == null) {
                return null;
            }

            final URI uriWithUsername;
            // Tags the request with the acting username. For example, `/rest/api/2/search?jql=x`
            // with username `someuser` becomes
            // `/rest/api/2/search?jql=x&xoauth_requestor_id=someuser`.
            if (StringUtils.isNotBlank(username)) {
                uriWithUsername = UriBuilder.fromUri(uri).queryParam(XOAUTH_REQUESTOR_ID, username).build();
            }
            else {
                uriWithUsername = uri;
            }

            return authenticatedRequestFactory.createRequest(methodType, uriWithUsername.toString());
        }
        catch (CredentialsRequiredException e) {
            LOGGER.error("An error occurred when requesting Jira server", e);
            throw e;
        }
    }
}
