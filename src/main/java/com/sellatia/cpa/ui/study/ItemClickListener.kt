/*
 * Forwards a click on a step to the adapter's activity, passing along the step bound at
 * construction.
 */
package com.sellatia.cpa.ui.study

import android.view.View
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean

class ItemClickListener(private val adapter: StudyPackageStepAdapter,private val data: StudyPackageDetailBean.Step):View.OnClickListener{
    override fun onClick(v: View?) {
        adapter.activity.onItemClick(data)
    }
}
