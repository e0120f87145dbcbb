// A STAND-IN for iFlytek's EvaluatorResult (com.iflytek.cloud), which is not served: the text
// (XML) that an evaluation engine gives back.
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String result;

    public EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
