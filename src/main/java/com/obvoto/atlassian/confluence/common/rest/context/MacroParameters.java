/*
 * Exposes a macro's parameter keys and each key's raw string value.
 */
package com.obvoto.atlassian.confluence.common.rest.context;

import java.util.Set;

public interface MacroParameters {
	Set<String> getKeys();
	String getValue(String key);
}
