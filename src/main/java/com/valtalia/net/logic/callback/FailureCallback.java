package com.valtalia.net.logic.callback;

/**
 * Receives a failed request: state is the reply's result_code, the HTTP status, or
 * {@link com.valtalia.net.ApiBuild#STATE_NETWORK}; message is never null.
 */
public interface FailureCallback {
    void onFailure(int state, String message);
}
