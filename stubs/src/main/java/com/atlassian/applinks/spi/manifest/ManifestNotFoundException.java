// Stand-in for the host's application links API: no manifest could be read from the linked application.
package com.atlassian.applinks.spi.manifest;

public class ManifestNotFoundException extends Exception {

    public ManifestNotFoundException(String message) {
        super(message);
    }
}
