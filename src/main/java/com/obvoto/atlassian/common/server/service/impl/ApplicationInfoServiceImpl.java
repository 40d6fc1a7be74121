/*
 * Reads META-INF/application.properties from the classpath once, at construction, and exposes its
 * playground flag. A missing file leaves the properties empty, so playground is false. A read
 * error fails construction with a RuntimeException.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.core.util.ClassLoaderUtils;
import com.obvoto.atlassian.common.server.service.ApplicationInfoService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class ApplicationInfoServiceImpl implements ApplicationInfoService {


    private boolean playground;

    public ApplicationInfoServiceImpl() {
        init();
    }

    private void init() {
        Properties properties = properties();
        // Boolean.parseBoolean gives true only for the text true in any case; an absent or any
        // other value gives false.
        this.playground = Boolean.parseBoolean(properties.getProperty("playground"));
    }


    @Override
    public boolean isPlayground() {
        return playground;
    }

    private Properties properties() {
        Properties result = new Properties();
        try {
            InputStream inputStream = ClassLoaderUtils.getResourceAsStream(
                    "META-INF/application.properties",
                    getClass());
            if (inputStream != null) {
                result.load(inputStream);
            }
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
