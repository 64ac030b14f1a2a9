/*
 * Response holder carrying a list of AbstractMusic items in its song field.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.AbstractMusic;

import java.util.ArrayList;

public class AbstractMusicEndPoint {

    public ArrayList<AbstractMusic> song;
}
