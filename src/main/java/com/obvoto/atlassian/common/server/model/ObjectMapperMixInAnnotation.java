/*
 * Holds a fixed pair of classes, a target and a mix-in source, both set once in the constructor
 * and only read afterwards.
 */
package com.obvoto.atlassian.common.server.model;

public class ObjectMapperMixInAnnotation<T, U> {

	private final Class<T> target;
	private final Class<U> mixinSource;

	public ObjectMapperMixInAnnotation(Class<T> target, Class<U> mixinSource) {
		this.target = target;
		this.mixinSource = mixinSource;
	}

	public Class<T> getTarget() {
		return target;
	}

	public Class<U> getMixinSource() {
		return mixinSource;
	}
}
