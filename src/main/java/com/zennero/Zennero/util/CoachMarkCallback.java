/*
 * Empty abstract base type for the callback handed to CoachMarkInjector.show.
 */
package com.zennero.Zennero.util;

public abstract class CoachMarkCallback {
}
