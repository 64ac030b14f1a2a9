/*
 * An empty abstract class used as the type of the callback that CoachMarkInjector.show accepts and
 * stores.
 */
package com.zennero.Zennero.coachmark;

public abstract class CoachMarkCallback {
}
