package com.valtalia.net.logic.callback;

/**
 * What an action hands to ApiBuild.subscribe: one callback for both outcomes.
 */
public interface DataCallback<T> extends SuccessCallback<T>, FailureCallback {
}
