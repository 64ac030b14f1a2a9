/*
 * Callbacks through which a model reports a parsed result or a failure for a request, and signals
 * before and after its data resets.
 */
package com.zennero.Zennero.model.listener;

import com.zennero.Zennero.core.ServerRequestManager;

public interface ModelDataChangeListener {
    public void onRequestReceived(ServerRequestManager.ServerRequest request, Object data);
    public void onRequestFail(ServerRequestManager.ServerRequest request, int errorCode, String message, String cause);
    public void  onDataWillReset();
    public void  onDataDidReset();
}
