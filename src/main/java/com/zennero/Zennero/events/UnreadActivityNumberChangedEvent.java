package com.zennero.Zennero.events;

/**
 * Posted when the unread state of the activity feed changed.
 */
public class UnreadActivityNumberChangedEvent {
}
