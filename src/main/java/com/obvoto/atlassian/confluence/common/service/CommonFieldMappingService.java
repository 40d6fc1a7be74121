/*
 * Supplies the organizations and request participants field ids as plain strings.
 */
package com.obvoto.atlassian.confluence.common.service;

public interface CommonFieldMappingService {
    String getOrganizationsFieldId();
    String getRequestParticipantsFieldId();
}
