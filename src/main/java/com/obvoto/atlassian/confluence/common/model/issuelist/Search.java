/*
 * Describes the issue source of an issue list: a SearchType plus one field per kind of source.
 * Those fields are the project and structure lists, a JQL query, a saved filter and a simple
 * search value. The class only binds these values; picking which one to use by type happens in the
 * code that reads it.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import com.obvoto.atlassian.confluence.common.model.Project;
import com.obvoto.atlassian.confluence.common.model.SearchType;
import com.obvoto.atlassian.confluence.common.model.Structure;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * How the issue list finds its issues. type decides which of the other fields is read; the rest
 * may be null.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class Search {
  /**
   * May be null, because nothing here sets a default, so readers should check it before switching
   * on it.
   */
  private SearchType type;
  private List<Project> projects;
  private List<Structure> structures;
  private String query;
  /**
   * Held as a string, not a number, so it is passed on exactly as the client sent it.
   */
  private String savedFilter;
  private String simpleSearch;

  @XmlElement
  public SearchType getType() {
    return type;
  }

  public void setType(SearchType type) {
    this.type = type;
  }

  @XmlElement
  public List<Project> getProjects() {
    return projects;
  }

  public void setProjects(List<Project> projects) {
    this.projects = projects;
  }

  @XmlElement
  public List<Structure> getStructures() {
    return structures;
  }

  public void setStructures(List<Structure> structures) {
    this.structures = structures;
  }

  @XmlElement
  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  @XmlElement
  public String getSavedFilter() {
    return savedFilter;
  }

  public void setSavedFilter(String savedFilter) {
    this.savedFilter = savedFilter;
  }

  @XmlElement
  public String getSimpleSearch() {
    return simpleSearch;
  }

  public void setSimpleSearch(String simpleSearch) {
    this.simpleSearch = simpleSearch;
  }
}
