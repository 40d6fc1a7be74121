/*
 * Lists the validation levels, each carrying the lowercase name returned by getName, such as
 * "warn" for WARN.
 */
package com.obvoto.atlassian.confluence.common.model;

public enum Validation {
	STRICT("strict"),
	WARN("warn"),
	NONE("none");

	private String name;

	Validation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
