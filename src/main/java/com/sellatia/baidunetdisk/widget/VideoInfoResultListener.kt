package com.sellatia.baidunetdisk.widget

import android.os.Handler
import com.sellatia.baidunetdisk.bean.FileInfo
import com.sellatia.baidunetdisk.bean.VideoAdBean
import com.sellatia.baidunetworkdisk.net.BaiduApiDataHelper

/**
 * Answer of the ad request for a video picked in the net disk view: the host plays the ad, and
 * after the ad's length (ltime seconds) the real stream is requested with the ad token.
 * Either answer ends the view's loading state.
 */
class VideoInfoResultListener(private val view: BaiduNetDiskView, private val data: FileInfo) :
    BaiduApiDataHelper.OnResultListener<VideoAdBean> {

    override fun onSuccess(response: VideoAdBean) {
        view.onLoading = false
        view.mSelectVideoOrAudioListener?.playVideoAd(response)
        Handler().postDelayed({ view.getRealVideoUrl(data, response) }, response.ltime * 1000)
    }

    override fun onFail(code: Int?, message: String?) {
        view.onLoading = false
    }
}
