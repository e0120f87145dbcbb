/*
 * Rewrites query parameters before the call, then turns a PDF response into a file on disk. POST
 * requests lose their URL query. Other methods get a query rebuilt from SignUtil.getOpenSignMap.
 * After the call, a response whose Content-Type contains "pdf" is streamed to filePath/fileName,
 * and the body is replaced by a JSON envelope with result_message, result_code and result. Because
 * the path is fixed per instance, every download through one instance overwrites the same file.
 */
package com.valtalia.net.interceptor;

import com.valtalia.net.util.SignUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInterceptor implements Interceptor {
    String filePath = "";
    String fileName = "";
    public FileInterceptor(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // For POST the whole query string is stripped and nothing is added back; the body passes
        // on as it was.
        if ("POST".equals(request.method())) {
            HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();

            Map<String, String> params = new HashMap<>();
            Set<String> queryParameterNames = request.url().queryParameterNames();
            for (String s : queryParameterNames) {
                params.put(s, request.url().queryParameter(s));
                // The loop reads names from the original url, which edits to the builder do not
                // change.
                httpUrlBuilder.removeAllQueryParameters(s);
            }

            request = request.newBuilder()
                    .url(httpUrlBuilder.build())
                    .build();
        } else {
            HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();

            Map<String, String> params = new HashMap<>();
            Set<String> queryParameterNames = request.url().queryParameterNames();
            for (String s : queryParameterNames) {
                // queryParameter returns only the first value of a repeated name, so ?a=1&a=2
                // reaches signing as a=1.
                params.put(s, request.url().queryParameter(s));
                httpUrlBuilder.removeAllQueryParameters(s);
            }

            // The returned map becomes the entire new query.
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

        final Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        // May be null when the server sends no Content-Type; "application/pdf" matches the
        // contains check below.
        String type = response.headers().get("Content-Type");
        // 仅在下载成功后赋值
        File file = null;
        {
            if (responseBody != null && type != null && type.contains("pdf")) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String savePath = filePath;
                File dir = new File(savePath);
                // mkdir creates only the last path level, so a missing parent makes createNewFile
                // below fail.
                if (!dir.exists()) {
                    dir.mkdir();
                }

                File pdfFile = new File(savePath, fileName);
                // Any earlier download at the same path is removed before the new copy is written.
                if (pdfFile.exists()) {
                    pdfFile.delete();
                }
                // If the directory is missing, this throws IOException: the body is closed and the
                // exception leaves intercept.
                try {
                    pdfFile.createNewFile();
                } catch (IOException e) {
                    responseBody.close();
                    throw e;
                }

                try {
                    is = responseBody.byteStream();
                    responseBody.contentLength();

                    fos = new FileOutputStream(pdfFile);
                    // Copies up to 2048 bytes per read until read returns -1 at end of stream.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        // 下载中
                    }
                    fos.flush();
                    // 下载完成
                    file = pdfFile;
                } catch (Exception e) {
                    // On a read or write failure file stays null, the partly written file remains
                    // on disk, and the error envelope below is returned.
                    e.printStackTrace();
                } finally {
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // file is set only after the full copy and flush, so this branch means a complete
        // download.
        if (response.isSuccessful() && file != null) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result_message","成功");
                jsonObj.put("result_code","0");
                // Android's JSONObject writes a non-JSON value through its toString, so result
                // becomes the file's path string.
                jsonObj.put("result",file);
                String body = jsonObj.toString();
                ResponseBody rspBody = ResponseBody.create(MediaType.parse("application/json"), body);
                return response.newBuilder().body( rspBody ).build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Also runs for a successful non-PDF response; a 200 JSON reply becomes result_code
            // "200" with an empty result.
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("result_message","服务器异常");
                jsonObj.put("result_code",response.code()+"");
                jsonObj.put("result","");
                ResponseBody rspBody = ResponseBody.create(response.body().contentType(), jsonObj.toString());
                // The original body is closed because the new envelope body replaces it.
                response.body().close();
                return response.newBuilder().body( rspBody ).build();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when building the envelope threw; the request is sent again and that raw
        // response is returned.
        return chain.proceed(request);
    }
}
