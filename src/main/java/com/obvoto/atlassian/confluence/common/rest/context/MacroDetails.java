/*
 * Typed access to a macro's stored parameters and its params id.
 */
package com.obvoto.atlassian.confluence.common.rest.context;

public interface MacroDetails {
	<T> T getMacroParams(Class<T> type);

	String getParamsId();
}
