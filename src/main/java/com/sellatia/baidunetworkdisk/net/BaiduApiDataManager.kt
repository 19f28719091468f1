/*
 * Wraps the netdisk HTTP endpoints the app uses behind one lazily created instance. List, info,
 * ad-URL and share requests go through the Retrofit service and come back as an Observable or a
 * BaiduApiDataHelper wrapper, while the real playback-URL requests use OkHttpUtils with callbacks.
 * getVideoInfo ties these together: it looks for a playable local file or a finished M3U8 download
 * first. Only then does it chain getFileInfo, getADVideoUrl and getRealVideoUrl (or
 * getRealAudioUrl for audio) to reach one of the listener's methods. Retrofit calls take the token
 * from the caller, while the OkHttp calls read it from BaiduNetDiskManager.
 */
package com.sellatia.baidunetworkdisk.net

import android.os.Build
import android.os.Handler
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.bean.FileInfo
import com.sellatia.baidunetdisk.bean.NetFileListBean
import com.sellatia.baidunetdisk.bean.ShareFileBean
import com.sellatia.baidunetdisk.bean.VideoAdBean
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetdisk.model.GetPlayInfoListener
import com.sellatia.baidunetdisk.net.ApiConfig
import com.sellatia.baidunetdisk.net.RetrofitHelper
import com.sellatia.baidunetdisk.net.RetrofitService
import com.sellatia.baidunetdisk.utils.FileDownloadHelper
import com.sellatia.baidunetdisk.utils.MD5Util
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import io.reactivex.Observable
import jaygoo.library.m3u8downloader.M3U8Downloader
import okhttp3.Call
import java.io.File

class BaiduApiDataManager private constructor() {

    /**
     * Set once in init from the shared RetrofitHelper, so every request made through this instance
     * uses the same service object.
     */
    private lateinit var mRetrofitService:RetrofitService

    init {
        mRetrofitService = RetrofitHelper.getInstance().server
    }

    companion object {
        @Volatile
        private var instance: BaiduApiDataManager? = null
        fun getInstance(): BaiduApiDataManager {
            if (instance == null) {
                synchronized(BaiduApiDataManager::class.java) {
                    if (instance == null)
                        instance =
                            BaiduApiDataManager()
                }
            }
            return instance!!
        }
    }

    /**
     * 获取用户信息
     */
    fun getUserInfo(token: String): Observable<String> {
        return mRetrofitService.getUserinfo(token)
    }

    /**
     * 获取网盘所有视频
     */
    fun getVideoList(token: String): Observable<NetFileListBean> {
        return mRetrofitService.getVideoList(token)
    }

    /**
     * 获取网盘文件列表
     */
    fun getFileList(token: String, dir: String): BaiduApiDataHelper<NetFileListBean> {
        // The values are sent unchanged as a query map, and the resulting Observable is wrapped so
        // callers subscribe with a BaiduApiDataHelper.OnResultListener, as getVideoInfo does.
        val params = hashMapOf<String, Any>(
            "access_token" to token,
            "dir" to dir,
            "limit" to 10000,
            "web" to "web",
            "folder" to 0,
            "order" to "name"
        )
        val observable = mRetrofitService.getFileList(params)
        return BaiduApiDataHelper(observable)
    }

    /**
     * 获取广告视频播放地址
     */
    fun getADVideoUrl(token: String, path: String): BaiduApiDataHelper<VideoAdBean> {
        val params = hashMapOf<String, Any>(
            "access_token" to token,
            "path" to path,
            "type" to "M3U8_FLV_264_480",
            "nom3u8" to "1"
        )
        // The ad-video and ad-audio requests hit the same service method and differ only in the
        // type value and this second string argument.
        val observable = mRetrofitService.getVideoUrl(params, "xpanvideo;test;1.0.10;Android;10;flv")
        return BaiduApiDataHelper(observable)
    }

    /**
     * 获取音频广告地址
     */
    fun getADAudioUrl(token: String, path: String): BaiduApiDataHelper<VideoAdBean> {
        val params = hashMapOf<String, Any>(
            "access_token" to token,
            "path" to path,
            "type" to "M3U8_MP3_128",
            "nom3u8" to "1"
        )
        val observable = mRetrofitService.getVideoUrl(params, "xpanvideo;sellatia;1.0;Android;10;mp3")
        return BaiduApiDataHelper(observable)
    }

