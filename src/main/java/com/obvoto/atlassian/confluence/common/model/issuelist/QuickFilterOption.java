/*
 * Binds one quick filter option, of which only the key is kept. SmartLabel holds a list of these
 * as its options.
 */
package com.obvoto.atlassian.confluence.common.model.issuelist;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An option of a quick filter. For a filter toggle, key is the saved filter's id.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class QuickFilterOption {
  private String key;

  @XmlElement
  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }
}
