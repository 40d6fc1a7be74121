/*
 * Connect record built from a key, client key and shared secret fixed at construction. It reports
 * enabled and never uninstalled, whatever values it holds.
 */
package com.obvoto.atlassian.common.server.model;

import com.obvoto.microapp.platform.common.model.Connect;

public class PluginConnect implements Connect {

	private final String key;
	private final String clientKey;
	private final String sharedSecret;

	public PluginConnect(String key, String clientKey, String sharedSecret) {
		this.key = key;
		this.clientKey = clientKey;
		this.sharedSecret = sharedSecret;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public String getClientKey() {
		return clientKey;
	}

	@Override
	public String getSharedSecret() {
		return sharedSecret;
	}

	@Override
	public boolean isEnabled() {
		// Constant answers: no state backs these flags.
		return true;
	}

	@Override
	public boolean isUninstalled() {
		return false;
	}
}
