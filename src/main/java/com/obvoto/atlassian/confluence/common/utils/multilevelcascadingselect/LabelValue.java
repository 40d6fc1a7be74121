/*
 * Immutable pair of an option's label and value, both fixed at construction; only the label has a
 * getter here.
 */
package com.obvoto.atlassian.confluence.common.utils.multilevelcascadingselect;

/**
 * One level of a multi-level cascading select value: the option's text and its value (the
 * option id). Gson fills the fields by name when a stored value is parsed.
 */
public class LabelValue {
  private final String label;
  private final String value;

  public LabelValue(String label, String value) {
    this.label = label;
    this.value = value;
  }

  public String getLabel() {
    return label;
  }
}
