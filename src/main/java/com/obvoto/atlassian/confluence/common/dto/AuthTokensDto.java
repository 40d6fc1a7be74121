/*
 * Immutable value carrying a token, its expiry time, a refresh value and an optional lce number.
 * All four are set once in the constructor and exposed through JAXB-annotated getters, with no
 * setters to change them later.
 */
package com.obvoto.atlassian.confluence.common.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement
public class AuthTokensDto {
    private final String token;
    private final long expiryTime;
    private final String refresh;
    private final Integer lce;

    public AuthTokensDto(String token, long expiryTime, String refresh, Integer lce) {
        this.token = token;
        this.expiryTime = expiryTime;
        this.refresh = refresh;
        this.lce = lce;
    }

    @XmlElement
    public String getToken() {
        return token;
    }

    @XmlElement
    public long getExpiryTime() {
        return expiryTime;
    }

    @XmlElement
    public String getRefresh() {
        return refresh;
    }

    /**
     * Both annotations leave lce out of the output when it is null, one for each Jackson version
     * that might serialize it; the primitive expiryTime has no null case.
     */
    @XmlElement
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Integer getLce() {
        return lce;
    }
}
