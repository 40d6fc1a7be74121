/*
 * Represents one issue sent to the client. It holds the numeric id and key, the field values, the
 * values used for segmenting, and a changelog list of HistoryDto entries or a URL to fetch it
 * from. NON_NULL inclusion from both Jackson versions drops every unset property, so a row without
 * changelog data writes neither changelog nor externalChangelogUrl.
 */
package com.obvoto.atlassian.confluence.common.model.v2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obvoto.atlassian.confluence.common.client.jira.HistoryDto;

import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * An issue row for the client. Values left null, such as the changelog, are left out of the JSON.
 */
@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class IssueWithId {
  private Long id;
  private String key;
  /**
   * Values are typed Object, so each is serialized by its runtime type, whether string, number,
   * map or list.
   */
  private Map<String, Object> fields;
  private Map<String, Object> segmentFields;
  private List<HistoryDto> changelog;
  private String externalChangelogUrl;

  @XmlElement
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  @XmlElement
  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  @XmlElement
  public Map<String, Object> getFields() {
    return fields;
  }

  public void setFields(Map<String, Object> fields) {
    this.fields = fields;
  }

  @XmlElement
  public Map<String, Object> getSegmentFields() {
    return segmentFields;
  }

  public void setSegmentFields(Map<String, Object> segmentFields) {
    this.segmentFields = segmentFields;
  }

  @XmlElement
  public List<HistoryDto> getChangelog() {
    return changelog;
  }

  public void setChangelog(List<HistoryDto> changelog) {
    this.changelog = changelog;
  }

  @XmlElement
  public String getExternalChangelogUrl() {
    return externalChangelogUrl;
  }

  public void setExternalChangelogUrl(String externalChangelogUrl) {
    this.externalChangelogUrl = externalChangelogUrl;
  }
}
