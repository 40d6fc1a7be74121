/*
 * Runs Jersey in process, with no HTTP server. An ApplicationHandler built from a one-method
 * resource, CompatibilityFeature and Jackson receives a hand-built ContainerRequest for each call.
 * call() sets the X-OSS-UI-Version header, writes the entity into the given stream and returns the
 * finished response. The test sends one version on each side of the required one and expects the
 * required version header on both answers.
 */
package com.obvoto.atlassian.common.server.rest.filter.v2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ContainerResponse;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.Test;

import com.obvoto.microapp.platform.common.compatibility.RequiredUIVersion;

/**
 * The RequiredUIVersion rule: only the v2 chart resource carries the annotation, and no REST module mounts
 * v2, so the Jersey 2 rule is checked here on a resource of its own rather than through the running host.
 */
class CompatibilityFeatureTest {

    @Path("versioned")
    @Produces(MediaType.APPLICATION_JSON)
    public static class Versioned {
        /**
         * This method requires UI 2.1.0, the boundary the two calls below fall on either side of.
         */
        @GET
        @RequiredUIVersion("2.1.0")
        public String get() {
            return "\"ok\"";
        }
    }

    /**
     * One handler per test instance, built from these three classes only, so nothing else of the
     * plug-in is involved.
     */
    private final ApplicationHandler app = new ApplicationHandler(
            new ResourceConfig(Versioned.class, CompatibilityFeature.class, JacksonFeature.class));

    @Test
    void anOlderUiIsRefusedAndEveryAnswerNamesTheRequiredVersion() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // 2.0.9 is below 2.1.0, so the call is refused with 400 and a body naming OLD_UI_VERSION.
        ContainerResponse old = call("2.0.9", body);
        assertEquals(400, old.getStatus());
        assertTrue(body.toString(StandardCharsets.UTF_8).contains("\"OLD_UI_VERSION\""), body.toString(StandardCharsets.UTF_8));
        assertEquals("2.1.0", old.getStringHeaders().getFirst("X-OSS-Required-UI-Version"));

        // 2.10.0 must pass: compared part by part, minor 10 exceeds 1, whereas as plain text
        // 2.10.0 would sort before 2.1.0.
        ContainerResponse current = call("2.10.0", new ByteArrayOutputStream());
        assertEquals(200, current.getStatus());
        assertEquals("2.1.0", current.getHeaderString("X-OSS-Required-UI-Version"));
    }

    private ContainerResponse call(String uiVersion, ByteArrayOutputStream body) throws Exception {
        ContainerRequest request = new ContainerRequest(URI.create("http://localhost/"), URI.create("http://localhost/versioned"),
                "GET", null, new MapPropertiesDelegate(), null);
        request.header("X-OSS-UI-Version", uiVersion);
        // apply writes the response entity into body and returns a future; get() waits for it.
        return app.apply(request, body).get();
    }
}
