// Stand-in for the host's application links API: fetches a linked application's manifest (the host stand-in implements it).
package com.atlassian.applinks.spi.manifest;

import com.atlassian.applinks.api.ApplicationType;
import com.atlassian.applinks.spi.Manifest;

import java.net.URI;

public interface ManifestRetriever {

    Manifest getManifest(URI uri, ApplicationType type) throws ManifestNotFoundException;
}
