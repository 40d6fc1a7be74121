// Stand-in for the host's app migration API: details of a started migration (the plug-in reads none).
package com.atlassian.migration.app.tracker;

public class MigrationDetailsV1 {
}
