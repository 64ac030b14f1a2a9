/*
 * Response holder wrapping a single Beat in its beat field.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.Beat;

public class BeatEndPoint {

    public Beat beat;

}
