/*
 * Registers itself with the cloud migration accessor once Spring has initialised the bean, and
 * deregisters in the PreDestroy hook. When a migration starts, through either callback variant, it
 * asks MigrationService for a snapshot of settings and custom colours and writes it as JSON into
 * an app-data entry labelled "custom-charts-settings" under the transfer id. Both the cloud and
 * the server app keys are the plugin key, and three fixed data access scopes are declared.
 * IOException failures during the upload are logged rather than rethrown.
 */
package com.obvoto.atlassian.common.server.service.impl;

import com.atlassian.migration.app.tracker.AccessScope;
import com.atlassian.migration.app.tracker.CloudMigrationAccessor;
import com.atlassian.migration.app.tracker.MigrationDetails;
import com.atlassian.migration.app.tracker.MigrationDetailsV1;
import com.obvoto.atlassian.common.server.migration.LocalCloudMigrationAccessor;
import com.obvoto.atlassian.common.server.service.JsonMapperService;
import com.obvoto.atlassian.common.server.service.MigrationListener;
import com.obvoto.atlassian.common.server.service.MigrationService;
import com.obvoto.atlassian.common.server.service.PluginService;
import com.obvoto.atlassian.confluence.common.dto.MigrationDto;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PreDestroy;
import javax.inject.Named;
import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * This implementation prepares for and performs data migration from the server
 * to the cloud.
 */
@Named
@Singleton
public class MigrationListenerImpl implements MigrationListener, InitializingBean {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationListenerImpl.class);

    /**
     * Unwrapped once in the constructor; the same accessor registers, deregisters and supplies the
     * gateway, so destroy removes the very listener that afterPropertiesSet added.
     */
    private final CloudMigrationAccessor accessor;

    private final JsonMapperService jsonMapperService;

    private final PluginService pluginService;

    private final MigrationService migrationService;

    public MigrationListenerImpl(final LocalCloudMigrationAccessor accessor,
                                 final JsonMapperService jsonMapperService,
                                 final PluginService pluginService,
                                 final MigrationService migrationService) {
        this.accessor = accessor.getCloudMigrationAccessor();
        this.jsonMapperService = jsonMapperService;
        this.pluginService = pluginService;
        this.migrationService = migrationService;
    }

    @Override
    public void onRegistrationAccepted() {
        LOGGER.info("The migration listener is ready to take migrations events");
    }

    // deprecated variant of the migration callback, handled the same way
    @SuppressWarnings("deprecation")
    public void onStartAppMigration(String transferId, MigrationDetails migrationDetails) {
        // Only the transfer id is used; the migration details are ignored by both callbacks.
        migrate(transferId);
    }

    @Override
    public void onStartAppMigration(String transferId, MigrationDetailsV1 migrationDetails) {
        migrate(transferId);
    }

    @Override
    public void onRegistrarRemoved() {
        LOGGER.info("The listener is no longer active");
    }

    @Override
    public String getCloudAppKey() {
        return pluginService.getPluginKey();
    }

    @Override
    public String getServerAppKey() {
        // Returns the same plugin key as getCloudAppKey, so both sides of the migration are
        // declared under one key.
        return pluginService.getPluginKey();
    }

    @Override
    public Set<AccessScope> getDataAccessScopes() {
        // Builds a new mutable HashSet on every call, so callers never share the returned set.
        return Stream.of(AccessScope.APP_DATA_OTHER,
                AccessScope.PRODUCT_DATA_OTHER,
                AccessScope.MIGRATION_TRACING_IDENTITY)
                .collect(Collectors.toCollection(HashSet::new)
                );
    }

    @Override
    public void afterPropertiesSet() {
        // Registering here instead of in the constructor hands the listener out only after Spring
        // has finished setting the bean up.
        accessor.registerListener(this);
    }

    @PreDestroy
    public void destroy() {
        LOGGER.info("Deregistering listener");
        this.accessor.deregisterListener(this);
    }

    private void migrate(final String transferId) {
        try {
            final MigrationDto migrationDto = migrationService.prepareMigration();
            // The label names the app-data entry within this transfer; the stream it returns
            // receives the serialised DTO.
            final OutputStream settingsDataStream = accessor.getCloudMigrationGateway().createAppData(transferId, "custom-charts-settings");
            jsonMapperService.writeValue(settingsDataStream, migrationDto);
            // The stream is closed only after the whole DTO has been written to it.
            settingsDataStream.close();
        } catch (final IOException e) {
            // Only IOException is caught, so the callback returns normally after a failed upload,
            // while runtime exceptions still propagate to the caller.
            LOGGER.error("Error uploading files to the cloud", e);
        }
    }
}
