/*
 * Receives progress updates as a current value out of a maximum value.
 */
package com.zennero.Zennero.network;

public interface ProgressListener {
    void onProgress(long current, long max);
}
