/*
 * Response holder listing beats found by a search in list.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.Beat;

import java.util.ArrayList;

public class SearchBeatEndPoint {

    public ArrayList<Beat> list;
}
