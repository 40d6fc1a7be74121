/*
 * Binds a smart label's id, options and query and exposes them through JqlFilterable. Code that
 * builds JQL from filterables can therefore treat a label the same way as the others.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A label shown on the issues that match its filter. The id prefix ("filter-toggle" or
 * "jql-toggle") decides whether the first option's key or the query gives the JQL.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SmartLabel implements JqlFilterable {
  private String id;
  /**
   * Null when absent, so a filter-toggle reader must check for null or an empty list before taking
   * the first option.
   */
  private List<QuickFilterOption> options;
  private String query;

  @Override
  @XmlElement
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  @Override
  @XmlElement
  public List<QuickFilterOption> getOptions() {
    return options;
  }

  public void setOptions(List<QuickFilterOption> options) {
    this.options = options;
  }

  @Override
  @XmlElement
  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }
}
