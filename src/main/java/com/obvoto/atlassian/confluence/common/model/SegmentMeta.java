/*
 * Bundles the options that shape how a segment is grouped: a date grouping type, a week start day,
 * two Boolean switches and parameter objects for parent hierarchy, versions and sprints. Every
 * property is a reference type, so an option that was never set stays null. A caller can therefore
 * tell an absent option apart from false or 0.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.obvoto.atlassian.confluence.common.model.customchart.ParentHierarchyParams;
import com.obvoto.atlassian.confluence.common.model.customchart.SprintOptionsParams;
import com.obvoto.atlassian.confluence.common.model.customchart.VersionOptionsParams;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SegmentMeta {

	private DateGroupingType grouping;
	/**
	 * No range check happens here; any value, including null, is stored as given.
	 */
	private Integer weekStartDay;
	private Boolean groupCascadeFields;
	private Boolean isXrayLatestFinal;
	private ParentHierarchyParams parentHierarchy;
	private VersionOptionsParams versionOptions;
	private SprintOptionsParams sprintOptions;

	@XmlElement
	public DateGroupingType getGrouping() {
		return grouping;
	}

	public void setGrouping(DateGroupingType grouping) {
		this.grouping = grouping;
	}

	@XmlElement
	public Integer getWeekStartDay() {
		return weekStartDay;
	}

	public void setWeekStartDay(Integer weekStartDay) {
		this.weekStartDay = weekStartDay;
	}

	@XmlElement
	public Boolean isGroupCascadeFields() {
		return groupCascadeFields;
	}

	public void setGroupCascadeFields(Boolean groupCascadeFields) {
		this.groupCascadeFields = groupCascadeFields;
	}

	@XmlElement
	public Boolean isXrayLatestFinal() {
		return isXrayLatestFinal;
	}

	/**
	 * Writes the field isXrayLatestFinal. The bare assignment works because the parameter name
	 * differs from the field name.
	 */
	public void setXrayLatestFinal(Boolean xrayLatestFinal) {
		isXrayLatestFinal = xrayLatestFinal;
	}

	@XmlElement
	public ParentHierarchyParams getParentHierarchy() {
		return parentHierarchy;
	}

	public void setParentHierarchy(ParentHierarchyParams parentHierarchy) {
		this.parentHierarchy = parentHierarchy;
	}

	@XmlElement
	public VersionOptionsParams getVersionOptions() {
		return versionOptions;
	}

	public void setVersionOptions(VersionOptionsParams versionOptions) {
		this.versionOptions = versionOptions;
	}

	@XmlElement
	public SprintOptionsParams getSprintOptions() {
		return sprintOptions;
	}

	public void setSprintOptions(SprintOptionsParams sprintOptions) {
		this.sprintOptions = sprintOptions;
	}
}
