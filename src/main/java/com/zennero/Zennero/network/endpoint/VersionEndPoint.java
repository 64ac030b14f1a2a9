/*
 * Holds a version number, its change log and a force-update flag.
 */
package com.zennero.Zennero.network.endpoint;

public class VersionEndPoint {

    public int version;
    public String changeLog;
    public boolean forceUpdate;
}
