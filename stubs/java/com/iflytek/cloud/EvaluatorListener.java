// A STAND-IN for iFlytek's EvaluatorListener (com.iflytek.cloud), which is not served: what an
// evaluation reports, on the main thread. The volume runs from 0 to 30.
package com.iflytek.cloud;

public interface EvaluatorListener {
    void onVolumeChanged(int volume, byte[] data);

    void onEndOfSpeech();

    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);
}
