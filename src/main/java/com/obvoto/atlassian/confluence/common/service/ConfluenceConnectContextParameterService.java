/*
 * Extends the platform context parameter service with lookups for page id, page version and macro
 * id, whose string keys are the three constants.
 */
package com.obvoto.atlassian.confluence.common.service;

import com.obvoto.microapp.platform.common.context.service.ContextParameterService;

public interface ConfluenceConnectContextParameterService extends ContextParameterService {
    String PAGE_ID = "pageId";
    String PAGE_VERSION = "pageVersion";
    String MACRO_ID = "macroId";

    Long getPageId();

    Integer getPageVersion();

    String getMacroId();
}
