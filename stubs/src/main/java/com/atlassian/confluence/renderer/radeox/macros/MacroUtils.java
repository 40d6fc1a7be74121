// Stand-in for the host's wiki API: the starting Velocity context of a macro (a new, mutable map).
package com.atlassian.confluence.renderer.radeox.macros;

import java.util.HashMap;
import java.util.Map;

public class MacroUtils {

    public static Map<String, Object> defaultVelocityContext() {
        // This stub returns an empty map, while the real method fills in the standard Velocity
        // context objects.
        return new HashMap<>();
    }
}
