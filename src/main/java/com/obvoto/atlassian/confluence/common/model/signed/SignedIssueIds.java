/*
 * Binds a list of issue id strings to the signature fields of BaseSignedObject, and getObjectMap
 * names what the signature covers. The map has one key whose array keeps list order, so reordering
 * the ids changes the signed content.
 */
package com.obvoto.atlassian.confluence.common.model.signed;

import com.obvoto.microapp.platform.common.jwt.service.impl.BaseSignedObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A chunk of issue ids with the signature over them. It goes to the client and comes back in
 * later requests, where the signature shows the ids were not changed.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class SignedIssueIds extends BaseSignedObject {
  private List<String> issueIds;

  @XmlElement
  public List<String> getIssueIds() {
    return issueIds;
  }

  public void setIssueIds(List<String> issueIds) {
    this.issueIds = issueIds;
  }

  /**
   * The signed content: the ids in list order. A null list signs as no ids.
   */
  @Override
  @XmlTransient
  @JsonIgnore
  @com.fasterxml.jackson.annotation.JsonIgnore
  public Map<String, String[]> getObjectMap() {
    // singletonMap returns an immutable map. For ids 10001 and 10002 the entry maps issueIds to an
    // array of those two, and both a null and an empty list give an empty array.
    return Collections.singletonMap("issueIds",
        issueIds == null ? new String[0] : issueIds.toArray(new String[0]));
  }
}
