/*
 * Result of updatePrivateMode: the privacy mode as an integer.
 */
package com.zennero.Zennero.network.endpoint;

public class PrivateModeEndPoint {

    public int privacy_mode;

}
