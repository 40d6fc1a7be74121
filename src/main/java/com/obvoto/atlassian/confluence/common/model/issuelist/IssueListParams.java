/*
 * Issue-list macro parameters: everything MacroParams holds, plus the displayed fields, search
 * settings, quick filters and smart labels. It is a bean with no logic; JAXB and both Jackson
 * versions bind it, and Jackson ignores unknown properties.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import com.obvoto.atlassian.confluence.common.model.MacroParams;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class IssueListParams extends MacroParams {
  private List<IssueListField> fields;
  private Search              search;
  /**
   * Distinct from the quickFilters on CommonIssueListRequest; a request can carry both.
   */
  private QuickFilters        quickFilters;
  private List<SmartLabel>    smartLabels;

  /**
   * The explicit no-argument constructor lets JAXB and Jackson create an empty instance before
   * calling the setters.
   */
  public IssueListParams() {
  }

  @XmlElement
  public List<IssueListField> getFields() {
    return fields;
  }

  public void setFields(List<IssueListField> fields) {
    this.fields = fields;
  }

  @XmlElement
  public Search getSearch() {
    return search;
  }

  public void setSearch(Search search) {
    this.search = search;
  }

  @XmlElement
  public QuickFilters getQuickFilters() {
    return quickFilters;
  }

  public void setQuickFilters(QuickFilters quickFilters) {
    this.quickFilters = quickFilters;
  }

  @XmlElement
  public List<SmartLabel> getSmartLabels() {
    return smartLabels;
  }

  public void setSmartLabels(List<SmartLabel> smartLabels) {
    this.smartLabels = smartLabels;
  }
}
