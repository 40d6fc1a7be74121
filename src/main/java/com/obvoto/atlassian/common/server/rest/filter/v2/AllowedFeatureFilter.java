/*
 * Hides an endpoint whose required feature is switched off. On each request it takes the Feature
 * from @AllowedFeature, with the method's value winning over the class's, and asks FeatureService
 * whether it is enabled. If it is not, the filter aborts with a JSON 404. It runs at authorization
 * priority (2000), after the authentication filter.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.obvoto.atlassian.confluence.common.model.Feature;
import com.obvoto.atlassian.confluence.common.rest.annotation.AllowedFeature;
import com.obvoto.atlassian.confluence.common.service.FeatureService;

import java.io.IOException;

import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Response;

import org.springframework.core.annotation.AnnotationUtils;

@Priority(Priorities.AUTHORIZATION)
public class AllowedFeatureFilter implements ContainerRequestFilter {

    private final FeatureService featureService;
    private final ResourceInfo resourceInfo;

    public AllowedFeatureFilter(FeatureService featureService, ResourceInfo resourceInfo) {
        this.featureService = featureService;
        this.resourceInfo = resourceInfo;
    }

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        AllowedFeature classAnnotations = resourceInfo.getResourceClass().getAnnotation(AllowedFeature.class);
        AllowedFeature methodAnnotations = AnnotationUtils.findAnnotation(resourceInfo.getResourceMethod(), AllowedFeature.class);

        // getFeature returns null only when neither annotation is present, and
        // AllowedFeatureFeature does not register this filter in that case.
        Feature featureToCheck = getFeature(classAnnotations, methodAnnotations);

        if (!featureService.isEnabledFeature(featureToCheck)) {
            // A 404 rather than a 403 makes a disabled feature look like a missing endpoint.
            // abortWith stops the later request filters and the resource method.
            writeNotFoundResponse(containerRequestContext);
        }
    }

    private Feature getFeature(AllowedFeature classAnnotations, AllowedFeature methodAnnotations) {
        if (methodAnnotations != null) {
            return methodAnnotations.value();
        }

        if (classAnnotations != null) {
            return classAnnotations.value();
        }

        return null;
    }

    private void writeNotFoundResponse(ContainerRequestContext containerRequestContext) {
        // The body is the JSON text {"status":404,"message":"Not Found"}, sent with an explicit
        // application/json content type.
        JsonObject error = new JsonObject();
        error.add("status", new JsonPrimitive(404));
        error.add("message", new JsonPrimitive("Not Found"));

        containerRequestContext.abortWith(Response.status(Response.Status.NOT_FOUND)
                .header("Content-Type", "application/json")
                .entity(error.toString())
                .build()
        );
    }

}
