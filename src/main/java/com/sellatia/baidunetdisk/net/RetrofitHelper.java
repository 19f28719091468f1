package com.sellatia.baidunetdisk.net;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit service for Baidu's REST API. RetrofitService names absolute Baidu URLs;
 * every request is sent to ApiConfig.BASE_URL instead (scheme, host and port replaced, the
 * base's path put in front), so the host comes from the setting.
 */
public class RetrofitHelper {

    private static volatile RetrofitHelper sInstance;

    private final RetrofitService mServer;

    public static RetrofitHelper getInstance() {
        if (sInstance == null) {
            synchronized (RetrofitHelper.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitHelper();
                }
            }
        }
        return sInstance;
    }

    private RetrofitHelper() {
        HttpUrl base = ApiConfig.baseHttpUrl();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(toBase(base, request.url())).build());
                })
                .build();
        mServer = new Retrofit.Builder()
                .baseUrl(base)
                .client(client)
                // Scalars first: getUserinfo and getRealVideoUrl take the body as a String;
                // everything else is fastjson.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(RetrofitService.class);
    }

    public RetrofitService getServer() {
        return mServer;
    }

    private static HttpUrl toBase(HttpUrl base, HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port());
        String basePath = base.encodedPath();
        if (!"/".equals(basePath) && !url.encodedPath().startsWith(basePath)) {
            builder.encodedPath(basePath.substring(0, basePath.length() - 1) + url.encodedPath());
        }
        return builder.build();
    }
}
