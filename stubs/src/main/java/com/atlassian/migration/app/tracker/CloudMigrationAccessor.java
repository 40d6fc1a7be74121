// Stand-in for the host's app migration API: holds the registered migration listeners and the upload
// gateway. The host stand-in creates it with its gateway and reads the listeners to start a migration.
package com.atlassian.migration.app.tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudMigrationAccessor {

    private final List<CloudMigrationListenerV1> listeners = new CopyOnWriteArrayList<>();
    private final AppCloudMigrationGateway gateway;

    public CloudMigrationAccessor(AppCloudMigrationGateway gateway) {
        this.gateway = gateway;
    }

    /** Adds the listener and tells it that it is registered. */
    public void registerListener(CloudMigrationListenerV1 listener) {
        listeners.add(listener);
        listener.onRegistrationAccepted();
    }

    public void deregisterListener(CloudMigrationListenerV1 listener) {
        listeners.remove(listener);
    }

    public AppCloudMigrationGateway getCloudMigrationGateway() {
        return gateway;
    }

    public List<CloudMigrationListenerV1> getListeners() {
        return new ArrayList<>(listeners);
    }
}
