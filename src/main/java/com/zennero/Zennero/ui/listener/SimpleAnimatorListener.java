package com.zennero.Zennero.ui.listener;

import android.animation.AnimatorListenerAdapter;

/**
 * An animator listener whose callbacks do nothing until overridden.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
