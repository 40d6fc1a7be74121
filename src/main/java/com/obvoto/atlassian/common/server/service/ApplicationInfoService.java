/*
 * Reports whether the application is running in playground mode.
 */
package com.obvoto.atlassian.common.server.service;

public interface ApplicationInfoService {


    /**
     * True when the application runs in playground mode
     *
     * @return True when the application runs in playground mode
     */
    boolean isPlayground();

}
