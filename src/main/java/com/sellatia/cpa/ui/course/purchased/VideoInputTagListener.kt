/*
 * Sends each of the player's add, edit and delete mark callbacks to the server through
 * DataManager. Every request reports to a RefreshListener, which reloads the section's marks into
 * the activity on success and shows the server message on failure.
 */
package com.sellatia.cpa.ui.course.purchased

import android.graphics.Bitmap
import android.view.View
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.util.BitmapUtil
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.video.PlayVideoView
import com.sellatia.video.bean.TagBean

/**
 * Video marks of an online course section, kept on the server (the section's marks are loaded
 * again after each change). The snapshot goes as Base64 PNG text in picUrl.
 */
class VideoInputTagListener(private val activity: OwnCourseActivity) : PlayVideoView.InputTagListener {

    override fun inputTag(time: Int, tagText: String, bitmap: Bitmap?) {
        // With no sectionId on the activity the new mark is dropped without notice, since the
        // server call needs a section.
        val sectionId = activity.sectionId ?: return
        DataManager.getInstance().addVideoMark(sectionId.toInt(), tagText, time, BitmapUtil.bitmapToBase64(bitmap))
            .subscribe(RefreshListener())
    }

    override fun editTag(tagBean: TagBean, tagText: String) {
        val sectionId = activity.sectionId ?: return
        // The mark's existing time and image go back unchanged, so an edit changes only the text.
        DataManager.getInstance().updateMark(tagBean.id, sectionId.toInt(), tagText, tagBean.time, tagBean.imgUrl)
            .subscribe(RefreshListener())
    }

    override fun delTag(tagBean: TagBean) {
        CommonConfirmDialog.getBuilder()
            .setInfo("确认删除此标记吗？")
            .setRightButtonText("确定")
            .setLeftButtonText("取消")
            .setRightButtonColor(R.color.text_red)
            .setRightButtonOnClick(View.OnClickListener {
                // Nothing is sent until the right-hand button is tapped, and then only the mark
                // id.
                DataManager.getInstance().deleteMark(tagBean.id).subscribe(RefreshListener())
            })
            .build()
            .show(activity.supportFragmentManager, "delTagCommonConfirmDialog")
    }

    private inner class RefreshListener : DataHelper.OnResultListener<Any?> {
        override fun onSuccess(response: BaseResponse<Any?>) {
            // Reloads with the activity's current sectionId, which may differ from the section the
            // request was made for.
            activity.getVideoTag(activity.sectionId)
        }

        override fun onFail(code: Int?, message: String?) {
            activity.showToast(message)
        }
    }
}
