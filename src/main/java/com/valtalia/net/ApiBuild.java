package com.valtalia.net;

import android.content.Context;

import com.valtalia.net.converter.GsonConverterFactory;
import com.valtalia.net.logic.callback.DataCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.Result;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * A request made ready by ApiRequest: the Retrofit service S on one host, behind one interceptor.
 * subscribe() sends it on the io scheduler and reports on the main thread.
 */
public class ApiBuild<S, T> {
    /** The state given to FailureCallback when no reply came (no connection, timeout...). */
    public static final int STATE_NETWORK = -1;
    static final String MESSAGE_NETWORK = "网络连接失败，请稍后重试";
    static final String MESSAGE_SERVER = "服务器异常";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Picks the call to make on the service, e.g. {@code api -> api.translate(params)}. */
    public interface Api<S, O extends Observable<Result<T>>, T> {
        O request(S api);
    }

    private final Class<S> service;
    private final String baseUrl;
    private final Interceptor interceptor;
    private final Api<S, ?, T> api;

    ApiBuild(Class<S> service, String baseUrl, Interceptor interceptor, Api<S, ?, T> api) {
        this.service = service;
        this.baseUrl = baseUrl;
        this.interceptor = interceptor;
        this.api = api;
    }

    /**
     * The context is accepted for the callers' sake (it may be null); the request does not need it.
     */
    public Disposable subscribe(Context context, DataCallback<T> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT.newBuilder().addInterceptor(interceptor).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        Observable<Result<T>> observable = api.request(retrofit.create(service));
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> deliver(result, callback),
                        error -> callback.onFailure(STATE_NETWORK, MESSAGE_NETWORK));
    }

    private static <T> void deliver(Result<T> result, DataCallback<T> callback) {
        if (result.isError() || result.response() == null) {
            callback.onFailure(STATE_NETWORK, MESSAGE_NETWORK);
            return;
        }
        Response<T> response = result.response();
        T body = response.body();
        if (!response.isSuccessful() || body == null) {
            callback.onFailure(response.code(), MESSAGE_SERVER);
        } else if (body instanceof BaseInfo && !"0".equals(((BaseInfo<?>) body).result_code)) {
            BaseInfo<?> info = (BaseInfo<?>) body;
            callback.onFailure(state(info.result_code), info.result_message != null ? info.result_message : MESSAGE_SERVER);
        } else {
            callback.onSuccess(body);
        }
    }

    private static int state(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return STATE_NETWORK;
        }
    }
}
