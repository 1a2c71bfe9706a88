/*
 * Builds one Retrofit client per process for ApiConfig.BASE_URL and hands out ApiService
 * implementations from it. The constructor sets up OkHttp with a 5 MB (1024 × 1024 × 5 bytes)
 * cache in the app cache directory, 10-second timeouts, retry on connection failure and
 * LoggingInterceptor. It then sets up Retrofit with Gson conversion and RxJava 2 call adapters.
 * Callers go through getInstance().getApi(). App.getAppContext() must already work on that first
 * call, because the constructor reads the cache directory from it.
 */
package com.bravelor.tv.base.net.http;

import com.bravelor.tv.App;
import com.bravelor.tv.api.ApiConfig;
import com.bravelor.tv.api.service.ApiService;

import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {


  private Retrofit retrofit;

  private final Retrofit.Builder retrofitBuilder;

  private OkHttpClient.Builder okHttpBuilder;

  /**
   * INSTANCE is created when InstanceHolder is first loaded, on the first call here. JVM class
   * initialization makes that creation happen once, even when threads race.
   */
  public static ApiClient getInstance() {

    return ApiClient.InstanceHolder.INSTANCE;
  }

  /**
   * 初始化retrofit
   */
  private ApiClient() {
    //OkHttp 缓存空间
        Cache cache = new Cache(App.getAppContext().getCacheDir(),
            1024 * 1024 * 5);

    //设置 okhttp
    okHttpBuilder = new OkHttpClient.Builder();
    //设置 cache
    okHttpBuilder.cache(cache);
    //设置超时时间
    okHttpBuilder.connectTimeout(10, TimeUnit.SECONDS);
    okHttpBuilder.readTimeout(10, TimeUnit.SECONDS);
    okHttpBuilder.writeTimeout(10, TimeUnit.SECONDS);
    // Lets OkHttp retry a request on its own after a connection failure, before the error reaches
    // the caller's observer.
    okHttpBuilder.retryOnConnectionFailure(true);

    //设置api拦截器
    final LoggingInterceptor apiInterceptor = new LoggingInterceptor();

    // As an application interceptor, it sees each call once. It adds its headers there and may
    // answer from ResponseCache without touching the network.
    okHttpBuilder.addInterceptor(apiInterceptor);


    //设置retrofit
    retrofitBuilder = new Retrofit.Builder();
    //设置baseurl
    retrofitBuilder.baseUrl(ApiConfig.BASE_URL + "/");

    //设置转换器

    retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
    //设置使用rxjava
      retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));

    //设置okhttp
    retrofitBuilder.client(okHttpBuilder.build());
    // The base URL gets a trailing "/" because Retrofit rejects a base URL whose path does not end
    // in one. The call adapter makes each returned Observable subscribe on Schedulers.io() by
    // default, which keeps network work off the subscribing thread.
    retrofit = retrofitBuilder.build();
  }

  private static class InstanceHolder {

    /**
     * The one ApiClient of the process, built on first use.
     */
    final static ApiClient INSTANCE = new ApiClient();
  }

  private Retrofit getRetrofit() {
    return retrofit;
  }


  /**
   * @return 获取接口list
   */
  public ApiService getApi() {
    // Each call asks the shared Retrofit for an ApiService implementation, so every caller gets
    // the same client, interceptor and cache.
    return getRetrofit().create(ApiService.class);
  }



}
