/*
 * Plays a video and audio URL pair in a PlayVideoView and moves playback into
 * FullScreenVideoActivity when the view asks for full screen. The URLs travel through fragment
 * arguments from newInstance to initView. The view's play info is sent out with the full-screen
 * intent and read back in onActivityResult, which seeks to the saved progress. Playback is paused
 * in onPause and released when the view and the fragment are destroyed.
 */
package com.sellatia.cpa.video

import android.content.Intent
import android.os.Bundle
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.video.PlayVideoInfo
import com.sellatia.video.PlayVideoView
import kotlinx.android.synthetic.main.fragment_video.*

class VideoFragment : BaseFragment() {

    companion object {
        /**
         * Both values may be null. putSerializable stores a String, so initView can read it back
         * with getString, and a null stays null.
         */
        fun newInstance(videoUrl: String?, audioUrl: String?): VideoFragment {
            val arg = Bundle()
            arg.putSerializable("videoUrl", videoUrl)
            arg.putSerializable("audioUrl", audioUrl)

            val fragment = VideoFragment()
            fragment.arguments = arg
            return fragment
        }
    }

    override fun layoutId(): Int {

        return R.layout.fragment_video
    }

    override fun initView() {

        // arguments is null when the fragment was not built by newInstance, which leaves both URLs
        // null.
        val videoUrl = arguments?.getString("videoUrl")
        val audioUrl = arguments?.getString("audioUrl")

        play_video_view
            .setVideoAndAudioUrl(videoUrl, audioUrl)
        play_video_view
            .setFullScreenType("fullscreen_type_new_activity")


        play_video_view
                .setChangeFullScreenClickListener(object : PlayVideoView.ChangeFullScreenClickListener {
                    override fun onChangeFullScreenClickListener(fullScreen: Boolean) {
                        // Only the switch into full screen is handled here; a false value does
                        // nothing.
                        if (fullScreen) {
                            val intent = Intent(context, FullScreenVideoActivity::class.java)
                            val playInfo = play_video_view.getPlayInfo()
                            intent.putExtra("playInfo", playInfo)
                            // The shared request code lets onActivityResult recognise the return
                            // from this activity.
                            startActivityForResult(intent, FullScreenVideoActivity.REQUEST_CODE_FULL_SCREEN)
                        }
                    }
                })
    }

    override fun loadData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        showLog("onActivityResult")
        if (requestCode == FullScreenVideoActivity.REQUEST_CODE_FULL_SCREEN) {
            // A null result intent and a missing extra both give null, and then nothing is
            // restored.
            val playInfo: PlayVideoInfo? = data?.getSerializableExtra("playInfo") as PlayVideoInfo?
            if (playInfo != null) {
                play_video_view.setPlayInfo(playInfo)
                // A progress of 0 keeps the restored state without seeking. Any other value hides
                // the view's overlays and resumes from that position.
                if (playInfo.progress != 0L) {
                    play_video_view.hideAllView()
                    play_video_view.setStartProgress(playInfo.progress)
                }
            }
        }
    }

    override fun onDestroyView() {
        play_video_view?.release()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        play_video_view?.release()
    }

    fun pauseVideo() {
        play_video_view?.pauseVideo()
    }

    override fun onPause() {
        super.onPause()
        play_video_view?.pauseVideo()
    }
}
