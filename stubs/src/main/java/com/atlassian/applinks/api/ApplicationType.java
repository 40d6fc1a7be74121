// Stand-in for the host's application links API: the kind of a linked application.
package com.atlassian.applinks.api;

public interface ApplicationType {
}
