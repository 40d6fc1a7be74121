// Stand-in for the host's app migration API: a kind of data an app's migration may access.
package com.atlassian.migration.app.tracker;

public enum AccessScope {
    APP_DATA_OTHER, PRODUCT_DATA_OTHER, MIGRATION_TRACING_IDENTITY
}
