// Stand-in for the host's app migration API: where an app uploads its data for a transfer
// (the host stand-in implements it).
package com.atlassian.migration.app.tracker;

import java.io.OutputStream;

public interface AppCloudMigrationGateway {

    /** Returns a stream that takes one labelled piece of app data for the transfer; the caller closes it. */
    OutputStream createAppData(String transferId, String label);
}
