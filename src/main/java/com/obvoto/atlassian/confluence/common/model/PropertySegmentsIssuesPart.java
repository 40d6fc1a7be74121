/*
 * Extends SegmentsIssuesPart with an int count, a list of string values and an int offset named
 * nextValueStartAt, all exposed as JAXB elements through their getters.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.obvoto.atlassian.confluence.common.model.v2.SegmentsIssuesPart;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PropertySegmentsIssuesPart extends SegmentsIssuesPart {

	/**
	 * Primitive ints default to 0, so an unset count or offset cannot be told apart from a real
	 * zero.
	 */
	private int count;
	/**
	 * Null until set; the getter hands out the stored list itself, so a caller's changes to it
	 * show in this object.
	 */
	private List<String> valuesLeft;
	private int nextValueStartAt;

	@XmlElement
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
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
