/*
 * Base for request services that need application links: it passes the JsonMapperService to
 * AbstractRequest and keeps the ApplicationLinkService for subclasses.
 */
package com.obvoto.atlassian.confluence.server.service.impl;

import com.atlassian.applinks.api.ApplicationLinkService;
import com.obvoto.atlassian.common.server.client.AbstractRequest;
import com.obvoto.atlassian.common.server.service.JsonMapperService;

public abstract class AbstractNonAuthenticatedRequestService extends AbstractRequest {
    protected final ApplicationLinkService applicationLinkService;
    
    protected AbstractNonAuthenticatedRequestService(ApplicationLinkService applicationLinkService,
            JsonMapperService jsonMapperService) {
        super(jsonMapperService);
        this.applicationLinkService = applicationLinkService;
    }
}
