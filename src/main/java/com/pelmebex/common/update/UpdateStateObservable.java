package com.pelmebex.common.update;

import java.util.Observable;

/** Tells its observers how the update download goes: 1 started, 2 done, 3 failed. */
public class UpdateStateObservable extends Observable {
    private static final UpdateStateObservable INSTANCE = new UpdateStateObservable();

    public static UpdateStateObservable getInstance() {
        return INSTANCE;
    }

    public void updateChangeState(int state) {
        setChanged();
        notifyObservers(state);
    }
}
