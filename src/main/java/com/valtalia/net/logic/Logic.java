package com.valtalia.net.logic;

import com.valtalia.net.logic.callback.DataCallback;

import io.reactivex.disposables.Disposable;

/**
 * Binds the data of a request to the action that sends it:
 * {@code Logic.create(params).action(action).event()...start()}.
 */
public class Logic<T> {
    private final T data;

    private Logic(T data) {
        this.data = data;
    }

    public static <T> Logic<T> create(T data) {
        return new Logic<>(data);
    }

    public <R> Bound<T, R> action(Action<T, R> action) {
        return new Bound<>(data, action);
    }

    /**
     * Sends the request for data and reports its outcome to callback; the Disposable stops it.
     */
    public interface Action<T, R> {
        Disposable action(T data, DataCallback<R> callback);
    }

    public static class Bound<T, R> {
        private final T data;
        private final Action<T, R> action;

        Bound(T data, Action<T, R> action) {
            this.data = data;
            this.action = action;
        }

        public Event<R> event() {
            return new Event<>(callback -> action.action(data, callback));
        }
    }
}
