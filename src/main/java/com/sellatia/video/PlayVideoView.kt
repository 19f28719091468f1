/*
 * Wraps a VideoView, found inside the inflated fl_root container, and forwards playback, layout
 * and listener calls to it so callers only deal with this FrameLayout. Full-screen changes from
 * the VideoView come back through the listener each constructor installs and land in
 * horizontalScreen or verticalScreen. In own-page mode those methods move fl_root between this
 * view and the activity's content view and rotate the activity. In new-activity mode only leaving
 * full screen acts, by finishing the activity. Setting mChangeFullScreenClickListener sends both
 * directions to the caller instead.
 */
package com.sellatia.video

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.LogUtils
import com.sellatia.video.bean.TagBean
import com.sellatia.video.widget.AnthologyView
import com.sellatia.cpa.widget.CornersFrameLayout

/**
 * All lookups go through flRoot rather than this view, so they still reach the VideoView while
 * fl_root is attached to the activity content.
 */
class PlayVideoView : FrameLayout {


    companion object {

        const val MAX_SEEK_LENGTH = 1000

        const val FULLSCREEN_TYPE_OWN_PAGE = "fullscreen_type_own_page"  //全屏按钮点击在当前页面 竖屏全屏切换
        const val FULLSCREEN_TYPE_NEW_ACTIVITY = "fullscreen_type_new_activity" //全屏按钮点击创建新页面 竖屏全屏切换

    }

    /**
     * When non-null, horizontalScreen and verticalScreen only pass true or false to it and return,
     * with no moving of views and no rotation.
     */
    var mChangeFullScreenClickListener: ChangeFullScreenClickListener?=null


    /**
     * Both screen methods test only for FULLSCREEN_TYPE_NEW_ACTIVITY, so any other value written
     * straight to this public var acts as own-page.
     */
    var fullscreen_type = FULLSCREEN_TYPE_OWN_PAGE

    // fl_root, with the player in it, is kept: in full screen it sits in the page's content, out of
    // this view's findViewById
    private val flRoot: CornersFrameLayout by lazy { findViewById<CornersFrameLayout>(R.id.fl_root) }

    /**
     * Handed to the inner VideoView through setOnBackClick; this class never calls it.
     */
    interface OnBackClick {
        fun onBackClick()
    }

    /**
     * Every constructor must inflate before touching flRoot, because the lazy lookup runs once and
     * keeps what it finds on first read.
     */
    constructor(context: Context) : super(context) {
        View.inflate(getContext(), R.layout.video_parent_view, this)
        // Maps the VideoView's toggle onto this class: true leads to horizontalScreen and false to
        // verticalScreen.
        flRoot.findViewById<VideoView>(R.id.model_video_view).setChangeFullScreenClickListener(object :ChangeFullScreenClickListener{
            override fun onChangeFullScreenClickListener(isFullScreen: Boolean) {
                if (isFullScreen) {
                    horizontalScreen()
                } else {
                    verticalScreen()
                }
            }
        })

        fullscreen_type = FULLSCREEN_TYPE_OWN_PAGE
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        View.inflate(getContext(), R.layout.video_parent_view, this)
        flRoot.findViewById<VideoView>(R.id.model_video_view).setChangeFullScreenClickListener(object :ChangeFullScreenClickListener{
            override fun onChangeFullScreenClickListener(isFullScreen: Boolean) {
                if (isFullScreen) {
                    horizontalScreen()
                } else {
                    verticalScreen()
                }
            }
        })

        fullscreen_type = FULLSCREEN_TYPE_OWN_PAGE
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttrs: Int) : super(
        context,
        attributeSet,
        defStyleAttrs
    ) {
        View.inflate(getContext(), R.layout.video_parent_view, this)
        flRoot.findViewById<VideoView>(R.id.model_video_view).setChangeFullScreenClickListener(object :ChangeFullScreenClickListener{
            override fun onChangeFullScreenClickListener(isFullScreen: Boolean) {
                if (isFullScreen) {
                    horizontalScreen()
                } else {
                    verticalScreen()
                }
            }
        })
        fullscreen_type = FULLSCREEN_TYPE_OWN_PAGE
    }

