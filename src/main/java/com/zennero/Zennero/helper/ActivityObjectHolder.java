package com.zennero.Zennero.helper;

import com.zennero.Zennero.unit.Beat;

/**
 * Static holder for passing a beat between screens.
 */
public class ActivityObjectHolder {
    /**
     * This is a single shared slot. Each assignment replaces the previous beat, which stays until
     * it is overwritten.
     */
    public static Beat aBeat;
}
