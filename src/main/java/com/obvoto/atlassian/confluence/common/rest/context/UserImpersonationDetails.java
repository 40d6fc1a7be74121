/*
 * Pairs a user impersonation DTO with the macro details of the same request. Both are set once in
 * final fields, and nothing here checks them for null.
 */
package com.obvoto.atlassian.confluence.common.rest.context;

import com.obvoto.atlassian.confluence.common.dto.UserImpersonationDto;

public class UserImpersonationDetails {
	
	private final UserImpersonationDto userImpersonation;
	private final MacroDetails macroDetails;
	
	public UserImpersonationDetails(UserImpersonationDto userImpersonation, MacroDetails macroDetails) {
		this.userImpersonation = userImpersonation;
		this.macroDetails = macroDetails;
	}

	public UserImpersonationDto getUserImpersonation() {
		return userImpersonation;
	}

	public MacroDetails getMacroDetails() {
		return macroDetails;
	}
}