    fun setVideoManager(mVideoManager: VideoManager?) {
        flRoot.findViewById<VideoView>(R.id.model_video_view).setVideoManager(mVideoManager)
    }

    /**
     * Unknown values fall back to own-page, e.g. "abc" ends as FULLSCREEN_TYPE_OWN_PAGE.
     */
    fun setFullScreenType(type: String) {
        this.fullscreen_type = type
        if (type != FULLSCREEN_TYPE_OWN_PAGE && type != FULLSCREEN_TYPE_NEW_ACTIVITY) {
            //默认走全屏切换
            this.fullscreen_type = FULLSCREEN_TYPE_OWN_PAGE
        }

    }

    fun setPlayInfo(playInfo: PlayVideoInfo?) {
        flRoot.findViewById<VideoView>(R.id.model_video_view).setPlayInfo(playInfo)
    }


    fun getPlayInfo(): PlayVideoInfo? {
        return flRoot.findViewById<VideoView>(R.id.model_video_view).getPlayInfo()
    }


    fun getVideoManager(): VideoManager? {
        return flRoot.findViewById<VideoView?>(R.id.model_video_view)?.getVideoManager()
    }

    fun isFullScreen(): Boolean {
        // If no VideoView is found, this reports true, so callers treat a missing player as full
        // screen.
        return flRoot.findViewById<VideoView?>(R.id.model_video_view)?.isFullScreen() ?: true
    }

