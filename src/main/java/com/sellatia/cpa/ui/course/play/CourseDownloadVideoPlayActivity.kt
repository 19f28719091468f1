/*
 * Plays a course video full screen from a PlayVideoInfo and an optional CoursePlayInfo passed in
 * the launching intent. The view uses the video manager held by the CoursePlayManager singleton,
 * so playback state is shared with other screens that use that manager. initView seeks to any
 * saved progress before starting. onPause and onBackPressed return a PlayVideoInfo through
 * setResult so the caller can resume from there.
 */
package com.sellatia.cpa.ui.course.play

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo
import com.sellatia.video.PlayVideoInfo
import com.sellatia.video.PlayVideoView
import kotlinx.android.synthetic.main.activity_full_screen_video.*

class CourseDownloadVideoPlayActivity : BaseActivity() {

    // Read from the intent in initView, and onBackPressed returns this same object as the result.
    var playInfo: PlayVideoInfo? = null

    override fun getShowFloating(): Boolean {
        return false
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(
            true
        ).init()
    }

    override fun initView() {
        playInfo = intent.getSerializableExtra("playInfo") as PlayVideoInfo?
        val coursePlayInfo = intent.getSerializableExtra("coursePlayInfo") as CoursePlayInfo?

        showLog("coursePlayInfo = $coursePlayInfo")

        play_video_view?.run {
            // The view uses the singleton's manager instead of a new player, so the video keeps
            // its state when this screen opens or closes.
            setVideoManager(CoursePlayManager.getInstance().videoManager)
        }

        play_video_view.setFullScreen(true)
        play_video_view.setKeepAlive(true)
        // Leaving full screen from the player control counts as going back, because this screen
        // has no windowed mode.
        play_video_view.setChangeFullScreenClickListener(object : PlayVideoView.ChangeFullScreenClickListener {
            override fun onChangeFullScreenClickListener(fullScreen: Boolean) {
                if (!fullScreen) {
                    onBackPressed()
                }
            }
        })

        play_video_view.setOnBackClick(object : PlayVideoView.OnBackClick {
            override fun onBackClick() {
                onBackPressed()
            }
        })

        playInfo?.let {
            showLog("it.progress = ${it.progress}")
            play_video_view.setPlayInfo(it)

            // A progress of 0 means starting from the beginning. Any other value hides the overlay
            // views and seeks to that position before startVideo runs.
            if (it.progress != 0L) {
                play_video_view.hideAllView()
                play_video_view.setStartProgress(it.progress)
            }

            play_video_view.startVideo()
        }

        CoursePlayManager.getInstance().coursePlayInfo = coursePlayInfo
    }

    override fun layoutId(): Int {
        return R.layout.activity_full_screen_video
    }

    override fun loadData() {
    }

    override fun onPause() {
        super.onPause()
        // Each time the screen is paused, it pauses playback and reports the view's current play
        // info, including its position, as the result.
        play_video_view?.pauseVideo()
        val intent = Intent()
        intent.putExtra("playInfo", play_video_view.getPlayInfo())
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared player is released only when nothing is playing, so playback that continues
        // on the same manager is not cut off.
        if (!CoursePlayManager.getInstance().isPlaying) {
            CoursePlayManager.getInstance().release()
        }
    }

    override fun onBackPressed() {
        intent.putExtra("playInfo", playInfo)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    companion object {

        /**
         * The caller matches this request code in onActivityResult to read the returned
         * "playInfo".
         */
        var REQUEST_CODE_FULL_SCREEN = 1001

        fun newIntent(context: Context, playInfo: PlayVideoInfo, coursePlayInfo: CoursePlayInfo?) {
            val intent = Intent(context, CourseDownloadVideoPlayActivity::class.java)
            intent.putExtra("playInfo", playInfo)
            intent.putExtra("coursePlayInfo", coursePlayInfo)
            // A context that is not an Activity cannot start a screen for a result and needs
            // NEW_TASK, so in that case no result reaches the caller.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (context is Activity) {
                (context as Activity).startActivityForResult(intent, REQUEST_CODE_FULL_SCREEN)
            } else {
                context.startActivity(intent)
            }
        }
    }
}
