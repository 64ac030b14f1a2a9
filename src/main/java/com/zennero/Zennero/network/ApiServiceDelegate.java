/*
 * Completion callback for ApiService calls: success with the parsed result, or error.
 */
package com.zennero.Zennero.network;

import com.zennero.Zennero.unit.ZenneroError;

public interface ApiServiceDelegate<T> {
    public void success(T object);
    public void error (ZenneroError errorMessage);
}
