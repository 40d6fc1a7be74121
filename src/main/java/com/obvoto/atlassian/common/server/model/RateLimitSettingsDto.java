/*
 * JAXB bean carrying rate limit settings: an on/off flag, capacity, refill rate, refill time and a
 * time unit. Each getter is marked XmlElement, so the properties are bound through getter/setter
 * pairs rather than fields. The implicit no-argument constructor lets JAXB instantiate it. Unset
 * values stay at Java defaults: false, 0 and a null time unit.
 */
package com.obvoto.atlassian.common.server.model;

import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RateLimitSettingsDto {

	private boolean rateLimitEnabled;
	private int rateLimitCapacity;
	private int rateLimitRefillRate;
	private int rateLimitRefillTime;
	/**
	 * Null until set, so readers must handle a missing unit.
	 */
	private TimeUnit rateLimitTimeUnit;

	@XmlElement
	public boolean isRateLimitEnabled() {
		return rateLimitEnabled;
	}

	public void setRateLimitEnabled(boolean rateLimitEnabled) {
		this.rateLimitEnabled = rateLimitEnabled;
	}

	@XmlElement
	public int getRateLimitCapacity() {
		return rateLimitCapacity;
	}

	public void setRateLimitCapacity(int rateLimitCapacity) {
		this.rateLimitCapacity = rateLimitCapacity;
	}

	@XmlElement
	public int getRateLimitRefillRate() {
		return rateLimitRefillRate;
	}

	public void setRateLimitRefillRate(int rateLimitRefillRate) {
		this.rateLimitRefillRate = rateLimitRefillRate;
	}

	@XmlElement
	public int getRateLimitRefillTime() {
		return rateLimitRefillTime;
	}

	public void setRateLimitRefillTime(int rateLimitRefillTime) {
		this.rateLimitRefillTime = rateLimitRefillTime;
	}

	@XmlElement
	public TimeUnit getRateLimitTimeUnit() {
		return rateLimitTimeUnit;
	}

	public void setRateLimitTimeUnit(TimeUnit rateLimitTimeUnit) {
		this.rateLimitTimeUnit = rateLimitTimeUnit;
	}
}
