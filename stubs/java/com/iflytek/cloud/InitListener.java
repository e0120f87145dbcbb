// A STAND-IN for iFlytek's InitListener (com.iflytek.cloud), which is not served: told the outcome
// (0 = ready) of creating an engine.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
