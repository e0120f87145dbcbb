package com.valtalia.net;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope that WBInterceptor and FileInterceptor put around every reply:
 * {"result_code": "0" on success, "result_message": ..., "result": the reply}.
 */
public class BaseInfo<T> {
    @SerializedName("result")
    public T data;
    public String result_code;
    public String result_message;

    public T getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }
}
