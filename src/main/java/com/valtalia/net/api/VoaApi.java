/*
 * Declares the Retrofit endpoints the app calls, each resolved against the client's base URL.
 * Every method returns an Observable of Result wrapping BaseInfo<String>, so the payload arrives
 * as a raw string for callers to parse, and Result delivers HTTP and network failures as values
 * instead of stream errors. Callers pass request parameters as maps that Retrofit appends to the
 * query string.
 */
package com.valtalia.net.api;

import com.valtalia.net.BaseInfo;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

public interface VoaApi {
    //获取新闻资讯
    @GET("api/v2/feed?")
    Observable<Result<BaseInfo<String>>> getVoaInfoList(@QueryMap Map<String, String> params);

    //获取特别英语
    @GET("feed?&syncText=1")
    Observable<Result<BaseInfo<String>>> getVoaSpecialEnglish(@QueryMap Map<String, String> params);

    //查看是否签到
    @GET("api/v2/getdailyattendance?")
    Observable<Result<BaseInfo<String>>> getDailyAttendance(@QueryMap Map<String, String> params);
    //签到
    @POST("api/v2/dailyattendance?")
    Observable<Result<BaseInfo<String>>> dailyAttendance(@QueryMap Map<String, String> params);

    //翻译
    @GET("api/dictionary.php?")
    Observable<Result<BaseInfo<String>>> translate(@QueryMap Map<String, String> params);

    //获取发布者的标签
    @GET("api/v2/publishertag?")
    Observable<Result<BaseInfo<String>>> getPublisherTabs(@QueryMap Map<String, String> params);

    //新闻文章点击量
    @GET("api/v2/increasepageview?")
    Observable<Result<BaseInfo<String>>> increasePageview(@QueryMap Map<String, Object> params);

    //将h5导出成pdf
    @Streaming//声明大文件写入
    @POST("pdf")
    Observable<Result<BaseInfo<String>>> getPdf(@Body Map<String, Object> params);

    //查看用户vip权限
    @GET("privilege/userPrivilege?")
    Observable<Result<BaseInfo<String>>> userPrivilege(@QueryMap Map<String, String> params);

    //生成预支付订单
    @GET("privilege/createOrder?")
    Observable<Result<BaseInfo<String>>> createOrder(@QueryMap Map<String, String> params);

    //查看订单状态
    @GET("privilege/queryOrderStatus?")
    Observable<Result<BaseInfo<String>>> queryOrderStatus(@QueryMap Map<String, String> params);

    //获取app版本信息，检查更新
    @GET("api/v1/appVersionInfo?")
    Observable<Result<BaseInfo<String>>> appVersionInfo();

    //获取app版本：审核信息
    @GET("api/v1/adcontrol")
    Observable<Result<BaseInfo<String>>> getAuditStatus(@QueryMap Map<String, String> params);

    //获取发布者信息
    @GET("api/v1/publisher/info?")
    Observable<Result<BaseInfo<String>>> appPublisherInfo(@QueryMap Map<String, String> params);
}
