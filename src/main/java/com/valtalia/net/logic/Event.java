/*
 * Wraps a Starter. start passes it a DataCallback that forwards to whichever callbacks are set
 * when the reply arrives, and keeps the returned Disposable for cencel. The callbacks are read at
 * delivery time, so they may be set before or after start.
 */
package com.valtalia.net.logic;

import com.valtalia.net.logic.callback.DataCallback;
import com.valtalia.net.logic.callback.FailureCallback;
import com.valtalia.net.logic.callback.SuccessCallback;

import io.reactivex.disposables.Disposable;

/**
 * One request: its callbacks are set, start() sends it, cencel() stops it so that neither
 * callback runs afterwards.
 */
public class Event<R> {
    private final Starter<R> starter;
    private FailureCallback failureCallback;
    private SuccessCallback<R> successCallback;
    private Disposable disposable;

    Event(Starter<R> starter) {
        this.starter = starter;
    }

    public Event<R> setFailureCallback(FailureCallback failureCallback) {
        this.failureCallback = failureCallback;
        return this;
    }

    public Event<R> setSuccessCallback(SuccessCallback<R> successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    public Event<R> start() {
        disposable = starter.start(new DataCallback<R>() {
            @Override
            public void onSuccess(R info) {
                // With no callback set, that outcome is dropped.
                if (successCallback != null) successCallback.onSuccess(info);
            }

            @Override
            public void onFailure(int state, String message) {
                if (failureCallback != null) failureCallback.onFailure(state, message);
            }
        });
        return this;
    }

    public void cencel() {
        // Before start there is nothing to stop; a Disposable that is already disposed is left
        // alone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Supplied by Logic.Bound.event, which closes over the request data and the action.
     */
    interface Starter<R> {
        Disposable start(DataCallback<R> callback);
    }
}
