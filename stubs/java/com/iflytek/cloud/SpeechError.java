// A STAND-IN for iFlytek's SpeechError (com.iflytek.cloud), which is not served: an evaluation's
// error, with its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(String description) {
        super(description);
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
