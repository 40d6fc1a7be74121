/*
 * XML-bound request body holding a token and a toggleEditor flag. Both are plain properties, and
 * either is null when it is absent.
 */
package com.obvoto.atlassian.confluence.common.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AuthTokenRequest {

    /**
     * Boxed, so an omitted flag is null rather than false.
     */
    private Boolean toggleEditor;
    private String token;

    @XmlElement
    public Boolean getToggleEditor() {
        return toggleEditor;
    }

    public void setToggleEditor(Boolean toggleEditor) {
        this.toggleEditor = toggleEditor;
    }

    @XmlElement
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
