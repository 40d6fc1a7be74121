/*
 * Decides which features apply to the running product and server type and which are switched on,
 * keeping overrides in global plugin settings. Features on by default are turned off by listing
 * them in a disabled set, and features off by default are turned on by listing them in an allowed
 * set. Both sets are stored as JSON arrays and parsed through a lenient deserializer.
 * getEnabledFeatures combines them with the applicable features, and isEnabledFeature checks
 * against that result.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.dto.FeatureDto;
import com.obvoto.atlassian.confluence.common.model.Feature;
import com.obvoto.atlassian.confluence.common.service.FeatureService;
import com.obvoto.microapp.platform.common.service.ServerTypeService;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named("featureService")
@Singleton
public class FeatureServiceImpl extends AbstractPluginSettingsService implements FeatureService {

    private static final String KEY_DISABLED_FEATURES = "disabledFeatures";
    /**
     * Changing this value loses the allowed set already saved under it.
     */
    private static final String KEY_ALLOWED_FEATURES = "allowerDarkFeatures";

    private final ServerTypeService serverTypeService;

    @Inject
    public FeatureServiceImpl(PluginService pluginService, PluginSettingsFactory pluginSettingsFactory, ServerTypeService serverTypeService) {
        super(pluginService, pluginSettingsFactory);
        this.serverTypeService = serverTypeService;
    }

    @Override
    public Set<Feature> getAllFeatures() {
        // Product and server type each act as a wildcard when null and must otherwise equal the
        // current value. A feature with product CONFLUENCE and no server type applies to every
        // Confluence server type, while no feature of another product is returned.
        return Arrays.stream(Feature.values())
            .filter(feature -> (feature.getProduct() == null && feature.getServerType() == null)
                    || (feature.getProduct() == serverTypeService.getProductType() && feature.getServerType() == serverTypeService.getServerType())
                    || (feature.getProduct() == serverTypeService.getProductType() && feature.getServerType() == null)
                    || (feature.getProduct() == null && feature.getServerType() == serverTypeService.getServerType()))
            .collect(Collectors.toSet());
    }

    @Override
    public boolean isEnabledFeature(Feature feature) {
        if (feature == null) {
            return false;
        }

        // Both stored sets are read again on every call, so a change made through enableFeature or
        // disableFeature shows up at once.
        return getEnabledFeatures().contains(feature);
    }

    @Override
    public void enableFeature(Feature feature) {
        // A default-off feature is enabled by adding it to the allowed set; the set is created
        // when nothing is stored yet.
        if (feature.isDisabledByDefault()) {
            String allowedFeaturesJson = (String) pluginSettingsFactory.createGlobalSettings().get(settingKey(KEY_ALLOWED_FEATURES));
            Set<Feature> allowedFeatures = new HashSet<>();
            if (allowedFeaturesJson != null) {
                allowedFeatures = getAllowedFeatures(allowedFeaturesJson);
            }
            allowedFeatures.add(feature);
            pluginSettingsFactory.createGlobalSettings().put(settingKey(KEY_ALLOWED_FEATURES), new Gson().toJson(allowedFeatures));
        } else {
            // A default-on feature is enabled by removing it from the disabled set. Nothing is
            // written when it is not listed or no set is stored.
            String disabledFeaturesJson = (String) pluginSettingsFactory.createGlobalSettings().get(settingKey(KEY_DISABLED_FEATURES));
            if (disabledFeaturesJson != null) {
                Set<Feature> disabledFeatures = getDisabledFeatures(disabledFeaturesJson);
                if (disabledFeatures.contains(feature)) {
                    disabledFeatures.remove(feature);
                    pluginSettingsFactory.createGlobalSettings().put(settingKey(KEY_DISABLED_FEATURES), new Gson().toJson(disabledFeatures));
                }
            }
        }
    }

    @Override
    public void disableFeature(Feature feature) {
        // Mirror of enableFeature: a default-off feature is removed from the allowed set, and a
        // default-on one is added to the disabled set.
        if (feature.isDisabledByDefault()) {
            String allowedFeaturesJson = (String) pluginSettingsFactory.createGlobalSettings().get(settingKey(KEY_ALLOWED_FEATURES));
            if (allowedFeaturesJson != null) {
                Set<Feature> allowedFeatures = getAllowedFeatures(allowedFeaturesJson);
                if (allowedFeatures.contains(feature)) {
                    allowedFeatures.remove(feature);
                    pluginSettingsFactory.createGlobalSettings().put(settingKey(KEY_ALLOWED_FEATURES), new Gson().toJson(allowedFeatures));
                }
            }
        } else {
            String disabledFeaturesJson = (String) pluginSettingsFactory.createGlobalSettings().get(settingKey(KEY_DISABLED_FEATURES));
            Set<Feature> disabledFeatures = new HashSet<>();
            if (disabledFeaturesJson != null) {
                disabledFeatures = getDisabledFeatures(disabledFeaturesJson);
            }
            disabledFeatures.add(feature);
            pluginSettingsFactory.createGlobalSettings().put(settingKey(KEY_DISABLED_FEATURES), new Gson().toJson(disabledFeatures));
        }
    }

    @Override
    public Set<Feature> getEnabledFeatures() {
        Set<Feature> disabledFeatures;
        Set<Feature> allowedFeatures;

        // Disabled
        String disabledFeaturesJson = (String) pluginSettingsFactory.createGlobalSettings().get(settingKey(KEY_DISABLED_FEATURES));
        if (disabledFeaturesJson == null) {
            disabledFeatures = new HashSet<>();
        } else {
            disabledFeatures = getDisabledFeatures(disabledFeaturesJson);
        }

        // Allowed
        String allowedFeaturesJson = (String) pluginSettingsFactory.createGlobalSettings().get(settingKey(KEY_ALLOWED_FEATURES));
        if (allowedFeaturesJson == null) {
            allowedFeatures = Collections.emptySet();
        } else {
            allowedFeatures = getAllowedFeatures(allowedFeaturesJson);
        }

        // A default-off feature counts only when listed as allowed, and a default-on feature
        // counts unless listed as disabled. Stored features outside getAllFeatures are never
        // returned.
        return getAllFeatures().stream()
                .filter(feature -> feature.isDisabledByDefault() ? allowedFeatures.contains(feature) : !disabledFeatures.contains(feature))
                .collect(Collectors.toSet());
    }

    private Gson createGson() {
        // Writing uses plain Gson, while reading goes through FeatureDeserializer so that an
        // unmatched name does not fail the whole parse.
        return new GsonBuilder().registerTypeAdapter(Feature.class, new FeatureDeserializer()).create();
    }

    private Set<Feature> getDisabledFeatures(String disabledFeaturesJson) {
        // Unmatched names arrive as null and are dropped. Default-off features are dropped too, so
        // only default-on entries take effect from the disabled set.
        return ((Set<Feature>) createGson().fromJson(disabledFeaturesJson, new TypeToken<Set<Feature>>(){}.getType()))
                .stream()
                .filter(Objects::nonNull)
                .filter(f -> !f.isDisabledByDefault())
                .collect(Collectors.toSet());
    }

    private Set<Feature> getAllowedFeatures(String allowedFeaturesJson) {
        // Mirror filter: only default-off features take effect from the allowed set.
        return ((Set<Feature>) createGson().fromJson(allowedFeaturesJson, new TypeToken<Set<Feature>>(){}.getType()))
                .stream()
                .filter(Objects::nonNull)
                .filter(Feature::isDisabledByDefault)
                .collect(Collectors.toSet());
    }

    @Override
    public FeatureDto toDto(Feature feature) {
        final FeatureDto dto = new FeatureDto();
        // The key is the constant's name, the form valueOf accepts.
        dto.setKey(feature.name());
        dto.setLabel(feature.getLabel());
        dto.setType(feature.getType());
        return dto;
    }

    private class FeatureDeserializer implements JsonDeserializer<Feature> {

        @Override
        public Feature deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            String value = json.getAsString();
            try {
                // A stored name with no matching constant yields null instead of an exception.
                return Feature.valueOf(value);
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
    }
}
