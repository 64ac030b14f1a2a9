/*
 * Contract for turning one parsed JSON object into a model of type T.
 */
package com.zennero.Zennero.core;

import org.json.JSONObject;

public interface ModelAdapter<T> {

    public T adapt(JSONObject json);
}
