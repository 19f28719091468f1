/*
 * Click action for a study package step, usable wherever a plain () -> Unit is expected. It looks
 * up the step's stored exam in the local database, then switches to the UI thread.
 */
package com.sellatia.cpa.ui.study

import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean

class StudyPackageItemClickAction(private val activity: StudyPackageActivity, private val data: StudyPackageDetailBean.Step) :
    () -> Unit {
    override fun invoke() {
        checkExamAndShow()
    }

    fun checkExamAndShow() {
        val examDB = DBHelper.getExamDB(activity, data.storeExamID)
        // With no stored exam, the user is offered a re-practice dialog. Otherwise the stored cost
        // time is copied onto the step before the topic page opens with it.
        if (examDB == null) {
            activity.runOnUiThread {
                activity.showRePracticeDialog(data)
            }
        } else {
            data.storeCostTime = examDB.costTime
            activity.runOnUiThread {
                activity.goTopicPage(data)
            }
        }
    }
}
