/*
 * Turns macro parameters into typed objects by delegating to the injected JSON mapper:
 * readMacroParams parses a JSON stream into the target class, and convertMacroParams maps an
 * existing key/value map onto it.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.confluence.common.service.impl.MacroParamsService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class MacroParamsServiceImpl implements MacroParamsService {
    @Inject
    private volatile JsonMapperService jsonMapperService;

    @Override
    public <T> T readMacroParams(InputStream inputStream, Class<T> tClass) throws IOException {
        return jsonMapperService.readValue(inputStream, tClass);
    }

    @Override
    public <T> T convertMacroParams(Map<String, Object> params, Class<T> tClass) {
        return jsonMapperService.convertValue(params, tClass);
    }
}
