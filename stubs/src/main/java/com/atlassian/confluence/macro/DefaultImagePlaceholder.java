// Stand-in for the host's wiki API: an editor image given by URL and size.
package com.atlassian.confluence.macro;

import com.atlassian.confluence.content.render.image.ImageDimensions;

/**
 * This stub exposes none of its fields, while the real class returns the URL, size and chrome flag
 * through getters.
 */
public class DefaultImagePlaceholder implements ImagePlaceholder {

    private final String url;
    private final boolean applyPlaceholderChrome;
    private final ImageDimensions dimensions;

    public DefaultImagePlaceholder(String url, boolean applyPlaceholderChrome, ImageDimensions dimensions) {
        this.url = url;
        this.applyPlaceholderChrome = applyPlaceholderChrome;
        this.dimensions = dimensions;
    }
}
