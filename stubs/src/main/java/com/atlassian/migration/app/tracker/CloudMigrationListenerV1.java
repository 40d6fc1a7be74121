// Stand-in for the host's app migration API: an app's listener for migrations to the cloud.
package com.atlassian.migration.app.tracker;

import java.util.Set;

public interface CloudMigrationListenerV1 {

    void onRegistrationAccepted();

    void onStartAppMigration(String transferId, MigrationDetailsV1 migrationDetails);

    void onRegistrarRemoved();

    String getCloudAppKey();

    String getServerAppKey();

    Set<AccessScope> getDataAccessScopes();
}
