/*
 * Shared result type for user lists: Facebook friends, email matches, taggable users.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.User;

import java.util.ArrayList;

public class UsersEndPoint {

    public ArrayList<User> user;

}
