// Stand-in for the host's wiki API: a macro failed to render.
package com.atlassian.confluence.macro;

public class MacroExecutionException extends Exception {
}
