/*
 * Confirm handler for the notify-teammate dialog: it shows loading, asks DataManager to notify the
 * teammate of the current challenger id and passes the result to SendNoticeDialogResultListener.
 */
package com.sellatia.cpa.ui.task.challenge

import android.view.View
import com.sellatia.cpa.mvp.DataManager

/**
 * 给队友发消息对话框确认
 */
class SendNoticeDialogClickListener(val activity: ContinueStudyChallengeActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showLoadingDialog()
        DataManager.getInstance()
            .sendNoticeToTeammate(activity.mContinueChallengeBean?.challengerInfo?.id)
            .subscribe(SendNoticeDialogResultListener(this))
    }
}
