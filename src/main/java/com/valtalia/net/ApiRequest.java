package com.valtalia.net;

import com.valtalia.net.interceptor.FileInterceptor;
import com.valtalia.net.interceptor.WBInterceptor;

import io.reactivex.Observable;
import retrofit2.adapter.rxjava2.Result;

/**
 * Entry to the app's three hosts: the main API (serviceWB), the dictionary (serviceTranslate)
 * and the PDF renderer (serviceFile); and to WeChat's sign-in endpoints (serviceWechat).
 * <p>
 * The hosts are a setting: the system properties {@value #KEY_API}, {@value #KEY_TRANSLATE},
 * {@value #KEY_FILE} and {@value #KEY_WECHAT} (the last three fall back to the first), read at every request; unset, they
 * point at this machine, {@value #DEFAULT_URL}, where the stand-in server of stubs/ listens.
 */
public class ApiRequest {
    public static final String KEY_API = "voa.api.url";
    public static final String KEY_TRANSLATE = "voa.translate.url";
    public static final String KEY_FILE = "voa.file.url";
    public static final String KEY_WECHAT = "voa.wechat.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:8090/";

    static String baseUrl(String key) {
        return System.getProperty(key, System.getProperty(KEY_API, DEFAULT_URL));
    }

    public static <S, O extends Observable<Result<T>>, T> ApiBuild<S, T> serviceWB(Class<S> service, ApiBuild.Api<S, O, T> api) {
        return new ApiBuild<>(service, baseUrl(KEY_API), new WBInterceptor(), api);
    }

    public static <S, O extends Observable<Result<T>>, T> ApiBuild<S, T> serviceTranslate(Class<S> service, ApiBuild.Api<S, O, T> api) {
        return new ApiBuild<>(service, baseUrl(KEY_TRANSLATE), new WBInterceptor(), api);
    }

    /** The reply, a PDF, is saved as dir/fileName; the BaseInfo's data is then that file's path. */
    public static <S, O extends Observable<Result<T>>, T> ApiBuild<S, T> serviceFile(Class<S> service, String dir, String fileName, ApiBuild.Api<S, O, T> api) {
        return new ApiBuild<>(service, baseUrl(KEY_FILE), new FileInterceptor(dir, fileName), api);
    }

    public static <S, O extends Observable<Result<T>>, T> ApiBuild<S, T> serviceWechat(Class<S> service, ApiBuild.Api<S, O, T> api) {
        return new ApiBuild<>(service, baseUrl(KEY_WECHAT), new WBInterceptor(), api);
    }
}
