/*
 * Exposes the host's CloudMigrationAccessor as an injectable singleton, so beans receive it
 * through injection and every caller of the getter gets the same reference.
 */
package com.obvoto.atlassian.common.server.migration;

import com.atlassian.migration.app.tracker.CloudMigrationAccessor;
import com.atlassian.plugins.osgi.javaconfig.OsgiServices;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Hands the host's app-migration accessor, an OSGi service, to MigrationListenerImpl. It is looked
 * up once, when this bean is created.
 */
@Named
@Singleton
public class LocalCloudMigrationAccessor {

    private final CloudMigrationAccessor cloudMigrationAccessor;

    public LocalCloudMigrationAccessor() {
        // Nothing catches a failure of this lookup, so if the service cannot be imported the bean
        // itself is not created.
        this.cloudMigrationAccessor = OsgiServices.importOsgiService(CloudMigrationAccessor.class);
    }

    public CloudMigrationAccessor getCloudMigrationAccessor() {
        return cloudMigrationAccessor;
    }
}