    fun changeToPlayAudio() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.changeToPlayAudio()
    }

    fun changeToPlayVideo() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.changeToPlayVideo()
    }

    fun showReStart() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.showReStart()
    }

    fun setVideoAndAudioUrl(videoUrl: String?, audioUrl: String?) {
        flRoot.findViewById<VideoView>(R.id.model_video_view).setVideoAndAudioUrl(videoUrl, audioUrl)
    }


    fun setStartProgress(progress: Long) {
        flRoot.findViewById<VideoView>(R.id.model_video_view).setStartProgress(progress)
    }

    fun setKeepAlive(keepalive: Boolean) {
        flRoot.findViewById<VideoView>(R.id.model_video_view).setKeepAlive(keepalive)
    }

    fun getVideoView(): VideoView? {
        return flRoot.findViewById<VideoView?>(R.id.model_video_view)
    }

    fun setFullScreen(fullScreen: Boolean) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setFullScreen(fullScreen)
    }

    fun setShowTag(showTag: Boolean) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setShowTag(showTag)
    }

    /**
     * 竖屏
     */
    fun verticalScreen() {
        // A caller-supplied listener takes over fully; the Activity checks below are skipped.
        if (mChangeFullScreenClickListener != null) {
            mChangeFullScreenClickListener?.onChangeFullScreenClickListener(false)
            return
        }

        // New-activity mode closes the hosting activity, and only when the VideoView reports full
        // screen; in half screen the call does nothing.
        if (fullscreen_type == FULLSCREEN_TYPE_NEW_ACTIVITY) {
            //新页面切换
            if (flRoot.findViewById<VideoView>(R.id.model_video_view).isFullScreen()) {
                val activity = context
                if (activity is Activity) {
                    activity.finish()
                }
            }
        } else {
            // Only runs when the context is itself an Activity; any other context makes the call a
            // no-op.
            val activity = context
            if (activity is Activity) {
                // The full-screen guard keeps a repeated call from removing and re-adding fl_root
                // a second time.
                if (flRoot.findViewById<VideoView>(R.id.model_video_view).isFullScreen()) {
                    //半屏
                    setFullScreen(false)
                    (activity.findViewById(android.R.id.content) as ViewGroup).removeView(
                        flRoot
                    )
                    // fl_root goes back under this view so later lookups and layout happen here
                    // again.
                    addView(flRoot)
                    activity.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        }
    }

    /**
     * 横屏
     */
    fun horizontalScreen() {
        // As in verticalScreen, a set listener receives true and nothing else happens here.
        if (mChangeFullScreenClickListener != null) {
            mChangeFullScreenClickListener?.onChangeFullScreenClickListener(true)
            return
        }

        // Entering full screen in new-activity mode has no effect in this method.
        if (fullscreen_type == FULLSCREEN_TYPE_NEW_ACTIVITY) {
            //新页面切换
        } else {
            val activity = context
            if (activity is Activity) {
                // Skipped when already full screen, so fl_root is never added to the content view
                // twice.
                if (!flRoot.findViewById<VideoView>(R.id.model_video_view).isFullScreen()) {
                    //全屏
                    showLog("horizontalScreen")
                    // The VideoView is marked full screen first, then fl_root is moved and the
                    // activity turned to landscape.
                    setFullScreen(true)
                    // fl_root must leave this view before joining the content view; Android
                    // refuses to add a view that still has a parent.
                    removeView(flRoot)
                    (activity.findViewById(android.R.id.content) as ViewGroup).addView(
                        flRoot
                    )
                    activity.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        }

    }

    fun showLog(msg: String) {
        // The view id in the message tells apart several PlayVideoView instances logging under the
        // same tag.
        LogUtils.iTag("videoView", "${this.id}  ${msg}")
    }

    fun release() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.release()
    }

    fun startVideo() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.startVideo()
    }

    fun stopVideo() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.stopVideo()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching this view notifies the VideoView even when fl_root sits in the activity
        // content at that moment.
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.onDetached()
    }

    fun hideAllView() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.hideAllView()
    }

    fun showPauseLayout() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.showPauseLayout()
    }

    fun showPlayLayout() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.showPlayLayout()
    }

    fun showEmptyLayout() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.showEmptyLayout()
    }

    fun showShadowLayout() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.showShadowLayout()
    }


    fun pauseVideo() {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.pauseVideo()
    }

    fun showCustomView(titleView: View) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.showCustomView(titleView)
    }

    fun setPlayMultiple(coe: Float) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setPlayMultiple(coe)
    }

    fun addVideoEventListener(mVideoEventListener: VideoEventListener) {
        // Delegates to the VideoView; whether listeners stack or replace each other is decided
        // there.
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.addVideoEventListener(mVideoEventListener)
    }



    fun hideCustomView() {

        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.hideCustomView()
    }

    fun setVideoName(name: String) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setVideoName(name)
    }

    fun setOnBackClick(mOnBackClick: OnBackClick) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setOnBackClick(mOnBackClick)
    }

    /**
     * This sets the listener on the inner VideoView, not mChangeFullScreenClickListener, so it may
     * take the place of the one the constructor installed.
     */
    fun setChangeFullScreenClickListener(listener: ChangeFullScreenClickListener){
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setChangeFullScreenClickListener(listener)
    }

    fun setInputTagListener(listener: InputTagListener){
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setInputTagListener(listener)
    }

    fun setVideoBackgroundRes(id: Int) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setVideoBackgroundRes(id)
    }

    fun setRound(round: Float) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setRound(round)
    }


    fun setVideoTagList(tagList: ArrayList<TagBean>) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setVideoTagList(tagList)
    }

    /**
     * The list is typed Any; what each item must be is left to the VideoView and the
     * AnthologyListener.
     */
    fun setVideoAnthologyList(
        anthologyList: List<Any>,
        lister: AnthologyView.AnthologyListener
    ) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setVideoAnthologyList(anthologyList,lister)
    }

    fun setAnthologyShowIndex(index: Int) {
        flRoot.findViewById<VideoView?>(R.id.model_video_view)?.setAnthologyShowIndex(index)
    }



    /**
     * Receives the target state: true to enter full screen, false to leave it.
     */
    interface ChangeFullScreenClickListener{
        fun onChangeFullScreenClickListener(isFullScreen: Boolean)
    }

    /**
     * time is an Int passed with the tag text and an optional Bitmap when a tag is added; edit and
     * delete receive the existing TagBean.
     */
    interface InputTagListener{

        fun inputTag(time: Int, tagText: String, bitmap: Bitmap?)

        fun editTag(tagBean: TagBean, tagText: String)

        fun delTag(tagBean: TagBean)
    }

}
