// Stand-in for AllenVersionChecker v2: the library runs its mission in this service; here the
// mission runs in DownloadBuilder and this only tells whether one is going on.
package com.allenliu.versionchecklib.v2.ui;

public final class VersionService {
    /** true from executeMission until the mission ends (no update, failure, closed, installed) */
    public static volatile boolean isServiceAlive;

    private VersionService() {
    }
}
