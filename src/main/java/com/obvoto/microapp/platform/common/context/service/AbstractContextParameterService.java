/*
 * Reads typed values from a context's map of String arrays, using only the first element of each
 * entry. Accessors without arguments take the calling thread's context from the holder. They pass
 * it to the context overload, which passes its parameters to the map overload, where all parsing
 * happens. A context must therefore be set for the thread before these calls, or they dereference
 * null. Subclasses must supply getGadgetId for a map and getDeltaCacheQualifier.
 */
package com.obvoto.microapp.platform.common.context.service;

import com.obvoto.microapp.platform.common.context.Context;
import com.obvoto.microapp.platform.common.context.ContextHolder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractContextParameterService implements ContextParameterService {

	protected final ContextHolder contextHolder;

	/**
	 * A mutable HashSet returned as is by getParameterKeys, so keys added by a subclass or caller
	 * are seen by every later reader.
	 */
	protected final Set<String> parameterKeys = Stream.of(APP_TYPE,
														  LICENSE,
	                                                      IS_ADMIN
													      ).collect(Collectors.toCollection(HashSet::new));

	public AbstractContextParameterService(ContextHolder contextHolder) {
		this.contextHolder = contextHolder;
	}

    public Set<String> getParameterKeys() {
        return parameterKeys;
    }

    public String getAppType() {
        return getParameterSingleValue(APP_TYPE, String.class);
    }

    @Override
    public String getAppType(Map<String, String[]> parameters) {
        return getParameterSingleValue(parameters, APP_TYPE, String.class);
    }

    @Override
    public String getLicense() {
        return getParameterSingleValue(LICENSE, String.class);
    }

    @Override
    public boolean isEditor() {
        // Reads the flag from the context object itself, not from its parameter map.
        return contextHolder.getContext().isEditor();
    }

    @Override
    public boolean isAdmin() {
        // A missing isAdmin parameter, or an empty array, yields null here, which counts as false.
        // Any value other than "true", ignoring case, gives false.
        return Boolean.TRUE.equals(getParameterSingleValue(IS_ADMIN, Boolean.class));
    }

    @Override
    public String getUserKey() {
        return contextHolder.getContext().getUserKey();
    }

    @Override
    public String getGadgetId() {
        return getGadgetId((Context<?>) contextHolder.getContext());
    }

    @Override
    public String getGadgetId(Context<?> context) {
        return getGadgetId(context.getParameters());
    }

     /*
     * (non-Javadoc)
     *
     * @see com.obvoto.microapp.platform.common.context.service.ContextParameterService#getParameterSingleValue(java.lang.String, java.lang.Class)
     */
    @Override
    public <T> T getParameterSingleValue(String parameter, Class<T> type) {
        return getParameterSingleValue((Context<?>) this.contextHolder.getContext(), parameter, type);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.obvoto.microapp.platform.common.context.service.ContextParameterService#getParameterSingleValue(com.obvoto.microapp.platform
     * .common.context.Context, java.lang.String, java.lang.Class)
     */
    @Override
    public <T> T getParameterSingleValue(Context<?> context, String parameter, Class<T> type) {
        return getParameterSingleValue(context.getParameters(), parameter, type);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.obvoto.microapp.platform.common.context.service.ContextParameterService#getParameterSingleValue(java.util.Map, java.lang.String,
     * java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getParameterSingleValue(Map<String, String[]> parameters, String parameter, Class<T> type) {
        // The map itself must be non-null. A missing key or an empty array gives null.
        String[] value = parameters.get(parameter);
        if (value != null && value.length > 0) {
            try {
                // Example: with {"42","7"} and Integer.class the result is 42 and "7" is ignored.
                // "abc" throws NumberFormatException, which is caught and gives null. Boolean
                // never throws, so "yes" becomes false. A class not listed here, such as
                // Short.class, falls through to null.
                if (type == Long.class) {
                    return (T) Long.valueOf(Long.parseLong(value[0]));
                } else if (type == Integer.class) {
                    return (T) Integer.valueOf(Integer.parseInt(value[0]));
                } else if (type == Double.class) {
                    return (T) Double.valueOf(Double.parseDouble(value[0]));
                } else if (type == Float.class) {
                    return (T) Float.valueOf(Float.parseFloat(value[0]));
                } else if (type == Boolean.class) {
                    return (T) Boolean.valueOf(Boolean.parseBoolean(value[0]));
                } else if (type == String.class) {
                    return (T) value[0];
                }
            } catch (NumberFormatException nfe) {
                return null;
            }
        }
        return null;
    }

}
