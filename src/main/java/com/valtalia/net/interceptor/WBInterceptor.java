package com.valtalia.net.interceptor;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps every non-empty response body in a JSON envelope. A success gets result_code "0", and
 * anything else gets the HTTP status as a string. The raw body text goes in result as a JSON
 * string, so callers must parse it a second time.
 */
public class WBInterceptor extends WBCacheInterceptor {
    @Override
    Response intercept(Response response, String url, String result){
        if (response.isSuccessful()) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result_message","成功");
                jsonObj.put("result_code","0");
                jsonObj.put("result",result);
                String body = jsonObj.toString();
                // Reuses the original content type, so an envelope built from an HTML reply is
                // still labelled HTML.
                ResponseBody rspBody = ResponseBody.create(response.body().contentType(), body);
                return response.newBuilder().body(rspBody).build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result_message","服务器异常");
                jsonObj.put("result_code",response.code()+"");
                jsonObj.put("result",result);
                ResponseBody rspBody = ResponseBody.create(response.body().contentType(), jsonObj.toString());

                return response.newBuilder().body(rspBody ).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when building the envelope threw; the unwrapped response passes on.
        return response;
    }
}
