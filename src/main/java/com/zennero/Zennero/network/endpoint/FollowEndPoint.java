/*
 * Follower and following pages both arrive in the follower list.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.User;

import java.util.ArrayList;

public class FollowEndPoint {

    public ArrayList<User> follower;
}
