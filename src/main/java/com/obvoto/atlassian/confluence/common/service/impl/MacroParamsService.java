/*
 * Turns macro parameters into an object of a requested class, read either from a stream or from a
 * map.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface MacroParamsService {

    <T> T readMacroParams(InputStream inputStream, Class<T> clazz) throws IOException;

    <T> T convertMacroParams(Map<String, Object> params, Class<T> clazz);

}
