/*
 * Bean that Jackson fills through setMessage. It carries both the codehaus and fasterxml
 * annotations, so either Jackson generation drops unknown properties instead of failing on them.
 */
package com.obvoto.microapp.platform.common.model.logging;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An error reported by the UI. Only the message is kept; other JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorMessage
{
    private String message;

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
