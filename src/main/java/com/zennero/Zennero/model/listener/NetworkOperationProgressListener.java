/*
 * Reports progress as a current amount out of a total.
 */
package com.zennero.Zennero.model.listener;

public interface NetworkOperationProgressListener {
    public void onProgress(int progress, int total);
}
