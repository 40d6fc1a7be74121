/*
 * Binds a forwarded support call as an HTTP Method, a path, a raw body string and a
 * SupportRequestTarget. It only carries these values for the code that sends the call.
 */
package com.obvoto.atlassian.confluence.common.model.support;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A request the support page forwards: its method, path, body and target. All stay null until
 * set.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SupportRequest {
    private Method method;
    private String url;
    /**
     * A plain string, so a JSON body must arrive already serialized as text.
     */
    private String body;
    /**
     * An enum with one constant, so any other target name fails to bind.
     */
    private SupportRequestTarget requestTarget;

    @XmlElement
    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    @XmlElement
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @XmlElement
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @XmlElement
    public SupportRequestTarget getRequestTarget() {
        return requestTarget;
    }

    public void setRequestTarget(SupportRequestTarget requestTarget) {
        this.requestTarget = requestTarget;
    }
}
