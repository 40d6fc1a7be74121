/*
 * Server-side CommonFieldMappingService in which both field id lookups are unsupported, so every
 * call throws UnsupportedOperationException.
 */
package com.obvoto.atlassian.common.server.service;

import com.obvoto.atlassian.confluence.common.service.CommonFieldMappingService;

import javax.inject.Named;
import javax.inject.Singleton;

@Named
@Singleton
public class ServerFieldMappingService implements CommonFieldMappingService {


    /**
     * Throws on every call, whatever the state, so callers on this platform must not depend on an
     * organizations field id.
     */
    @Override
    public String getOrganizationsFieldId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getRequestParticipantsFieldId() {
        throw new UnsupportedOperationException();
    }

}
