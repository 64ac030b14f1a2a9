/*
 * Response holder with a list of Beat objects, used for sharedBeats pages.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.Beat;

import java.util.ArrayList;

public class BeatArrayEndPoint {

    public ArrayList<Beat> beat;

}
