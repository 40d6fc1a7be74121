/*
 * Extra settings for an Aggregation. It inherits the DateRange fields and adds date field names,
 * two field ids with a CustomCalculationOperation, an SLA id, and cycle and resolution flags. The
 * class only stores these values and does no calculation with them, so what they mean depends on
 * the code that reads the object.
 */
package com.obvoto.atlassian.confluence.common.model.customchart;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
@com.fasterxml.jackson.annotation.JsonIgnoreProperties( ignoreUnknown = true )
public class AggregationMeta extends DateRange
{
    private String dateField;

    /**
     * dateField1 and dateField2 are stored independently of dateField, so setting one leaves the
     * others untouched.
     */
    private String dateField1;

    private String dateField2;

    private String fieldId1;

    private String fieldId2;

    /**
     * Holds one of ADD, SUB, MUL or DIV, or null when the input omits it.
     */
    private CustomCalculationOperation operation;

    /**
     * Boxed, so null marks that the input gave no value, unlike the primitive lastCycleOnly.
     */
    private Boolean includeUnresolved;

    private String selectedSlaId;

    /**
     * Primitive, so it reads false whenever the input leaves it out.
     */
    private boolean lastCycleOnly;

    public String getDateField()
    {
        return dateField;
    }

    public void setDateField( String dateField )
    {
        this.dateField = dateField;
    }

    public String getDateField1()
    {
        return dateField1;
    }

    public void setDateField1( String dateField1 )
    {
        this.dateField1 = dateField1;
    }

    public String getDateField2()
    {
        return dateField2;
    }

    public void setDateField2( String dateField2 )
    {
        this.dateField2 = dateField2;
    }

    public String getFieldId1()
    {
        return fieldId1;
    }

    public void setFieldId1( String fieldId1 )
    {
        this.fieldId1 = fieldId1;
    }

    public String getFieldId2()
    {
        return fieldId2;
    }

    public void setFieldId2( String fieldId2 )
    {
        this.fieldId2 = fieldId2;
    }

    public CustomCalculationOperation getOperation()
    {
        return operation;
    }

    public void setOperation( CustomCalculationOperation operation )
    {
        this.operation = operation;
    }

    public Boolean getIncludeUnresolved()
    {
        return includeUnresolved;
    }

    public void setIncludeUnresolved( Boolean includeUnresolved )
    {
        this.includeUnresolved = includeUnresolved;
    }

    public String getSelectedSlaId()
    {
        return selectedSlaId;
    }

    public void setSelectedSlaId( String selectedSlaId )
    {
        this.selectedSlaId = selectedSlaId;
    }

    public boolean isLastCycleOnly()
    {
        return lastCycleOnly;
    }

    public void setLastCycleOnly( boolean lastCycleOnly )
    {
        this.lastCycleOnly = lastCycleOnly;
    }
}
