/*
 * Response holder carrying a list of Place objects in places.
 */
package com.zennero.Zennero.network.endpoint;

import com.zennero.Zennero.unit.Place;

import java.util.ArrayList;

public class PlacesEndPoint {

    public ArrayList<Place> places;

}
