package com.sellatia.cpa.mvp;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.util.Configs;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services once: the app's server (the stored access token sent in the
 * "token" header of every request) and WeChat's OAuth API. Every request is sent to the base URL
 * Configs gives at that moment, so a change of the app's net_url_type (or of the server address)
 * reaches the services that DataManager keeps.
 */
public class RetrofitHelper {

    public static final String TOKEN_HEADER = "token";

    private static volatile RetrofitHelper instance;

    private final RetrofitService server;
    private final WeChatApiInterface weiXinServer;

    private RetrofitHelper() {
        OkHttpClient client = newClient()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder().url(onHost(request.url(), Configs.getBaseUrl()));
                    String token = getToken();
                    if (token != null && !token.isEmpty()) {
                        builder.header(TOKEN_HEADER, token);
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        server = retrofit(Configs.getBaseUrl(), client).create(RetrofitService.class);
        OkHttpClient weiXinClient = newClient()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(onHost(chain.request().url(), Configs.getWeChatUrl())).build()))
                .build();
        weiXinServer = retrofit(Configs.getWeChatUrl(), weiXinClient).create(WeChatApiInterface.class);
    }

    public static RetrofitHelper getInstance() {
        if (instance == null) {
            synchronized (RetrofitHelper.class) {
                if (instance == null) {
                    instance = new RetrofitHelper();
                }
            }
        }
        return instance;
    }

    public RetrofitService getServer() {
        return server;
    }

    public WeChatApiInterface getWeiXinServer() {
        return weiXinServer;
    }

    private static OkHttpClient.Builder newClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
    }

    /** Scalars first, so String replies are taken as they are; everything else is fastjson. */
    private static Retrofit retrofit(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(Retrofit2ConverterFactory.create())
                .build();
    }

    /** The URL moved to the scheme, host and port of baseUrl (all service paths are absolute). */
    private static HttpUrl onHost(HttpUrl url, String baseUrl) {
        HttpUrl base = HttpUrl.get(baseUrl);
        return url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private static String getToken() {
        try {
            return MyApplication.getContext().getAccessToken();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
