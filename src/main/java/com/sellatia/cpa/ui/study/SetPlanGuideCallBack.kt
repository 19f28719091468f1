/*
 * Guide overlay callback: when the overlay shows, its tv_next button gets a GuideDismissListener,
 * and when it is dismissed, the set-plan guide is recorded as shown.
 */
package com.sellatia.cpa.ui.study

import com.sellatia.cpa.R
import com.sellatia.cpa.util.SPUtils
import com.qw.curtain.lib.Curtain
import com.qw.curtain.lib.IGuide

class SetPlanGuideCallBack : Curtain.CallBack {
    override fun onShow(iGuide: IGuide) {
        iGuide.findViewByIdInTopView(R.id.tv_next).setOnClickListener(GuideDismissListener(iGuide))
    }

    override fun onDismiss(iGuide: IGuide) {
        SPUtils.getInstance().setGuideShow("study_package_set_plan", true)
    }
}
