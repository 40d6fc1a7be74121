/*
 * Holds a JQL string, an expression and a trace id for JSON exchange. Each getter carries both the
 * Codehaus Jackson 1 and the FasterXML Jackson 2 NON_NULL setting, so either Jackson version
 * leaves unset properties out of the output.
 */
package com.obvoto.atlassian.confluence.common.model;

import com.fasterxml.jackson.annotation.JsonInclude;

import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JqlPart {

	private String jql;
	private String expression;
	private String atlTraceId;

	/**
	 * Both annotations are needed because each Jackson version reads only its own annotation
	 * package.
	 */
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getJql() {
		return jql;
	}

	public void setJql(String jql) {
		this.jql = jql;
	}

	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getAtlTraceId() {
		return atlTraceId;
	}

	public void setAtlTraceId(String atlTraceId) {
		this.atlTraceId = atlTraceId;
	}


}
