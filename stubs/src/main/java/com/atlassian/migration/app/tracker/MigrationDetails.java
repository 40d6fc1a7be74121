// Stand-in for the host's app migration API: details of a started migration, older form (the plug-in reads none).
package com.atlassian.migration.app.tracker;

public class MigrationDetails {
}
