/*
 * Serves feature flags as JSON under the "features" REST path. An anonymous GET returns the names
 * of the enabled features and, when asked, every feature converted to a DTO and sorted by label.
 * Two PUTs marked with the ADMIN role turn one feature on or off by its path key. Every request is
 * handed to the injected FeatureService, which holds the flag state, so this resource keeps no
 * state of its own.
 */
package com.obvoto.atlassian.common.server.rest.v1;

import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.obvoto.atlassian.confluence.common.dto.FeatureDto;
import com.obvoto.atlassian.confluence.common.dto.FeaturesDto;
import com.obvoto.atlassian.confluence.common.model.Feature;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedRole;
import com.obvoto.atlassian.confluence.common.rest.annotation.Role;
import com.obvoto.atlassian.confluence.common.service.FeatureService;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Scanned
@Singleton
@Path("features")
@Consumes(MediaType.APPLICATION_JSON)
public class FeatureResource {

	private final FeatureService featureService;

	@Inject
	public FeatureResource(FeatureService featureService) {
		this.featureService = featureService;
	}

	@AnonymousAllowed
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getFeatures(@QueryParam("extended") boolean extended) {
		// Enabled features are reduced to their name() strings, so clients get plain keys rather
		// than full DTOs.
		List<String> enabledFeaturesDtos = featureService.getEnabledFeatures().stream().map(Feature::name).collect(Collectors.toList());
		FeaturesDto featuresDto = new FeaturesDto();
		featuresDto.setEnabledFeatures(enabledFeaturesDtos);
		// A missing "extended" query parameter binds to false, so the default response leaves
		// allFeatures unset.
		if (extended) {
			// Each feature is converted by the service and then ordered by label; labels must be
			// non-null, because Comparator.comparing throws on a null key.
			List<FeatureDto> allFeatureDtos = featureService.getAllFeatures().stream().map(featureService::toDto)
					.sorted(Comparator.comparing(FeatureDto::getLabel))
					.collect(Collectors.toList());
			featuresDto.setAllFeatures(allFeatureDtos);
		}
		return Response.ok(featuresDto).build();
	}

	@PUT
	@Path("/{featureKey}/enable")
	@AllowedRole(Role.ADMIN)
	public Response enableFeature(@PathParam("featureKey") Feature feature) {
		featureService.enableFeature(feature);
		// Success returns 204 with no body for both enable and disable.
		return Response.noContent().build();
	}

	@PUT
	@Path("/{featureKey}/disable")
	@AllowedRole(Role.ADMIN)
	public Response disableFeature(@PathParam("featureKey") Feature feature) {
		featureService.disableFeature(feature);
		return Response.noContent().build();
	}
}
