/*
 * Bean that Jackson 1 or Jackson 2 fills from a Jira auto-complete response and that is written
 * back out through its getters; both ignoreUnknown annotations make extra response properties be
 * skipped rather than fail the read. Every property has a public getter and setter, and the
 * getters' @XmlElement makes each one an element in XML output.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One field offered for JQL auto complete. Jira sends the flags as the strings "true" or
 * "false", so they are kept as strings.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class AutoCompleteField {

    private String value;
    private String displayName;
    /**
     * orderable, searchable and auto stay null when the response omits them, so check for null
     * before comparing any of them with "true".
     */
    private String orderable;
    private String searchable;
    private String auto;
    private String cfid;
    /**
     * operators and types are kept as the mapper built them: null when the array is absent, empty
     * when the array is empty.
     */
    private List<String> operators;
    private List<String> types;

    @XmlElement
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @XmlElement
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @XmlElement
    public String getOrderable() {
        return orderable;
    }

    public void setOrderable(String orderable) {
        this.orderable = orderable;
    }

    @XmlElement
    public String getSearchable() {
        return searchable;
    }

    public void setSearchable(String searchable) {
        this.searchable = searchable;
    }

    @XmlElement
    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    @XmlElement
    public String getCfid() {
        return cfid;
    }

    public void setCfid(String cfid) {
        this.cfid = cfid;
    }

    @XmlElement
    public List<String> getOperators() {
        return operators;
    }

    public void setOperators(List<String> operators) {
        this.operators = operators;
    }

    @XmlElement
    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }
}
