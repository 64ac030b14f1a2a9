package com.zennero.Zennero.events;

/**
 * Posted when the signed-in user changed the profile.
 */
public class ProfileDataUpdatedEvent {
}
