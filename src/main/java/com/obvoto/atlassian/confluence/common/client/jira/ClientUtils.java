/*
 * Parses optional numeric strings into boxed numbers and builds or throws
 * RateLimitExceededException from rate-limit details. The parsers never throw; null, blank or
 * malformed input yields null.
 */
package com.obvoto.atlassian.confluence.common.client.jira;

import com.obvoto.atlassian.confluence.common.exception.RateLimitExceededException;

import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Named
@Singleton
public class ClientUtils {

    /**
     * Only blank input is screened, and the text is not trimmed, so " 42" still fails in
     * Long.valueOf and returns null. "42" gives 42, while "12a" or a value beyond the long range
     * gives null.
     */
    public Long parseLong(String longString) {
        Long result = null;
        if (StringUtils.isNotBlank(longString)) {
            try {
                result = Long.valueOf(longString);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    /**
     * Works the same way at int range. "3000000000" overflows int, so it returns null rather than
     * an Integer.
     */
    public Integer parseInteger(String integerString) {
        Integer result = null;
        if (StringUtils.isNotBlank(integerString)) {
            try {
                result = Integer.valueOf(integerString);
            } catch (NumberFormatException ignored) {
            }
        }
        return result;
    }

    public void throwRateLimitException(Integer retryAfter, Long limitReset, Integer limit, String type) throws RateLimitExceededException {
        throw new RateLimitExceededException(retryAfter, limitReset, limit, type);
    }

    /**
     * Goes through createRateLimitException, so unlike the four-argument overload the thrown
     * exception also carries the HTTP status.
     */
    public void throwRateLimitException(Integer retryAfter, Long limitReset, Integer limit, int status, String type) throws RateLimitExceededException {
        throw createRateLimitException(retryAfter, limitReset, limit, status, type);
    }

    /**
     * Only builds the exception and leaves throwing it to the caller, for example to fail a
     * future.
     */
    public RateLimitExceededException createRateLimitException(Integer retryAfter, Long limitReset, Integer limit, int status, String type) throws RateLimitExceededException {
        return new RateLimitExceededException(retryAfter, limitReset, limit, status, type);
    }

}
