/*
 * Stores a gadget's column and row as a plain bindable pair. Both values default to 0 when they
 * are missing from the payload.
 */
package com.obvoto.atlassian.confluence.common.client.jira.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Position of gadget on screen
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
public class DashboardGadgetPosition {
	private int column;
	private int row;
	
	/**
	 * The binding frameworks need this empty constructor to create the object before they call the
	 * setters.
	 */
	public DashboardGadgetPosition() {		
	}
	
	/**
	 * Convenience constructor for building a position in code, taking the column first and the row
	 * second.
	 */
	public DashboardGadgetPosition(int column, int row) {		
		this.column = column;
	    this.row = row;	
	}
	
	@XmlElement
	public int getColumn() {
		return column;
	}
	
	public void setColumn(int column) {
		this.column = column;
	}
	
	@XmlElement
	public int getRow() {
		return row;
	}
	
	public void setRow(int row) {
		this.row = row;
	}
}
