/*
 * A list field that also acts as a JQL filter. It adds a display name, selectable options and a
 * query string to IssueListField, and it exposes the options and query through the JqlFilterable
 * methods.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class QuickFilter extends IssueListField implements JqlFilterable
{
  private String name;
  private List<QuickFilterOption> options;
  private String query;
  
  @XmlElement
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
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
