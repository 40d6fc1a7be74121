/*
 * Keeps a client key and a shared secret in the global plugin settings. On startup, init fills in
 * whichever of the two is blank: a random UUID for the key, and 32 random bytes Base64url-encoded
 * for the secret. The getters read the values back from settings on every call and throw
 * IllegalStateException when one is blank, so they depend on init having run first.
 */
package com.obvoto.atlassian.common.server.security.service.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.obvoto.atlassian.common.server.security.service.SecurityService;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.common.server.service.impl.AbstractPluginSettingsService;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringUtils;

@Named
@Singleton
public class SecurityServiceImpl extends AbstractPluginSettingsService implements SecurityService {


    /**
     * These keys are passed to the settings as they stand, not through settingKey, so they carry
     * no plugin-key prefix.
     */
    private final static String CLIENT_KEY_KEY = "clientKey";
    private final static String SHARED_SECRET_KEY = "sharedSecret";
    /**
     * Counts random bytes, not characters: 32 bytes encode to 44 URL-safe Base64 characters,
     * including one padding character.
     */
    private final static int SHARED_SECRET_LENGTH = 32;

    private final SecureRandom random = createRandom();

    @Inject
    protected SecurityServiceImpl(
            PluginService pluginService,
            PluginSettingsFactory pluginSettingsFactory) {
        super(pluginService, pluginSettingsFactory);
    }


    @PostConstruct
    private void init() {
        PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();

        // Only a blank value is replaced, so a secret that is already stored stays the same across
        // restarts.
        if (StringUtils.isBlank((String) pluginSettings.get(SHARED_SECRET_KEY))) {
            pluginSettings.put(SHARED_SECRET_KEY, generateSharedSecret());
        }

        if (StringUtils.isBlank((String) pluginSettings.get(CLIENT_KEY_KEY))) {
            // The client key is a random UUID string, independent of the secret.
            pluginSettings.put(CLIENT_KEY_KEY, UUID.randomUUID().toString());
        }

    }

    @Override
    public String getClientKey() {
        PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();
        String clientKey = (String) pluginSettings.get(CLIENT_KEY_KEY);
        if (StringUtils.isBlank(clientKey)) {
            throw new IllegalStateException("Client Key does not exist");
        }
        return clientKey;
    }

    @Override
    public String getSharedSecret() {
        PluginSettings pluginSettings = pluginSettingsFactory.createGlobalSettings();
        String sharedSecret = (String) pluginSettings.get(SHARED_SECRET_KEY);
        if (StringUtils.isBlank(sharedSecret)) {
            throw new IllegalStateException("Shared Secret does not exist");
        }
        return sharedSecret;
    }

    private SecureRandom createRandom() {
        SecureRandom random = new SecureRandom();
        // Force seeding
        random.nextBytes(new byte[1]);
        return random;
    }

    private String generateSharedSecret() {
        byte[] bytes = new byte[SHARED_SECRET_LENGTH];
        random.nextBytes(bytes);
        // The URL-safe alphabet uses '-' and '_' instead of '+' and '/', so the secret can go into
        // URLs or headers without escaping.
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

}
