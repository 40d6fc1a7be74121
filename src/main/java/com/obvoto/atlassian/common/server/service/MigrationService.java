/*
 * Prepares a migration and returns its details as a MigrationDto.
 */
package com.obvoto.atlassian.common.server.service;

import com.obvoto.atlassian.confluence.common.dto.MigrationDto;

public interface MigrationService {

    MigrationDto prepareMigration();

}
