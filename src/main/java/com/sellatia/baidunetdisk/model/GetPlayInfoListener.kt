/*
 * Receives playback results: an audio or video URL, an ad, or a failure message.
 */
package com.sellatia.baidunetdisk.model

interface GetPlayInfoListener {

    fun playAudio(url: String)//播放音频

    fun playVideo(url: String) //播放视频

    fun playAd()//播放广告

    fun onFail(msg: String?)

}
