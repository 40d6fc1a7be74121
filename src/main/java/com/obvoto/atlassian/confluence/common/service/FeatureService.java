/*
 * Lists all features, reports which are enabled, switches a feature on or off and maps a feature
 * to a DTO.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.atlassian.confluence.common.dto.FeatureDto;
import com.obvoto.atlassian.confluence.common.model.Feature;

import java.util.Set;

public interface FeatureService {

    Set<Feature> getAllFeatures();

    boolean isEnabledFeature(Feature feature);

    void enableFeature(Feature feature);

    void disableFeature(Feature feature);

    Set<Feature> getEnabledFeatures();

    FeatureDto toDto(Feature feature);

}
