/*
 * Immutable holder for a server address, version code, app id and test server package, all set
 * once in the constructor.
 */
package com.zalderia.staff.helpers;

public class StatusInfo {
    public final String serverUrl;
    public final int versionCode;
    public final String appId;
    public final String testServerPackage;

    public StatusInfo(String serverUrl, int versionCode, String appId, String testServerPackage) {
        this.serverUrl = serverUrl;
        this.versionCode = versionCode;
        this.appId = appId;
        this.testServerPackage = testServerPackage;
    }
}
