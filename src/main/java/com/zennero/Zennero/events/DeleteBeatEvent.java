package com.zennero.Zennero.events;

/**
 * Posted when a beat was deleted.
 */
public class DeleteBeatEvent {
    public int beatId;

    public DeleteBeatEvent(int beatId) {
        this.beatId = beatId;
    }
}
