/*
 * Describes a field to chart by, together with its schema and segment metadata, as a JAXB bean.
 * The five-argument constructor fills every field at once. The no-argument one leaves them all
 * null, to be filled later through the setters.
 */
package com.obvoto.atlassian.confluence.common.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class SegmentField {

	private String chartById;
	private List<String> chartByIds;
	private List<ChartByField> chartByFields;
	private FieldSchema schema;
	private SegmentMeta meta;

	/**
	 * JAXB needs a public no-argument constructor so that it can create the bean before it calls
	 * the setters.
	 */
	public SegmentField() {

	}

	/**
	 * Stores the given references without copying them, so later changes to the passed lists show
	 * through the getters.
	 */
	public SegmentField(String chartById, List<String> chartByIds, List<ChartByField> chartByFields, FieldSchema schema, SegmentMeta meta) {
		this.chartById = chartById;
		this.chartByIds = chartByIds;
		this.chartByFields = chartByFields;
		this.schema = schema;
		this.meta = meta;
	}

	@XmlTransient
	public String getChartById() {
		return chartById;
	}

	@XmlElement
	public List<String> getChartByIds() {
		return chartByIds;
	}

	public void setChartByIds(List<String> chartByIds) {
		this.chartByIds = chartByIds;
	}

	@XmlElement
	public List<ChartByField> getChartByFields() {
		return chartByFields;
	}

	public void setChartByFields(List<ChartByField> chartByFields) {
		this.chartByFields = chartByFields;
	}

	@XmlElement
	public FieldSchema getSchema() {
		return schema;
	}

	public void setSchema(FieldSchema schema) {
		this.schema = schema;
	}

	@XmlElement
	public SegmentMeta getMeta() {
		return meta;
	}

	public void setMeta(SegmentMeta meta) {
		this.meta = meta;
	}

}
