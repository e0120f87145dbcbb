package com.valtalia.net.interceptor;

import android.text.TextUtils;

import com.valtalia.net.util.SignUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * Signs the request the same way as the other interceptors: a POST's query moves into a signed
 * form body, and any other method has its query re-signed. It then buffers the whole response body
 * as text, gunzipping it when the Content-Encoding header says gzip. The response, final URL and
 * text go to the abstract three-argument intercept, whose return value replaces the response.
 * Subclasses supply only that hook.
 */
public abstract class WBCacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if ("POST".equals(request.method())) {
            HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
            Map<String, String> params = new HashMap<>();
            Set<String> queryParameterNames = request.url().queryParameterNames();
            for (String s : queryParameterNames) {
                // Only the POST path skips empty names, which leaves them on the URL instead of
                // moving them into the body.
                if (TextUtils.isEmpty(s))
                    continue;
                params.put(s, request.url().queryParameter(s));
                httpUrlBuilder.removeAllQueryParameters(s);
            }
            FormBody body = null;
            Map<String, String> openSignMap = SignUtil.getOpenSignMap(params);
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String s : openSignMap.keySet()) {
                bodyBuilder.add(s, openSignMap.get(s));
            }
            body = bodyBuilder.build();
            request = request.newBuilder()
                    .method(request.method(), body)
                    .url(httpUrlBuilder.build())
                    .build();
        } else {
            HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();
            Map<String, String> params = new HashMap<>();
            Set<String> queryParameterNames = request.url().queryParameterNames();
            for (String s : queryParameterNames) {
                params.put(s, request.url().queryParameter(s));
                httpUrlBuilder.removeAllQueryParameters(s);
            }
            Map<String, String> openSignMap = SignUtil.getOpenSignMap(params);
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
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            long contentLength = responseBody.contentLength();
            BufferedSource source = responseBody.source();
            // Pulls the entire body into memory. Later reads use clones of that buffer, so the
            // response body stays readable for the subclass.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            //解压
            if ("gzip".equals(response.headers().get("Content-Encoding"))) {
                // The clone keeps the buffered compressed bytes intact; only the local buffer is
                // replaced by the decompressed copy.
                GzipSource gzippedResponseBody = new GzipSource(buffer.clone());
                buffer = new Buffer();
                buffer.writeAll(gzippedResponseBody);
            }
            MediaType contentType = responseBody.contentType();
            Charset charset = null;
            if (contentType != null) {
                // Uses UTF-8 when the content type names no charset, and the next check covers a
                // missing content type, so charset is never null below.
                charset = contentType.charset(StandardCharsets.UTF_8);
            }
            if (charset == null) {
                charset = StandardCharsets.UTF_8;
            }
            // An unknown length of -1, as with chunked replies, still reaches the hook; only a
            // declared length of 0 skips it.
            if (charset != null && contentLength != 0) {
                request = request.newBuilder().build();
                final String url = request.url().toString();
                // 读取服务器返回的结果
                String result = buffer.clone().readString(charset);
                // The string is read from a clone, so the hook receives a response whose body has
                // not been consumed.
                return intercept(response, url, result);
            }
        }
        // This line is reached for a null or empty body. The response goes on as it came.
        return response;
    }

    /**
     * Package-private, so only subclasses in this package can implement it. Implementations must
     * return the response to pass on.
     */
    abstract Response intercept(Response response, String url, String result) throws IOException;
}
