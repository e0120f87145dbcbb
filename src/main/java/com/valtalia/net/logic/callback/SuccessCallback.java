package com.valtalia.net.logic.callback;

/**
 * Receives the reply of a request that succeeded.
 */
public interface SuccessCallback<T> {
    void onSuccess(T info);
}
