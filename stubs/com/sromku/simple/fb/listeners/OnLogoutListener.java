// Stand-in for simple-fb's OnLogoutListener (com.sromku.simple.fb is not served).
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

    void onLogout();

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
