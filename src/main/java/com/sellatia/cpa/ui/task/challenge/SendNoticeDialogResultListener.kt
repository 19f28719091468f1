/*
 * Handles the notify-teammate response for the click listener's activity: failure shows the
 * returned message, and both paths hide the loading dialog.
 */
package com.sellatia.cpa.ui.task.challenge

import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper

/**
 * 给队友发消息
 */
class SendNoticeDialogResultListener(private val handler: SendNoticeDialogClickListener) :
    DataHelper.OnResultListener<Void> {
    override fun onFail(code: Int?, message: String?) {
        handler.activity.showToast(message)
        handler.activity.dismissLoadingDialog()
    }

    override fun onSuccess(response: BaseResponse<Void>) {
        handler.activity.dismissLoadingDialog()
        // The detail is reloaded after a notice is sent.
        handler.activity.getContinuousChallengeDetail()
    }
}
