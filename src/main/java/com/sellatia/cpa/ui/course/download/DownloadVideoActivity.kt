/*
 * Plays one downloaded video or audio item full screen and hands the player's latest play info
 * back to the screen that started it. newIntent either builds a PlayVideoInfo from a URL or takes
 * one directly, and stores it in the intent under the playInfo key. initView reads it back, routes
 * the exit-full-screen and back controls to onBackPressed, and starts playback, resuming from a
 * saved position when there is one. onPause and onBackPressed both store the player's current info
 * as RESULT_OK data, and onDestroy releases the player.
 */
package com.sellatia.cpa.ui.course.download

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

class DownloadVideoActivity : BaseActivity() {

    var playInfo: PlayVideoInfo? = null
    override fun layoutId(): Int {
        return R.layout.activity_full_screen_video
    }

    override fun initView() {
        // If the extra is missing, playInfo stays null; the player is still configured, but
        // playback is never started.
        playInfo = intent.getSerializableExtra("playInfo") as PlayVideoInfo?

        play_video_view.setFullScreen(true)
        play_video_view.setChangeFullScreenClickListener(object : PlayVideoView.ChangeFullScreenClickListener{
            override fun onChangeFullScreenClickListener(fullScreen: Boolean) {
                // Leaving full screen is treated as closing the screen, so it goes through
                // onBackPressed and the result is set.
                if(!fullScreen){
                    onBackPressed()
                }
            }

        })
        play_video_view.setOnBackClick(object : PlayVideoView.OnBackClick{
            override fun onBackClick() {
                onBackPressed()
            }

        })

       if(playInfo != null){
           val it = playInfo!!
           showLog("it.progress = "+it.progress)
           play_video_view.setPlayInfo(it)
           // A nonzero progress means a position was saved earlier, so the overlay views are
           // hidden and playback starts there; zero starts from the beginning.
           if (it.progress != 0L){
               play_video_view.hideAllView()
               play_video_view.setStartProgress(it.progress)
           }
           play_video_view.startVideo()
       }
    }

    override fun loadData() {

    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init()
    }

    companion object {
        /**
         * The Activity branch of newIntent uses this request code, so the caller can match this
         * screen's result.
         */
        var REQUEST_CODE_FULL_SCREEN:Int = 1001
        /**
         * 页面跳转
         * @param context  上下文
         * @param  url 视频地址
         */
        fun newIntent(context: Context, url: String) {
            val playInfo = PlayVideoInfo()
            // The URL's extension picks the field: for example, lesson.mp3 gives MP3 and is set as
            // audioUrl, while mp4 or any other extension becomes videoUrl.
            if("MP3".equals(FileUtils.getFileExtensionFromUrl(url).toUpperCase(), true) || "AAC".equals(FileUtils.getFileExtensionFromUrl(url).toUpperCase(), true)){
                playInfo.audioUrl = url
            }else{
                playInfo.videoUrl = url

            }
            newIntent(context, playInfo)
        }

        /**
         * 页面跳转
         *
         * @param context   上下文
         * @param playInfo 视频信息
         */
        fun newIntent(context: Context, playInfo: PlayVideoInfo) {
            // Only an Activity can start for a result. Any other context must add
            // FLAG_ACTIVITY_NEW_TASK, as Android requires when starting an activity from outside
            // one, and it gets no result back.
            if (context is Activity) {
                val intent = Intent(context, DownloadVideoActivity::class.java)
                intent.putExtra("playInfo", playInfo)
                context.startActivityForResult(intent, REQUEST_CODE_FULL_SCREEN)
            } else {
                val intent = Intent(context, DownloadVideoActivity::class.java)
                intent.putExtra("playInfo", playInfo)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }

    // The back icon and leaving full screen both arrive here, so every one of these exits sets the
    // result.
    override fun onBackPressed() {
        // Puts the current play info from the player into the launching intent so the caller
        // receives it as the result.
        intent.putExtra("playInfo", play_video_view.getPlayInfo())
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // The result is stored here as well, so the caller still receives the latest play info if
        // the screen finishes without a back press.
        play_video_view?.pauseVideo()

        val intent = Intent()
        intent.putExtra("playInfo", play_video_view.getPlayInfo())
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released after the base teardown, and the ?. skips the call if the view is
        // null.
        play_video_view?.release()
    }
}
