/*
 * Plays one PlayVideoInfo in a full-screen PlayVideoView and passes playback state back to the
 * caller as an activity result. The companion newIntent builders start the screen, and only
 * Activity callers start it for a result. initView reads the "playInfo" extra, wires the
 * exit-full-screen and back buttons to onBackPressed, and starts playback. It seeks first when a
 * progress is stored. Both onBackPressed and onPause call setResult with a "playInfo" extra:
 * onBackPressed uses the object read at start, and onPause uses the view's info.
 */
package com.sellatia.cpa.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.FileUtils
import com.sellatia.video.PlayVideoInfo
import com.sellatia.video.PlayVideoView
import kotlinx.android.synthetic.main.activity_full_screen_video.*

class FullScreenVideoActivity : BaseActivity() {
    // Null when the intent has no "playInfo" extra, and then initView starts nothing.
    var playInfo: PlayVideoInfo? = null

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .fullScreen(true)
                .init()
    }

    override fun initView() {
        playInfo = intent.getSerializableExtra("playInfo") as PlayVideoInfo?
        play_video_view.setFullScreen(true)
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
            // A zero progress means playback starts from the beginning. Any other value hides the
            // overlay views and seeks before startVideo.
            if (it.progress != 0L) {
                play_video_view.hideAllView()
                play_video_view.setStartProgress(it.progress)
            }
            play_video_view.startVideo()
        }
    }

    override fun layoutId() = R.layout.activity_full_screen_video

    override fun loadData() {

    }

    override fun onBackPressed() {
        // Reuses the launching intent, so the result carries the same extra key that the caller
        // sent.
        intent.putExtra("playInfo", playInfo)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        play_video_view?.release()
    }

    override fun onPause() {
        super.onPause()

        play_video_view?.pauseVideo()
        val intent = Intent()
        // Takes the info from the view, not from the playInfo field.
        intent.putExtra("playInfo", play_video_view.getPlayInfo())
        setResult(Activity.RESULT_OK, intent)

    }

    companion object {
        var REQUEST_CODE_FULL_SCREEN = 1001

        fun newIntent(context: Context, playInfo: PlayVideoInfo) {
            val intent = Intent(context, FullScreenVideoActivity::class.java)
            intent.putExtra("playInfo", playInfo)
            // A non-Activity context needs NEW_TASK and has no startActivityForResult, so only
            // Activity callers get REQUEST_CODE_FULL_SCREEN back.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (context is Activity) {
                context.startActivityForResult(intent, REQUEST_CODE_FULL_SCREEN)
            } else {
                context.startActivity(intent)
            }
        }

        //实例化 进度0
        fun newIntent(context: Context, url: String) {
            val info = PlayVideoInfo()
            // The extension check ignores case: "lesson.Mp3" gives "MP3" and goes to audioUrl, and
            // AAC does the same. Anything else, such as "mp4", becomes videoUrl.
            if (FileUtils.getFileExtensionFromUrl(url).toUpperCase() == "MP3") {
                info.audioUrl = url
            } else {
                if (FileUtils.getFileExtensionFromUrl(url).toUpperCase() == "AAC") {
                    info.audioUrl = url
                } else {
                    info.videoUrl = url
                }
            }

            newIntent(context, info)
        }
    }
}
