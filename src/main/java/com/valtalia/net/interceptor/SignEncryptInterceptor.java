/*
 * Signs request parameters through SignUtil.getOpenSignMap, forwarding the valueUrlencode flag,
 * and then proceeds. Form bodies are rebuilt from the signed map. Multipart bodies pass unchanged.
 * Other POSTs have their URL query moved into a new signed form body. All remaining requests get a
 * signed query. Responses are returned as they come.
 */
package com.valtalia.net.interceptor;

import com.valtalia.net.util.SignUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class SignEncryptInterceptor implements Interceptor {
    /**
     * The no-argument constructor leaves this false; every signing call in intercept receives it.
     */
    private boolean valueUrlencode = false;

    public SignEncryptInterceptor() {

    }

    public SignEncryptInterceptor(boolean valueUrlencode) {
        this.valueUrlencode = valueUrlencode;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (request.body() instanceof FormBody) {
            //将表单参数签名后重新设置requestbody
            Map<String, String> params = new HashMap<>();  //原请求的表单参数
            FormBody formBody = (FormBody) request.body();
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            // FormBody returns decoded names and values, and HashMap keeps the last value of a
            // repeated name, unlike the query paths, which keep the first.
            for (int i = 0; i < formBody.size(); i++) {
                params.put(formBody.name(i), formBody.value(i));
            }

            Map<String, String> openSignMap = SignUtil.getOpenSignMap(params, valueUrlencode);

            for (String s : openSignMap.keySet()) {
                // The builder encodes again; field order follows the map's key iteration, not the
                // original form order.
                bodyBuilder.add(s, openSignMap.get(s));
            }

            formBody = bodyBuilder.build();
            request = request.newBuilder()
                    .method(request.method(), formBody)
                    .url(request.url())
                    .build();
        } else if (request.body() instanceof MultipartBody) {
            //文件上传
            return chain.proceed(request);
        } else {
            // A POST with no body or a non-form body has that body dropped. POST /x?a=1&b=2
            // becomes POST /x with a form body built from getOpenSignMap({a=1, b=2}).
            if ("POST".equals(request.method())) {
                HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();

                Map<String, String> params = new HashMap<>();
                Set<String> queryParameterNames = request.url().queryParameterNames();
                for (String s : queryParameterNames) {
                    params.put(s, request.url().queryParameter(s));
                    httpUrlBuilder.removeAllQueryParameters(s);
                }

                FormBody formBody = null;
                Map<String, String> openSignMap = SignUtil.getOpenSignMap(params, valueUrlencode);
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                for (String s : openSignMap.keySet()) {
                    bodyBuilder.add(s, openSignMap.get(s));
                }
                formBody = bodyBuilder.build();

                request = request.newBuilder()
                        .method(request.method(), formBody)
                        .url(httpUrlBuilder.build())
                        .build();
            } else {
                // GET and other non-POST methods keep their body and receive the signed map as
                // their query.
                HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();

                Map<String, String> params = new HashMap<>();
                Set<String> queryParameterNames = request.url().queryParameterNames();
                for (String s : queryParameterNames) {
                    params.put(s, request.url().queryParameter(s));
                    httpUrlBuilder.removeAllQueryParameters(s);
                }

                Map<String, String> openSignMap = SignUtil.getOpenSignMap(params, valueUrlencode);

                for (String s : openSignMap.keySet()) {
                    httpUrlBuilder.addQueryParameter(s, openSignMap.get(s));
                }

                httpUrlBuilder.scheme(request.url().scheme());
                httpUrlBuilder.host(request.url().host());

                request = request.newBuilder()
                        .method(request.method(), request.body())
                        .url(httpUrlBuilder.build())
                        .build();
            }
        }
        return chain.proceed(request);
    }
}
