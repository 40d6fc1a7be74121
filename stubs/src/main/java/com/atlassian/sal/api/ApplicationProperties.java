// Stand-in for the host's SAL API: facts about the host application (the host stand-in implements it).
package com.atlassian.sal.api;

public interface ApplicationProperties {

    String getPlatformId();

    String getBaseUrl(UrlMode urlMode);

    String getBuildNumber();
}
