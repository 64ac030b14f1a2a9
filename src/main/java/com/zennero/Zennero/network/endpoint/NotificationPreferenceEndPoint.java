/*
 * Holds eight notification preference values, type1 to type8. toArrayList returns them in that
 * order, the same order in which postNotificationPreference numbers its type1..typeN fields, so a
 * fetched list can be posted back unchanged.
 */
package com.zennero.Zennero.network.endpoint;

import java.util.ArrayList;

public class NotificationPreferenceEndPoint {


    public int type1;
    public int type2;
    public int type3;
    public int type4;
    public int type5;
    public int type6;
    public int type7;
    public int type8;

    public NotificationPreferenceEndPoint() {
    }

    public ArrayList<Integer> toArrayList(){

        ArrayList<Integer> list = new ArrayList<Integer>();

        list.add(type1);
        list.add(type2);
        list.add(type3);
        list.add(type4);
        list.add(type5);
        list.add(type6);
        list.add(type7);
        list.add(type8);

        return list;
    }

}
