package com.zennero.Zennero.events;

/**
 * Posted when a new app version is available; forceUpdate means the old one may not be used.
 */
public class AppUpdateAvailableEvent {
    public final int latestVersionCode;
    public final String changeLog;
    public final boolean forceUpdate;

    public AppUpdateAvailableEvent(int latestVersionCode, String changeLog) {
        this(latestVersionCode, changeLog, false);
    }

    public AppUpdateAvailableEvent(int latestVersionCode, String changeLog, boolean forceUpdate) {
        this.latestVersionCode = latestVersionCode;
        this.changeLog = changeLog;
        this.forceUpdate = forceUpdate;
    }
}
