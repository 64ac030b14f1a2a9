// Stand-in for simple-fb's OnProfileListener (com.sromku.simple.fb is not served).
// Callers override what they need and call super, so both callbacks have empty bodies here.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

    public void onComplete(Profile response) {
    }

    public void onFail(String reason) {
    }
}
