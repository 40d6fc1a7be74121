/*
 * Decides which user a request acts as. In editor context, the user comes from the stored
 * impersonation for the page and id, with the shared dashboard owner as fallback. Otherwise the
 * request must first pass a checksum check before subclasses supply the view details. The check
 * joins method, URI, sorted query parameters, the JSON body and a window header into one canonical
 * string, then hashes it with a fixed prefix plus a token header as the key.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.exception.RequestValidationException;
import com.obvoto.atlassian.confluence.common.rest.context.UIMPDetails;
import com.obvoto.atlassian.confluence.common.service.SharedDashboardOwnerService;
import com.obvoto.atlassian.confluence.common.service.UserImpersonationService;
import com.obvoto.atlassian.confluence.common.service.impl.AbstractImpersonationService;
import com.obvoto.microapp.platform.common.context.ContextHolder;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public abstract class AbstractServerImpersonationService extends AbstractImpersonationService {

    // placeholder secret used as prefix of the checksum key
    private static final byte[] L_STX = {
		80, 76, 65, 67, 69, 72, 79, 76, 68, 69, 82, 95, 83, 69, 67, 82, 69, 84
	};
    /**
     * Header names kept as byte arrays and turned into strings with new String on each use.
     */
    private static final byte[] L_WND = {
		88, 45, 79, 83, 83, 45, 87, 73, 78, 68, 79, 87, 45, 73, 68
	};
    private static final byte[] L_THT = {
		88, 45, 79, 83, 83, 45, 65, 85, 84, 72, 45, 84, 79, 75, 69, 78
	};

    protected final ContextHolder contextHolder;

    protected final JsonMapperService jsonMapperService;


    @Inject
    public AbstractServerImpersonationService(
            final UserImpersonationService userImpersonationService,
            final JsonMapperService jsonMapperService,
            final SharedDashboardOwnerService sharedDashboardOwnerService,
            final ContextHolder contextHolder) {
        super(userImpersonationService, sharedDashboardOwnerService);
        this.contextHolder = contextHolder;
        this.jsonMapperService = jsonMapperService;
    }


    @Override
    public CompletableFuture<UIMPDetails> getUIMPDetails(
            final HttpServletRequest request,
            final Object body) {
        // Editor requests skip validateRequest entirely; only view requests are checksum-checked.
        if (contextHolder.getContext().isEditor()) {
            return getUIMPDetailsForEdit(request);
        }
        validateRequest(request, body);
        return getUIMPDetailsForView();
    }

    protected abstract CompletableFuture<UIMPDetails> getUIMPDetailsForView();

    /**
     * pageId may be null, because NumberUtils.createLong returns null for a missing parameter.
     * Resolution order: an impersonation with a non-blank user id wins, then the shared dashboard
     * owner, else the future completes with null. Both matches pass true to UIMPDetails.
     */
    protected CompletableFuture<UIMPDetails> getUIMPDetailsForEdit(final HttpServletRequest request) {
        Long pageId = NumberUtils.createLong(request.getParameter("pageId"));
        String id = request.getParameter("id");
        String userId = request.getParameter("userId");
        return userImpersonationService.getUserImpersonationForEdit(pageId, id, userId)
                .thenApply(userImpersonation -> {
                    if (userImpersonation != null
                            && StringUtils.isNotBlank(userImpersonation.getUserId())) {
                        return new UIMPDetails(userImpersonation.getUserId(), true);
                    }
                    if (sharedDashboardOwnerService.getOwnerId() != null) {
                        return new UIMPDetails(sharedDashboardOwnerService.getOwnerId(), true);
                    }
                    return null;
                });
    }

    private void validateRequest(final HttpServletRequest request, final Object body) {
        String requestChecksum = request.getHeader(new String(L_GTR));
        // Canonical form example: a GET to /rest/x with query b=2&a=1, no body and window header w
        // gives GET!/rest/x?a=1&b=2@$w. A missing window header appends the text null.
        StringBuilder sb = new StringBuilder(request.getMethod())
                .append("!").append(request.getRequestURI())
                .append("?").append(canonizeQueryString(request.getParameterMap()))
                .append("@").append(canonizeBody(body))
                .append("$").append(request.getHeader(new String(L_WND)));
        String canonizeRequest = sb.toString();
        // The key is the fixed prefix followed by the token header value; a missing token header
        // contributes the text null.
        String checkSum = hmacSHA512(canonizeRequest, new String(L_STX) + request.getHeader(new String(L_THT)));
        // The last two characters of the computed value are dropped before comparing, so the sent
        // checksum must be truncated the same way.
        checkSum = checkSum.substring(0, checkSum.length() - 2);
        // A missing checksum header never matches, because a null header does not equal the
        // computed string. The exception carries the canonical string.
        if (!Objects.equals(checkSum, requestChecksum)) {
            throw new RequestValidationException(canonizeRequest);
        }
    }


    /**
     * Keys are sorted, then each key's values are sorted and emitted as key=value. For example,
     * {b:[2,1], a:[x]} gives a=x&b=1&b=2. No URL encoding is applied, and an empty map gives an
     * empty string.
     */
    private String canonizeQueryString(Map<String, String[]> queryParameters) {
        return queryParameters
                .entrySet()
                .stream()
                .sorted(Comparator.comparing(Map.Entry::getKey))
                .flatMap(entry -> Arrays.asList(entry.getValue()).stream().sorted().map(value -> entry.getKey() + "=" + value))
                .collect(Collectors.joining("&"));
    }

    /**
     * A body that fails to serialise is treated like no body: it yields an empty segment, which
     * the sender's checksum must then also have used.
     */
    private String canonizeBody(Object body) {
        try {
            return body == null ? "" : jsonMapperService.writeValueAsString(body);
        } catch (IOException e) {
            return "";
        }
    }


}
