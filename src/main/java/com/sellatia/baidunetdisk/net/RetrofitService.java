/*
 * Declares the Baidu Pan open-platform REST calls used by the app as a Retrofit interface, with
 * each call returning an RxJava Observable. The absolute URLs bypass any base URL. Parameters such
 * as access_token either go in the query maps or are named explicitly.
 */
package com.sellatia.baidunetdisk.net;

import com.sellatia.baidunetdisk.bean.NetFileListBean;
import com.sellatia.baidunetdisk.bean.ShareFileBean;
import com.sellatia.baidunetdisk.bean.VideoAdBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface RetrofitService {
    @GET("https://pan.baidu.com/rest/2.0/xpan/file?method=list")
    Observable<NetFileListBean> getFileList(@QueryMap Map<String, Object> map);

    @GET("https://pan.baidu.com/rest/2.0/xpan/file?method=videolist")
    Observable<NetFileListBean> getVideoList(@Query("access_token") String access_token);

    @GET("https://pan.baidu.com/rest/2.0/xpan/multimedia?method=filemetas")
    Observable<NetFileListBean> getFileInfo(@QueryMap Map<String, Object> map);

    @GET("https://pan.baidu.com/rest/2.0/xpan/file?method=streaming")
    Observable<VideoAdBean> getVideoUrl(@QueryMap Map<String, Object> map, @Header("User-Agent") String user_agent);

    /**
     * Same endpoint as getVideoUrl; it differs only in that the body is delivered as a String
     * instead of being converted to VideoAdBean.
     */
    @GET("https://pan.baidu.com/rest/2.0/xpan/file?method=streaming")
    Observable<String> getRealVideoUrl(@QueryMap Map<String, Object> map, @Header("User-Agent") String user_agent);

    /**
     * The token travels in the query string, while the map is serialized as the request body by
     * whichever converter is registered.
     */
    @POST("https://pan.baidu.com/rest/2.0/xpan/share/set")
    Observable<ShareFileBean> shareFile(@Query("access_token") String access_token, @Body Map<String, Object> body);

    @GET("https://pan.baidu.com/rest/2.0/xpan/nas?method=uinfo")
    Observable<String> getUserinfo(@Query("access_token") String access_token);
}
