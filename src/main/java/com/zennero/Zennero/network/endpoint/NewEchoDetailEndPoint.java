/*
 * Holds a list of Echo objects with a count; both fields stay package-private and are read through
 * getters.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.Echo;

import java.util.ArrayList;

public class NewEchoDetailEndPoint {

    ArrayList<Echo> echo;
    int count;

    public ArrayList<Echo> getEcho() {
        return echo;
    }

    public int getCount() {
        return count;
    }
}
