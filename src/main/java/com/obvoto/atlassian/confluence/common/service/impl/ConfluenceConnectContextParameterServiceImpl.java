/*
 * Adds the Confluence page context (pageId, pageVersion, macroId) to the context parameters known
 * to the base service, and reads those values back one at a time. A gadget id for a macro is built
 * from all three values when a page id is present. Without one, it falls back to the base
 * service's app type.
 */
package com.obvoto.atlassian.confluence.common.service.impl;

import com.obvoto.atlassian.confluence.common.service.ConfluenceConnectContextParameterService;
import com.obvoto.microapp.platform.common.context.ContextHolder;
import com.obvoto.microapp.platform.common.context.service.AbstractContextParameterService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Named("contextParameterService")
@Singleton
public class ConfluenceConnectContextParameterServiceImpl extends AbstractContextParameterService
        implements ConfluenceConnectContextParameterService {
    /**
     * These keys are added to the keys the base service already recognises. The set is built once
     * per instance and never changed afterwards.
     */
    private final Set<String> parameterKeys = Stream.of(
            "pageId",
            "pageVersion",
            "macroId").collect(Collectors.toCollection(HashSet::new));

    @Inject
    public ConfluenceConnectContextParameterServiceImpl(final ContextHolder contextHolder) {
        super(contextHolder);
    }

    @Override
    public Set<String> getParameterKeys() {
        // The result is a new set, so a key present in both sources appears once and the stored
        // field is not exposed.
        return Stream.concat(super.getParameterKeys().stream(), parameterKeys.stream()).collect(Collectors.toSet());
    }

    /**
     * pageId 123, pageVersion 4 and macroId "m1" give "123:4:m1". With a page id but no version,
     * %d prints null, giving "123:null:m1". The request's parameter map is read here, while the
     * no-argument getters below rely on the base service's own lookup.
     */
    @Override
    public String getGadgetId(Map<String, String[]> parameterMap) {
        final Long pageId = getParameterSingleValue(parameterMap, "pageId", Long.class);
        if (pageId == null) {
            return getAppType(parameterMap);
        }

        final Integer pageVersion = getParameterSingleValue(parameterMap, "pageVersion", Integer.class);
        final String macroId = getParameterSingleValue(parameterMap, "macroId", String.class);
        return String.format("%d:%d:%s", pageId, pageVersion, macroId);
    }

    @Override
    public Long getPageId() {
        return getParameterSingleValue("pageId", Long.class);
    }

    @Override
    public Integer getPageVersion() {
        return getParameterSingleValue("pageVersion", Integer.class);
    }

    @Override
    public String getMacroId() {
        return getParameterSingleValue("macroId", String.class);
    }

    @Override
    public String getDeltaCacheQualifier() {
        return "";
    }
}
