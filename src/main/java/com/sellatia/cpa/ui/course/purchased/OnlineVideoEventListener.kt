package com.sellatia.cpa.ui.course.purchased

import com.sellatia.video.VideoEventListener

/**
 * Player events of an online course: when a section has played to its end, the course screen
 * moves on to what follows it.
 */
class OnlineVideoEventListener(private val activity: OwnCourseActivity) : VideoEventListener {
    override fun onVideoEvent(code: String?, obj: Any?) {
        when (code) {
            VideoEventListener.onCompletion -> activity.onPlaySectionOver()
        }
    }
}
