/*
 * Click handler that shows a loading dialog, asks DataManager to cancel the team of the current
 * challenger id, and passes the result to CancelGroupResultListener.
 */
package com.sellatia.cpa.ui.task.challenge

import android.view.View
import com.sellatia.cpa.mvp.DataManager

/**
 * 取消组队
 */
class CancelGroupClickListener(val activity: ContinueStudyChallengeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showLoadingDialog()
        DataManager.getInstance()
            .cancelTeam(activity.mContinueChallengeBean?.challengerInfo?.id)
            .subscribe(CancelGroupResultListener(this))
    }
}
