/*
 * Response holder for the activity feed pages that getActivityWithOffset fetches.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.ZenneroActivity;

import java.util.ArrayList;

public class ActivityEndPoint {


    public ArrayList<ZenneroActivity> activity;
}
