package com.zennero.Zennero.events;

/**
 * Posted when a new beat was shared.
 */
public class ShareBeatEvent {
}
