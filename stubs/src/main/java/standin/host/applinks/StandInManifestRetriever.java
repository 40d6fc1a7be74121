/*
 * The host stand-in's application link: reads a linked application's manifest over HTTP from
 * <rpcUrl>/rest/applinks/1.0/manifest, answered as JSON ({"buildNumber": ..., ...}).
 */
package standin.host.applinks;

import com.atlassian.applinks.api.ApplicationType;
import com.atlassian.applinks.spi.Manifest;
import com.atlassian.applinks.spi.manifest.ManifestNotFoundException;
import com.atlassian.applinks.spi.manifest.ManifestRetriever;
import com.atlassian.sal.api.net.Request;
import com.atlassian.sal.api.net.ResponseException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;

/**
 * Reads the manifest as JSON and keeps only its build number, whereas the real Manifest also gives
 * the id, name, type, version and URL.
 */
public class StandInManifestRetriever implements ManifestRetriever {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public Manifest getManifest(URI uri, ApplicationType type) throws ManifestNotFoundException {
        String manifestUrl = StandInApplicationLink.resolve(uri, "/rest/applinks/1.0/manifest");
        try {
            String body = new StandInApplicationLinkRequest(Request.MethodType.GET, manifestUrl)
                    .setHeader("Accept", "application/json")
                    .executeAndReturn(response -> response.isSuccessful() ? response.getResponseBodyAsString() : null);
            if (body == null) {
                throw new ManifestNotFoundException("No manifest at " + manifestUrl);
            }
            JsonNode buildNumber = MAPPER.readTree(body).path("buildNumber");
            Long value = buildNumber.isMissingNode() || buildNumber.isNull() ? null : Long.valueOf(buildNumber.asText());
            return () -> value;
        } catch (ResponseException | IOException | NumberFormatException e) {
            throw new ManifestNotFoundException("No manifest at " + manifestUrl + ": " + e.getMessage());
        }
    }
}
