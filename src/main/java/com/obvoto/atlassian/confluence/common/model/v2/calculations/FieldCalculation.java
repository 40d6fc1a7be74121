/*
 * Holds the settings of one field calculation as a mutable bean that JSON is read into. It names
 * three date fields, an SLA choice, two operand fields and the operation applied to them. Both the
 * codehaus and the fasterxml Jackson annotations are present, so whichever Jackson library maps it
 * skips unknown properties instead of failing.
 */
package com.obvoto.atlassian.confluence.common.model.v2.calculations;

import com.obvoto.atlassian.confluence.common.model.ChartByField;
import com.obvoto.atlassian.confluence.common.model.customchart.CustomCalculationOperation;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The same ignore-unknown rule is declared once for each Jackson library, since each one reads
 * only its own annotation type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class FieldCalculation {
    /**
     * This is a boxed Long, so it stays null when the JSON leaves it out, rather than becoming
     * zero.
     */
    private Long now;
    
    private ChartByField dateField;
    private ChartByField dateField1;
    private ChartByField dateField2;
    
    /**
     * A boxed Boolean, so null (not sent) stays distinct from false.
     */
    private Boolean includeUnresolved; 
    private ChartByField selectedSla;
    /**
     * A primitive, so it reads false whenever the JSON omits it.
     */
    private boolean lastCycleOnly;
    
    private ChartByField field1;
    private ChartByField field2;
    /**
     * Applied to field1 and field2; it stays null until it is set.
     */
    private CustomCalculationOperation operation;

    public Long getNow() {
        return now;
    }

    public void setNow(Long now) {
        this.now = now;
    }

    public ChartByField getDateField() {
        return dateField;
    }

    public void setDateField(ChartByField dateField) {
        this.dateField = dateField;
    }

	public ChartByField getDateField1() {
		return dateField1;
	}

	public void setDateField1(ChartByField dateField1) {
		this.dateField1 = dateField1;
	}

	public ChartByField getDateField2() {
		return dateField2;
	}

	public void setDateField2(ChartByField dateField2) {
		this.dateField2 = dateField2;
	}

	public CustomCalculationOperation getOperation() {
		return operation;
	}

	public void setOperation(CustomCalculationOperation operation) {
		this.operation = operation;
	}

	public Boolean getIncludeUnresolved() {
		return includeUnresolved;
	}

	public void setIncludeUnresolved(Boolean includeUnresolved) {
		this.includeUnresolved = includeUnresolved;
	}

	public boolean isLastCycleOnly() {
		return lastCycleOnly;
	}

	public void setLastCycleOnly(boolean lastCycleOnly) {
		this.lastCycleOnly = lastCycleOnly;
	}

	public ChartByField getSelectedSla() {
		return selectedSla;
	}

	public void setSelectedSla(ChartByField selectedSla) {
		this.selectedSla = selectedSla;
	}

	public ChartByField getField1() {
		return field1;
	}

	public void setField1(ChartByField field1) {
		this.field1 = field1;
	}

	public ChartByField getField2() {
		return field2;
	}

	public void setField2(ChartByField field2) {
		this.field2 = field2;
	}
}
