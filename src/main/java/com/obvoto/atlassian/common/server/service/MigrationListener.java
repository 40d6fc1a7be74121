/*
 * Names the app's cloud migration listener as a CloudMigrationListenerV1 and adds no methods of
 * its own.
 */
package com.obvoto.atlassian.common.server.service;

import com.atlassian.migration.app.tracker.CloudMigrationListenerV1;

public interface MigrationListener extends CloudMigrationListenerV1 {


}
