package com.obvoto.microapp.platform.common.context.service;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service responsible to provide data residency region configuration.
 */
public interface RegionService {

    public static final String GLOBAL_REGION = "global";

    /**
     * Name of the cookie used to carry the data residency region.
     */
    public static final String REGION_COOKIE_NAME = "data-residency-region";

    /**
     * Gets the service for the region
     *
     * @param defaultCurrentRegion
     *            the default region
     * @param getter
     *            provides the service bean
     * @param response
     *            the response to the client
     * @return the bean for the service in the chosen region
     */
    <T> T getForRegion(String defaultCurrentRegion, Function<Boolean, T> getter, HttpServletResponse response);

    Cookie getRegionCookie(String currentRegion);

    /**
     * Attempts to detect and return the current region from the connect URI.
     *
     * @param request The HttpServletRequest used to retrieve the connect URI.
     * @return The current region as a String.
     */
    String detectRegionFromConnectUri(HttpServletRequest request);

    /**
     * Detects the region by checking the region cookie in the request.
     *
     * @param request The HttpServletRequest containing the cookies.
     * @param defaultRegion The default region.
     * @return The region as a String.
     */
    String detectRegionFromCookies(final HttpServletRequest request, String defaultRegion);

    /**
     * Gets the region code of the currently running instance
     *
     * @return the region code of the currently running instance
     */
    String currentRegion();

    /**
     * Returns the list of all data residency regions
     * 
     * @return the list of all data residency regions
     */
    List<String> getRegions();
    
    /**
     * Work completes asynchronously; failures surface only through the returned future, so callers
     * must join it or attach a handler to see them.
     */
    CompletableFuture<Void> setMigrationStartedAt(Long migrationStartedAt);
    
    /**
     * Returns at once with a future, like setMigrationStartedAt.
     */
    CompletableFuture<Void> migrateRegion(String userKey, String targetRegion, boolean retainAaidHash);

    Set<String> getAvailableRegions();
    
    boolean isAtlassianRegionSupported(String region);
    
    
    String getHostFromRequest(HttpServletRequest request);
    
    /**
     * Returns the region in which custom charts are stored.
     * 
     * @return region name
     */
    String getCustomChartsTargetRegion(String currentRegion);
}
