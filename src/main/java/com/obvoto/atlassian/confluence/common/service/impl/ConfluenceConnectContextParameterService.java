/*
 * Exposes the Confluence page ID, page version and macro ID held in the current request context,
 * and registers their keys alongside the parent service's keys. Each getter asks the shared
 * ContextHolder for the current context on every call, so the values follow whatever context is
 * active at that moment.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * {@link ContextParameterService} implementation for Confluence Cloud Connect Add-Ons.
 *
 */
@Named
@Singleton
public class ConfluenceConnectContextParameterService extends ContextParameterService {
    // Constants
    public static final String PAGE_ID = "pageId";
    public static final String PAGE_VERSION = "pageVersion";
    public static final String MACRO_ID = "macroId";

    /**
     * Built once per instance and only read afterwards, as the source of this class's extra keys.
     */
    private final Set<String> parameterKeys = Stream.of(PAGE_ID, PAGE_VERSION, MACRO_ID)
                                             .collect(Collectors.toCollection(HashSet::new));

    @Inject
    public ConfluenceConnectContextParameterService(ContextHolder contextHolder) {
        super(contextHolder);
    }

    @Override
    public Set<String> getParameterKeys() {
        // Builds a new set on every call from the parent's keys plus these three, so a key that
        // both define appears once.
        return Stream.concat(super.getParameterKeys().stream(), parameterKeys.stream()).collect(Collectors.toSet());
    }

    public Long getPageId() {
        // Asks the context for the single pageId value as a Long.
        return contextHolder.getContext().getParameterSingleValue(PAGE_ID, Long.class);
    }

    public Integer getPageVersion() {
        // Same lookup as the page ID, but the pageVersion value is requested as an Integer.
        return contextHolder.getContext().getParameterSingleValue(PAGE_VERSION, Integer.class);
    }

    public String getMacroId() {
        // The macro ID is requested as a String.
        return contextHolder.getContext().getParameterSingleValue(MACRO_ID, String.class);
    }

}
