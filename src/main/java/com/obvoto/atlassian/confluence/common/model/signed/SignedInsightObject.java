/*
 * Pairs an Insight workspace id and object id with the signature fields from BaseSignedObject.
 * getObjectMap gives the values the signature covers, so both ids are bound to it. Changing which
 * fields go into that map changes what the signature covers.
 */
package com.obvoto.atlassian.confluence.common.model.signed;

import com.obvoto.microapp.platform.common.jwt.service.impl.BaseSignedObject;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An Insight object reference with the signature over it, so the client can ask for the object's
 * data without being able to change which object it asks for.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SignedInsightObject extends BaseSignedObject {
  private String workspaceId;
  private String objectId;

  @XmlElement
  public String getWorkspaceId() {
    return workspaceId;
  }

  public void setWorkspaceId(String workspaceId) {
    this.workspaceId = workspaceId;
  }

  @XmlElement
  public String getObjectId() {
    return objectId;
  }

  public void setObjectId(String objectId) {
    this.objectId = objectId;
  }

  /**
   * The signed content: workspace id and object id.
   */
  @Override
  @XmlTransient
  @JsonIgnore
  @com.fasterxml.jackson.annotation.JsonIgnore
  public Map<String, String[]> getObjectMap() {
    // A new map is built on each call, so changing it does not touch the fields. Each value is a
    // one-element array, and a null id becomes an array holding null.
    Map<String, String[]> objectMap = new HashMap<>();
    objectMap.put("workspaceId", new String[]{workspaceId});
    objectMap.put("objectId", new String[]{objectId});
    return objectMap;
  }
}
