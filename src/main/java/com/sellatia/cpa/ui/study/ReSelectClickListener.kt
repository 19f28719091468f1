/*
 * Forwards a click to the adapter's activity as a reSelectStudy call for the step bound at
 * construction.
 */
package com.sellatia.cpa.ui.study

import android.view.View
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean

class ReSelectClickListener(private val adapter: StudyPackageStepAdapter, private val data: StudyPackageDetailBean.Step) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.reSelectStudy(data)
    }
}
