/*
 * Response holder listing ExploreUser entries in its user field.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.ExploreUser;

import java.util.ArrayList;

public class ExplorePeopleEndPoint {

    public ArrayList<ExploreUser> user;
}
