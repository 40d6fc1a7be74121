// Stand-in for the host's application links API: what a linked application says about itself.
package com.atlassian.applinks.spi;

public interface Manifest {

    Long getBuildNumber();
}