    /**
     * 获取文件信息（含下载地址）
     */
    fun getFileInfo(token: String, fsids: List<Long>): BaiduApiDataHelper<NetFileListBean> {
        // The fsids list goes into the map as a List, so how it is serialized depends on
        // RetrofitService and its converter.
        val params = hashMapOf<String, Any>(
            "access_token" to token,
            "fsids" to fsids,
            "dlink" to 1
        )
        val observable = mRetrofitService.getFileInfo(params)
        return BaiduApiDataHelper(observable)
    }

    /**
     * 根据广告视频链接，请求返回真实的【视频链接】
     */
    fun getRealVideoUrl(data: FileInfo, adBean: VideoAdBean, mStringCallback: StringCallback) {
        // Build.VERSION.CODENAME is appended as-is, and the suffix depends on the file extension,
        // compared case-insensitively: "Clip.RMVB" gets ";flv" and type M3U8_FLV_264_480, while
        // "clip.mp4" gets ";ts" and type M3U8_AUTO_480.
        var userAgent = "xpanvideo;sellatia;1.0;Android;" + Build.VERSION.CODENAME + ";"
        userAgent += if (data.fileName.toLowerCase().endsWith(".rmvb")) {
            "flv"
        } else {
            "ts"
        }
        // Unlike the Retrofit calls, the token here comes from BaiduNetDiskManager and not from a
        // parameter. The adToken from the earlier ad response is passed back, and the result is
        // delivered only through mStringCallback.
        OkHttpUtils.get()
            .url(ApiConfig.API_VIDEO_URL)
            .addHeader("User-Agent", userAgent)
            .addParams("access_token", BaiduNetDiskManager.getAccessToken())
            .addParams("path", data.baiduPath)
            .addParams("adToken", adBean.adToken)
            .addParams("type",
                if (data.fileName.toLowerCase().endsWith(".rmvb"))
                    "M3U8_FLV_264_480"
                else
                    "M3U8_AUTO_480")
            .addParams("nom3u8", "0")
            .build().execute(mStringCallback)
    }

    /**
     * 请求返回真实的【音频链接】
     */
    fun getRealAudioUrl(data: FileInfo, mStringCallback: StringCallback) {
        // Same endpoint as getRealVideoUrl, but the type is fixed and no adToken is sent, so audio
        // needs no prior ad request.
        val userAgent = "xpanvideo;sellatia;1.0;Android;" + Build.VERSION.CODENAME + ";mp3"
        OkHttpUtils.get()
            .url(ApiConfig.API_VIDEO_URL)
            .addHeader("User-Agent", userAgent)
            .addParams("access_token", BaiduNetDiskManager.getAccessToken())
            .addParams("path", data.baiduPath)
            .addParams("type", "M3U8_MP3_128")
            .addParams("nom3u8", "0")
            .build().execute(mStringCallback)
    }

    /**
     * 分享文件
     */
    fun shareFile(token: String, fsids: List<String>): BaiduApiDataHelper<ShareFileBean> {
        val params = hashMapOf<String, Any>(
            "fid_list" to fsids,
            "schannel" to 4,
            "period" to 0,
            "third_type" to 2001
        )
        // csign is built from the list's Kotlin toString form. For fsids ["12", "34"] the string
        // becomes "111[12, 34]4" followed by the app key, which is then passed through
        // MD5Util.encrypt. Changing the order or formatting of fsids changes the signature.
        var csign = fsids.toString()
        csign = "111" + csign + "4" + BaiduNetDiskManager.getInstance().authInfo.appKey
        csign = MD5Util.encrypt(csign)
        // csign is added after the other entries, and the token is passed separately from the map
        // to shareFile.
        params["csign"] = csign

        val observable = mRetrofitService.shareFile(token, params)
        return BaiduApiDataHelper(observable)
    }

    /**
     * 判断是否可以播放该视频
     */
    fun isCanPlay(path: String): Boolean {
        // Delegates entirely to BaiduNetDiskManager.isCanPlayVideo. getVideoInfo calls it only
        // after confirming the file exists.
        return BaiduNetDiskManager.getInstance().isCanPlayVideo(path)
    }

