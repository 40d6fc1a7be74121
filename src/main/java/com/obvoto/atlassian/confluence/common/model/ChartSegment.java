/*
 * XML- and JSON-bound chart segment that pairs a FieldOption with a set of issue strings, a set of
 * affected fields, and per-field lists of IssueField values. The issues and aggregatedFields
 * getters create empty collections lazily, so callers can add to them without a null check.
 * affectedFields stays null until it is set.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@XmlRootElement
public class ChartSegment {
    private FieldOption fieldOption;
    private Set<String> issues;
    private Set<String> affectedFields;
    private Map<String, List<IssueField>> aggregatedFields;

    @XmlElement
    public FieldOption getFieldOption() {
        return fieldOption;
    }

    public void setFieldOption(FieldOption fieldOption) {
        this.fieldOption = fieldOption;
    }

    @XmlElement
    public Set<String> getIssues() {
        // The new set is stored in the field, so later calls return the same set and items added
        // to it persist.
        if (issues == null)
            issues = new HashSet<String>();
        return issues;
    }

    public void setIssues(Set<String> issues) {
        this.issues = issues;
    }

    /**
     * Both Jackson families are annotated so that a null set is left out of the JSON under either
     * serializer.
     */
    @XmlElement
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public Set<String> getAffectedFields() {
        return affectedFields;
    }

    public void setAffectedFields(Set<String> affectedFields) {
        this.affectedFields = affectedFields;
    }

    @XmlElement
    public Map<String, List<IssueField>> getAggregatedFields() {
        // Lazy creation works as in getIssues, so entries put into the returned map are kept on
        // the segment.
        if (aggregatedFields == null)
            aggregatedFields = new HashMap<String, List<IssueField>>();
        return aggregatedFields;
    }

    public void setAggregatedFields(Map<String, List<IssueField>> aggregatedFields) {
        this.aggregatedFields = aggregatedFields;
    }
}
