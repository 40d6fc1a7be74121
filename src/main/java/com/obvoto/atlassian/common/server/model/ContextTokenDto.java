/*
 * Holds a single context JWT string as a JAXB-bindable bean; the no-argument constructor lets the
 * binder create it before filling the property.
 */
package com.obvoto.atlassian.common.server.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ContextTokenDto {
  private String contextJwt;

  public ContextTokenDto() {
  }

  public ContextTokenDto(String contextJwt) {
    this.contextJwt = contextJwt;
  }

  @XmlElement
  public String getContextJwt() {
    return contextJwt;
  }

  public void setContextJwt(String contextJwt) {
    this.contextJwt = contextJwt;
  }
}
