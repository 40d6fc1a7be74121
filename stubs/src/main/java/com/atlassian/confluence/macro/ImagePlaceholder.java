// Stand-in for the host's wiki API: the editor image of a macro.
package com.atlassian.confluence.macro;

public interface ImagePlaceholder {
}
