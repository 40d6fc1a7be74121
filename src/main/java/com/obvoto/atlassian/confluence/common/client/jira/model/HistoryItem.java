/*
 * Bean for one changed field inside a History entry, read through setters and written through
 * getters; it is Serializable so the History holding it can be serialized as a whole.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One changed field in a change history entry. On Server items are matched by field, elsewhere
 * by fieldId.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class HistoryItem implements Serializable {

    private String field;
    /**
     * The lower-case t matters: Jackson and JAXB take the property name from the getter and
     * setter, so renaming them changes the name expected in JSON and XML.
     */
    private String fieldtype;
    private String fieldId;
    private String from;
    private String fromString;
    private String to;
    /**
     * getToString and setToString are the plain accessors of the toString property; they do not
     * override Object.toString, which this class leaves as inherited.
     */
    private String toString;

    @XmlElement
    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    @XmlElement
    public String getFieldtype() {
        return fieldtype;
    }

    public void setFieldtype(String fieldtype) {
        this.fieldtype = fieldtype;
    }

    @XmlElement
    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    @XmlElement
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @XmlElement
    public String getFromString() {
        return fromString;
    }

    public void setFromString(String fromString) {
        this.fromString = fromString;
    }

    @XmlElement
    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @XmlElement
    public String getToString() {
        return toString;
    }

    public void setToString(String toString) {
        this.toString = toString;
    }
}
