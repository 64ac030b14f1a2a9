/*
 * Response holder giving the following status after a follow request.
 */
package com.zennero.Zennero.network.endpoint;

public class FollowSendRequestEndPoint {

    public String following_status;
}
