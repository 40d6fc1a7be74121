/*
 * Describes an impersonated user: their id, whether they edit, and optionally the macro's details,
 * which getParams reads for non-editors.
 */
package com.obvoto.atlassian.confluence.common.rest.context;

public class UIMPDetails {
	
	/**
	 * This is the only field a setter can change after construction.
	 */
	private String userId;
	private final MacroDetails macroDetails;
	private final boolean isEditor;
	
	/**
	 * Macro details stay null in this form, so getParams refuses a non-editor built this way.
	 */
	public UIMPDetails(String userId, boolean isEditor) {
		this.userId = userId;
		this.isEditor = isEditor;
		macroDetails = null;
	}
	
	public UIMPDetails(String userId, MacroDetails macroDetails, boolean isEditor) {
		this.userId = userId;
		this.macroDetails = macroDetails;
		this.isEditor = isEditor;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public MacroDetails getMacroDetails() {
		return macroDetails;
	}

	public boolean isEditor() {
		return isEditor;
	}
}
