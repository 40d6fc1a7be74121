package com.obvoto.microapp.platform.common.context.service;

import com.obvoto.microapp.platform.common.context.Context;

import java.util.Map;
import java.util.Set;

/**
 * Reads typed values from the String[] parameter maps carried by a Context. Each key maps to an
 * array of values, and only the first is used. The constants below are the default keys;
 * AbstractContextParameterService puts all three into getParameterKeys.
 */
public interface ContextParameterService {

    /**
     * Key of the app type parameter, returned by getAppType.
     */
    public static final String APP_TYPE = "type";
    /**
     * Key of the license parameter, returned by getLicense.
     */
    public static final String LICENSE = "lic";
    /**
     * Key of the admin flag, parsed as a Boolean by isAdmin.
     */
    public static final String IS_ADMIN = "isAdmin";

    /**
     * @return set of parameter keys
     */
    Set<String> getParameterKeys();

    /**
     * @return {@link ContextParameterService#APP_TYPE} - parameter from the current context
     */
    String getAppType();

    /**
     * @param parameters map of context parameters
     * @return {@link ContextParameterService#APP_TYPE} - parameter from the map of parameters
     */
    String getAppType(Map<String, String[]> parameters);

    /**
     * @return {@link ContextParameterService#LICENSE} - parameter from current context
     */
    String getLicense();

    /**
     * @return <b>true</b> if the current context is editor mode, false otherwise.
     * It uses {@link Context#isEditor()} method.
     */
    boolean isEditor();

    /**
     * @return <b>true</b> if the authenticated user is an Admin
     */
    boolean isAdmin();

    /**
     * @return userKey from current context
     */
    String getUserKey();

    /**
     * @return the gadget id from current context
     */
    String getGadgetId();

    /**
     * @param context to get the gadget id
     * @return the gadget id from the context parameters
     */
    String getGadgetId(Context<?> context);

    /**
     * @param parameters map with context parameters
     * @return the gadget id from the context parameters
     */
    String getGadgetId(Map<String, String[]> parameters);

    /**
     * Returns the value of the parameter from the current context. The type parameter specifies which type the value should be cast.
     *
     * @param <T>
     *            The type to cast to
     * @param parameter
     *            the parameter to get from the map
     * @param type
     *            the type to cast to
     * @return the value of the parameter from the context parameters
     */
    <T> T getParameterSingleValue(String parameter, Class<T> type);

    /**
     * Returns the value of the parameter from the context. The type parameter specifies which type the value should be cast.
     *
     * @param <T>
     *            The type to cast to
     * @param context
     *            Context of current request
     * @param parameter
     *            the parameter to get from the map
     * @param type
     *            the type to cast to
     * @return the value of the parameter from the context parameters
     */
    <T> T getParameterSingleValue(Context<?> context, String parameter, Class<T> type);

    /**
     * Returns the value of the parameter from the map of parameters. The type parameter specifies which type the value should be cast.
     *
     * @param <T>
     *            The type to cast to
     * @param parameters
     *            Map of parameters
     * @param parameter
     *            the parameter to get from the map
     * @param type
     *            the type to cast to
     * @return the value of the parameter from the parameters
     */
    <T> T getParameterSingleValue(Map<String, String[]> parameters, String parameter, Class<T> type);

    /**
     * @return unique qualifier for DeltaCache
     */
    String getDeltaCacheQualifier();
}