    /**
     * 获取视频的播放信息
     */
    fun getVideoInfo(data: FileModel, listener: GetPlayInfoListener) {
        //1-判断本地是否有可播放的文件
        if (File(data.path).exists() && isCanPlay(data.path)) {
            // Category 1 plays as video and 2 as audio. Any other value ends in onFail, even
            // though the file exists locally.
            if (data.category == 1) {//视频文件
                listener.playVideo(data.path)
            } else if (data.category == 2) {//音频文件
                listener.playAudio(data.path)
            } else {
                listener.onFail("非音视频文件，不能播放")
            }
            // Each local branch returns, so no network request is made once a local file or a
            // finished download is found.
            return
        } else if (File(M3U8Downloader.getInstance().getM3U8Path(FileDownloadHelper.getDownloadM3u8File(data.fid).absolutePath)).exists()) {//判断是否下载完成
            // This branch is reached when the path M3U8Downloader reports for this fid's download
            // file exists, and that same path is handed to the player.
            if (data.category == 1) {//视频文件
                val mp4Path =
                    M3U8Downloader.getInstance().getM3U8Path(FileDownloadHelper.getDownloadM3u8File(data.fid).absolutePath)
                listener.playVideo(mp4Path)
            } else if (data.category == 2) {//音频文件
                val mp3Path =
                    M3U8Downloader.getInstance().getM3U8Path(FileDownloadHelper.getDownloadM3u8File(data.fid).absolutePath)
                listener.playAudio(mp3Path)
            } else {
                listener.onFail("非音视频文件，不能播放")
            }
            return
        }

        //2-本地没有就网络加载播放信息
        val fsids = arrayListOf<Long>()
        // Only one fsid is requested, so the handler below reads the first entry of the response
        // list.
        fsids.add(data.fid)
        //获取文件信息
        getFileInfo(BaiduNetDiskManager.getAccessToken(), fsids)
            .subscribe(object : BaiduApiDataHelper.OnResultListener<NetFileListBean> {
                override fun onSuccess(response: NetFileListBean) {
                    val fileInfo = response.list[0]
                    // The choice between video and audio uses the category returned by the server,
                    // not data.category.
                    if (fileInfo.category == 1) {//视频文件
                        //获取广告视频url
                        getADVideoUrl(BaiduNetDiskManager.getAccessToken(), fileInfo.baiduPath)
                            .subscribe(object : BaiduApiDataHelper.OnResultListener<VideoAdBean> {
                                override fun onSuccess(adResponse: VideoAdBean) {
                                    //播放广告
                                    listener.playAd()

                                    // Handler() binds to the Looper of the thread running this
                                    // callback. The real URL is requested only after the ad's
                                    // length: an ltime of 15 gives a delay of 15000 ms, after
                                    // playAd has already been called.
                                    Handler().postDelayed(object : Runnable {
                                        override fun run() {
                                            getRealVideoUrl(fileInfo, adResponse, object :
                                                StringCallback() {
                                                override fun onError(
                                                    call: Call?,
                                                    e: Exception?,
                                                    id: Int
                                                ) {
                                                    listener.onFail(e?.message)
                                                }

                                                // The response body is written by
                                                // FileDownloadHelper.saveVideoTempM3u8, and the path
                                                // it returns is what gets played.
                                                override fun onResponse(response: String, id: Int) {
                                                    //播放视频
                                                    listener.playVideo(
                                                        FileDownloadHelper.saveVideoTempM3u8(
                                                            response,
                                                            fileInfo
                                                        )
                                                    )
                                                }
                                            })
                                        }
                                    }, adResponse.ltime * 1000)
                                }

                                // A failure to get the ad URL stops the chain, so neither playAd
                                // nor the real-URL request happens.
                                override fun onFail(code: Int?, message: String?) {
                                    listener.onFail(message)
                                }
                            })

                    } else if (fileInfo.category == 2) {//音频文件
                        //获取真实音频url
                        getRealAudioUrl(fileInfo, object : StringCallback() {
                            // OkHttp errors give only the exception message, which may be null, to
                            // the listener.
                            override fun onError(call: Call?, e: Exception?, id: Int) {
                                listener.onFail(e?.message)
                            }

                            override fun onResponse(response: String, id: Int) {
                                //播放音频
                                listener.playAudio(FileDownloadHelper.saveVideoTempM3u8(response, fileInfo))
                            }
                        })

                    } else {
                        listener.onFail("非音视频文件，不能播放")
                    }
                }

                // A failed file-info request ends getVideoInfo with onFail, and its code argument
                // is dropped.
                override fun onFail(code: Int?, message: String?) {
                    listener.onFail(message)
                }
            })
    }
}
