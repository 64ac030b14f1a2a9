/*
 * Callbacks for one server request: the raw JSON on success, an error code with message and cause
 * on failure, and a request paired with a suspended one on credential updates.
 */
package com.zennero.Zennero.model.listener;

import com.google.gson.JsonElement;
import com.zennero.Zennero.core.ServerRequestManager;

public interface NetworkOperationListener {
    public void onOperationSuccess(ServerRequestManager.ServerRequest request, JsonElement response);

    public void onOperationFail(ServerRequestManager.ServerRequest request, int errorCode, String message, String cause);

    public void onCredentialUpdated(ServerRequestManager.ServerRequest request, ServerRequestManager.ServerRequest suspendedRequest);
}
