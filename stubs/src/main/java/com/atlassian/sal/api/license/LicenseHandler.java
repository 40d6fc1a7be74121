// Stand-in for the host's SAL API: the host's own licence details (the host stand-in implements it).
package com.atlassian.sal.api.license;

public interface LicenseHandler {

    String getServerId();
}
