/*
 * JAXB-bindable page of segment results that adds paging data to what JqlPart carries: a generic
 * list of segments of type T, the counters startAt, count, maxResults and totalIssues, and
 * valuesLeft with nextValueStartAt. Every property is a plain getter/setter pair with no
 * validation, so keeping the values consistent with each other is up to whoever fills the object.
 */
package com.obvoto.atlassian.confluence.common.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PropertySegmentPart<T> extends JqlPart {
  /**
   * The int fields default to 0 when never set, so a reader cannot tell an unset counter from a
   * real zero.
   */
  private int startAt;
  private int count;
  private int maxResults;
  private int totalIssues;
  /**
   * Both lists stay null unless a setter supplies one.
   */
  private List<String> valuesLeft;
  private int nextValueStartAt;
  private List<T> segments;

  @XmlElement
  public int getStartAt() {
    return startAt;
  }

  public void setStartAt(int startAt) {
    this.startAt = startAt;
  }

  @XmlElement
  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  @XmlElement
  public int getMaxResults() {
    return maxResults;
  }

  public void setMaxResults(int maxResults) {
    this.maxResults = maxResults;
  }

  @XmlElement
  public int getTotalIssues() {
    return totalIssues;
  }

  public void setTotalIssues(int totalIssues) {
    this.totalIssues = totalIssues;
  }

  @XmlElement
  public List<T> getSegments() {
    return segments;
  }

  public void setSegments(List<T> segments) {
    this.segments = segments;
  }

  @XmlElement
  public List<String> getValuesLeft() {
    return valuesLeft;
  }

  public void setValuesLeft(List<String> valuesLeft) {
    this.valuesLeft = valuesLeft;
  }

  @XmlElement
  public int getNextValueStartAt() {
    return nextValueStartAt;
  }

  public void setNextValueStartAt(int nextValueStartAt) {
    this.nextValueStartAt = nextValueStartAt;
  }
}
