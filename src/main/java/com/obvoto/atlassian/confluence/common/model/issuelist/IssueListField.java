/*
 * Models one column of the issue list as a single field id string that JAXB and both Jackson
 * versions can bind. The id is null until it is set or read.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A column of the issue list, named by its Jira field id. The no-arg constructor serves JAXB,
 * Jackson and subclasses.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class IssueListField {
  private String id;

  public IssueListField() {
  }

  @XmlElement
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
