/*
 * Callback pair reporting either an untyped result or an error code, message and cause.
 */
package com.zennero.Zennero.model.listener;

public interface BasicNetworkResponseListener {

    public void onSuccess(Object result);
    public void onFailure(int errorCode, String message, String cause);
}
