/*
 * Exposes feature toggles: a read endpoint returns the enabled feature names, optionally with a
 * full listing, and two PUT endpoints annotated AllowedRole(Role.ADMIN) enable or disable one
 * feature. The read runs in a read-only transaction. Each toggle endpoint checks that the feature
 * is among all known features before changing it. Feature is an enum, so enabled features are
 * reported by constant name.
 */
package com.obvoto.atlassian.confluence.common.rest.v1;

import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.dto.FeatureDto;
import com.obvoto.atlassian.confluence.common.dto.FeaturesDto;
import com.obvoto.atlassian.confluence.common.model.Feature;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.FeatureService;
import com.obvoto.microapp.platform.common.jpa.transaction.ReadOnlyTransaction;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;
import javax.transaction.Transactional;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@AnonymousAllowed
@AnonymousSiteAccess
@Named
@Singleton
@Transactional
@Path("features")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class FeatureResource {

    private final FeatureService featureService;

    @Inject
    public FeatureResource(FeatureService featureService) {
        this.featureService = featureService;
    }

    @GET
    @ReadOnlyTransaction
    public Response getFeatures(@QueryParam("extended") boolean extended) {
        Set<Feature> enabledFeatures = featureService.getEnabledFeatures();
        // Names come from Enum.name, so the response lists the enum constants' identifiers rather
        // than their labels.
        List<String> enabledFeaturesDtos = enabledFeatures.stream()
                .map(Enum::name)
                .collect(Collectors.toList());

        FeaturesDto featuresDto = new FeaturesDto();
        featuresDto.setEnabledFeatures(enabledFeaturesDtos);

        if (extended) {
            // The full list is converted to DTOs and sorted by label, giving an alphabetical order
            // that does not depend on the set's iteration order.
            List<FeatureDto> allFeatureDtos = featureService.getAllFeatures().stream()
                    .map(featureService::toDto)
                    .sorted(Comparator.comparing(FeatureDto::getLabel))
                    .collect(Collectors.toList());
            featuresDto.setAllFeatures(allFeatureDtos);
        }

        return Response.ok(featuresDto).build();
    }

    @AllowedRole(Role.ADMIN)
    @PUT
    @Path("{featureKey}/enable")
    public Response enableFeature(@PathParam("featureKey") Feature feature) {

        // A feature not in getAllFeatures yields 404 and is never passed to enableFeature.
        if (!featureService.getAllFeatures().contains(feature)) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        featureService.enableFeature(feature);

        // Success returns 204 with no body.
        return Response.noContent().build();
    }

    @AllowedRole(Role.ADMIN)
    @PUT
    @Path("{featureKey}/disable")
    public Response disableFeature(@PathParam("featureKey") Feature feature) {

        // Same guard as the enable endpoint: an unknown feature gets 404 before disableFeature
        // runs.
        if (!featureService.getAllFeatures().contains(feature)) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }

        featureService.disableFeature(feature);

        return Response.noContent().build();
    }
}
