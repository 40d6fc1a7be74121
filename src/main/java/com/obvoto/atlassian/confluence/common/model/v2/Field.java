/*
 * Pairs a field id and its FieldSchema with the Aggregation or FieldCalculation to apply to it.
 * The class carries no mapper annotations, so both Jackson versions bind it by its getter and
 * setter names. Every property is an object that stays null until set.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.obvoto.atlassian.confluence.common.model.FieldSchema;
import com.obvoto.atlassian.confluence.common.model.customchart.Aggregation;
import com.obvoto.atlassian.confluence.common.model.v2.calculations.FieldCalculation;

/**
 * A field an aggregation reads, with the aggregation or calculation to apply to it. Any of them
 * may be null.
 */
public class Field {
  private String id;
  private FieldSchema schema;
  private Aggregation aggregation;
  /**
   * Nothing here stops aggregation and fieldCalculation from both being set at once.
   */
  private FieldCalculation fieldCalculation;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public FieldSchema getSchema() {
    return schema;
  }

  public void setSchema(FieldSchema schema) {
    this.schema = schema;
  }

  public Aggregation getAggregation() {
    return aggregation;
  }

  public void setAggregation(Aggregation aggregation) {
    this.aggregation = aggregation;
  }

  public FieldCalculation getFieldCalculation() {
    return fieldCalculation;
  }

  public void setFieldCalculation(FieldCalculation fieldCalculation) {
    this.fieldCalculation = fieldCalculation;
  }
}
