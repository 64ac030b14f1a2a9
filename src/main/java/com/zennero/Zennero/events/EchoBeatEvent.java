package com.zennero.Zennero.events;

import com.zennero.Zennero.unit.Echo;

/**
 * Posted when an echo of a beat was posted.
 */
public class EchoBeatEvent {
    public int beatId;
    public Echo echo;

    public EchoBeatEvent(int beatId, Echo echo) {
        this.beatId = beatId;
        this.echo = echo;
    }
}
