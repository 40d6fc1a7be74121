/*
 * Servlet filter base that also reports where it applies: its paths, its exclusions (null by
 * default), its dispatcher types (all by default) and its priority.
 */
package com.obvoto.microapp.platform.common.filter;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

public abstract class MicroAppPlatformServletFilter implements Filter {

    public abstract String[] getPath();

    public String[] getExcludes() {
        return null;
    }

    public EnumSet<DispatcherType> getDispatches() {
        return EnumSet.allOf(DispatcherType.class);
    }

    public abstract int getPriority();

}
