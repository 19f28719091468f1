/*
 * Wraps one AliPlayer per manager: it sets buffering and network limits, turns player callbacks
 * into string status codes for the registered VideoEventListeners, and reports progress to an
 * optional OnProgressChangeListener. The companion registry holds every manager made by
 * newInstance, so start() can pause all the others and keep only one playing. The usual order is
 * newInstance, setUrlSource, bindSurfaceView, then start. start prepares first when needed, and
 * onPrepared calls start again while isPlaying is still set. release stops the player, frees it
 * and removes it from the registry.
 */
package com.sellatia.video

import android.content.Context
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.player.nativeclass.PlayerConfig
import com.aliyun.player.source.UrlSource
import com.blankj.utilcode.util.LogUtils
import java.util.ArrayList
import java.util.HashMap

/**
 * The id is the registry key, and pauseOtherManager uses it to skip this manager.
 */
class VideoManager private constructor(var id: Long, context: Context) : IPlayer.OnCompletionListener,
    IPlayer.OnErrorListener, IPlayer.OnPreparedListener, IPlayer.OnLoadingStatusListener,
    IPlayer.OnStateChangedListener, IPlayer.OnInfoListener, IPlayer.OnTrackReadyListener,
    IPlayer.OnSeekCompleteListener, IPlayer.OnRenderingStartListener {

    var mAliPlayer: AliPlayer? = null
    var playUrl: String? = null
        private set
    var mediaType = 0
    var isStart = false
    var isPlaying = false
    var isPrepared = false
    /**
     * Position in milliseconds to seek to once prepared; zero means none, and onPrepared clears it
     * after use.
     */
    private var startProgress: Long = 0
    var current: Long = 0
    /**
     * The last status code sent; it can also become "onProgress" from onInfo.
     */
    var playStatus = "empty"
        private set
    var surfaceView: SurfaceView? = null
    var mOnProgressChangeListener: OnProgressChangeListener? = null
    /**
     * Created on the first addVideoEventListener call; while it is null, sendVideoEvent sends
     * nothing.
     */
    private var mVideoEventListener: MutableList<VideoEventListener>? = null

    init {
        mAliPlayer = AliPlayerFactory.createAliPlayer(context)
        val config: PlayerConfig = mAliPlayer!!.config

        // 最大延迟时间
        config.mMaxDelayTime = 1000

        // 网络连接超时时间
        config.mNetworkTimeout = 5000

        // 重试次数
        config.mNetworkRetryCount = 10

        // 最大缓冲区时长。播放器每次最多加载这么长时间的缓冲数据
        config.mMaxBufferDuration = 10 * 60 * 1000

        // 高缓冲时长。缓冲区数据大于这个值，认为缓冲充足
        config.mHighBufferDuration = 30 * 1000

        // 起播缓冲区时长。这个时间设置小，可以更快起播。但是可能会导致起播之后很快又会进入加载状态
        config.mStartBufferDuration = 500

        // 停止播放时保留最后一帧画面
        config.mClearFrameWhenStop = false

        // 画面时间进度回调的时间间隔
        config.mPositionTimerIntervalMs = 1000

        // The edited config object only takes effect once it is assigned back to the player.
        mAliPlayer?.config = config

        // 关闭自动播放
        mAliPlayer?.isAutoPlay = false

        // 设置监听器
        mAliPlayer?.setOnTrackReadyListener(this)
        mAliPlayer?.setOnCompletionListener(this)
        mAliPlayer?.setOnErrorListener(this)
        mAliPlayer?.setOnPreparedListener(this)
        mAliPlayer?.setOnLoadingStatusListener(this)
        mAliPlayer?.setOnStateChangedListener(this)
        mAliPlayer?.setOnInfoListener(this)
        mAliPlayer?.setOnSeekCompleteListener(this)
        mAliPlayer?.setOnRenderingStartListener(this)
    }

    /**
     * A null url is ignored, so the previous playUrl and data source stay as they were.
     */
    fun setUrlSource(url: String?) {
        if (url == null) {
            return
        }
        playUrl = url
        showLog("setUrlSource url = $url")
        val urlSource = UrlSource()
        urlSource.uri = url
        setUrlSource(urlSource)
    }

    /**
     * Clears isPrepared, so the next start() prepares again. This overload leaves playUrl
     * unchanged.
     */
    fun setUrlSource(urlSource: UrlSource) {
        isPrepared = false
        mAliPlayer?.setDataSource(urlSource)
    }

    /**
     * When switching views, the callback is removed from the old holder first, so the old
     * surface's events no longer drive this player's display.
     */
    fun bindSurfaceView(surfaceView: SurfaceView) {
        showLog("bindSurfaceView ")
        if (this.surfaceView != null) {
            unbindSurfaceView()
        }
        this.surfaceView = surfaceView
        this.surfaceView?.holder?.addCallback(surfaceCallback)
    }

    fun unbindSurfaceView() {
        this.surfaceView?.holder?.let {
            it.removeCallback(surfaceCallback)
        }
        this.surfaceView = null
    }

    fun prepare() {
        playStatus = "prepare"
        sendVideoEvent(playStatus, null)
        mAliPlayer?.prepare()
        showLog("prepare")
    }

    /**
     * When not prepared, this only prepares; onPrepared sees isPlaying true and calls start()
     * again. playStatus "start" is overwritten by "prepare" on that first pass, and
     * pauseOtherManager runs on both passes.
     */
    fun start() {
        isStart = true
        isPlaying = true
        playStatus = "start"
        if (isPrepared) {
            sendVideoEvent(playStatus, null)
            mAliPlayer?.start()
        } else {
            prepare()
        }
        // pause() clears isPlaying on the other managers, so a prepare still pending there will
        // not auto-start in onPrepared.
        pauseOtherManager(id)
        showLog("start")
    }

    fun pause() {
        isPlaying = false
        playStatus = "pause"
        sendVideoEvent(playStatus, null)
        showLog("pause")
        mAliPlayer?.pause()
    }

    /**
     * Clears isPrepared, so a later start() has to prepare again.
     */
    fun stop() {
        playStatus = "stop"
        sendVideoEvent(playStatus, null)
        isPlaying = false
        isPrepared = false
        showLog("stop")
        mAliPlayer?.stop()
    }

    /**
     * Negative positions are clamped to 0; no upper bound is checked here.
     */
    fun seekTo(position: Long) {
        showLog("seekTo $position")
        if (position < 0) {
            mAliPlayer?.seekTo(0)
        } else {
            mAliPlayer?.seekTo(position)
        }
    }

    fun seekTo(position: Long, mode: IPlayer.SeekMode) {
        showLog("seekTo $position")
        if (position < 0) {
            mAliPlayer?.seekTo(0, mode)
        } else {
            mAliPlayer?.seekTo(position, mode)
        }
    }

    /**
     * Sets the speed and sends "speedChange" with the Float only when the value differs from the
     * current speed.
     */
    fun setPlayMultiple(multiple: Float) {
        if (mAliPlayer == null || mAliPlayer?.speed != multiple) {
            mAliPlayer?.speed = multiple
            sendVideoEvent("speedChange", multiple)
        }
    }

    fun reset() {
        isPlaying = false
        isPrepared = false
        showLog("reset")
        mAliPlayer?.reset()
    }

    fun showLog(log: String) {
        LogUtils.vTag("Video", "$id  $log")
    }

    /**
     * stop() runs first, so listeners get a "stop" event before the native player is freed.
     * Registered listeners are kept.
     */
    fun release() {
        showLog("release")
        stop()
        mAliPlayer?.release()
        removeManager(id)
    }

    override fun onRenderingStart() {

    }

    override fun onCompletion() {
        showLog("onCompletion")
        isPlaying = false
        sendVideoEvent("onCompletion", null)
        mOnProgressChangeListener?.onComplete()
    }

    /**
     * Listeners get "onError" with no value; the code and message are only logged, and isPlaying
     * is left as it was.
     */
    override fun onError(errorInfo: ErrorInfo?) {
        sendVideoEvent("onError", null)
        showLog("onError" + errorInfo?.code + errorInfo?.msg)
    }

    fun setStartProgress(progress: Long) {
        startProgress = progress
    }

    /**
     * Example: startProgress 90000 with a duration of 60000 is clamped to 60000, sought to, then
     * cleared, and playback starts only if isPlaying. If totalLength is null, startProgress is
     * kept and neither the seek nor the start happens.
     */
    override fun onPrepared() {
        isPrepared = true
        playStatus = "onPrepared"
        sendVideoEvent(playStatus, null)
        showLog("onPrepared")

        if (startProgress != 0L) {
            totalLength?.let {
                if (startProgress > it) {
                    startProgress = it
                }
                seekTo(startProgress)
                startProgress = 0
                if (isPlaying) {
                    start()
                }
            }
        }else{
            // With no stored progress, a manager that is not playing is moved back to position 0.
            if (isPlaying) {
                start()
            }else{
                seekTo(0)
            }
        }
    }

    override fun onLoadingEnd() {
        showLog("onLoadingEnd")
        playStatus = "onLoadingEnd"
        sendVideoEvent(playStatus, null)
    }

    override fun onLoadingBegin() {
        showLog("onLoadingBegin")
        playStatus = "onLoadingBegin"
        sendVideoEvent(playStatus, null)
    }

    /**
     * The percent is sent as a Float value; netSpeed is only logged.
     */
    override fun onLoadingProgress(percent: Int, netSpeed: Float) {
        playStatus = "onLoadingProgress"
        sendVideoEvent(playStatus, percent.toFloat())
        showLog("onLoadingProgress" + percent + netSpeed)
    }

    override fun onStateChanged(state: Int) {
        showLog("onStateChanged")
    }

    override fun onInfo(infoBean: InfoBean?) {
        // Positions are reported only while the duration is nonzero. current changes only on
        // CurrentPosition updates, not on buffered ones.
        when (infoBean?.code) {
            InfoCode.CurrentPosition -> {
                val currentPosition = infoBean.extraValue
                if (mAliPlayer != null && mAliPlayer!!.duration != 0L) {
                    current = currentPosition
                    playStatus = "onProgress"
                    mOnProgressChangeListener?.onProgressChange(
                        currentPosition,
                        mAliPlayer!!.duration
                    )
                    sendVideoEvent(playStatus, currentPosition)
                }
            }
            InfoCode.BufferedPosition -> {
                val bufferedPosition = infoBean.extraValue
                if (mAliPlayer != null && mAliPlayer!!.duration != 0L) {
                    mOnProgressChangeListener?.onProgressBufferedChange(bufferedPosition, mAliPlayer!!.duration)
                    sendVideoEvent("onBuffered", bufferedPosition)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Null only when there is no player; the value comes straight from the player's duration.
     */
    val totalLength: Long?
        get() = mAliPlayer?.duration

    /**
     * The last position reported through onInfo, not a fresh query to the player.
     */
    val currentPosition: Long
        get() = current

    override fun onTrackReady(mediaInfo: MediaInfo?) {
        showLog("onTrackReady")
    }

    override fun onSeekComplete() {
        showLog("onSeekComplete")
        sendVideoEvent("onSeekComplete", null)
    }

    fun setOnProgressChangeListener(listener: OnProgressChangeListener) {
        mOnProgressChangeListener = listener
    }

    /**
     * An exception thrown by one listener is printed, and the remaining listeners are still
     * called.
     */
    fun sendVideoEvent(code: String, value: Any?) {
        if (mVideoEventListener == null) return
        for (listener in mVideoEventListener!!) {
            try {
                listener.onVideoEvent(code, value)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun addVideoEventListener(listener: VideoEventListener) {
        if (mVideoEventListener == null) {
            mVideoEventListener = ArrayList()
        }
        mVideoEventListener?.add(listener)
    }

    interface OnProgressChangeListener {
        fun onProgressChange(current: Long, total: Long)
        fun onProgressBufferedChange(current: Long, total: Long)
        fun onComplete()
    }

    /**
     * Attaches the player to the holder when its surface is created, detaches it when destroyed,
     * and asks for a redraw on size or format changes.
     */
    var surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            mAliPlayer?.redraw()
            showLog("surfaceChanged ")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            mAliPlayer?.setDisplay(null)
            showLog("surfaceDestroyed ")
        }

        override fun surfaceCreated(holder: SurfaceHolder) {
            mAliPlayer?.setDisplay(holder)
            showLog("surfaceCreated ")
        }
    }

    companion object {
        /**
         * Holds managers from newInstance until removeManager is called for their id.
         */
        private val videoMap: MutableMap<Long, VideoManager> = HashMap()

        /**
         * Takes the extension without a dot and compares it ignoring case, so "mp4" and "MP4" both
         * return true.
         */
        fun isCanPlay(ext: String): Boolean {
            return when (ext.toUpperCase()) {
                "MP4" -> true
                "M3U8" -> true
                "FLV" -> true
                "MKV" -> true
                "MP3" -> true
                "AAC" -> true
                else -> false
            }
        }

        fun newInstance(context: Context): VideoManager {
            val manager = VideoManager(System.currentTimeMillis(), context)
            videoMap[manager.id] = manager
            return manager
        }

        /**
         * Calls pause() on every other manager, even ones already paused or stopped, so each of
         * them sends a "pause" event and changes its playStatus.
         */
        fun pauseOtherManager(id: Long) {
            for (manager in videoMap.values) {
                if (manager.id != id) {
                    manager.pause()
                }
            }
        }

        /**
         * Removes the entry only if one exists for that id.
         */
        fun removeManager(id: Long) {
            if (videoMap[id] != null) {
                videoMap.remove(id)
            }
        }
    }
}
