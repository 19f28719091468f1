/*
 * Shows the add-plan-success layout through BaseAlertDialog, with no view setup of its own.
 */
package com.sellatia.cpa.util.dialog

import com.sellatia.cpa.R

class AddPlanSuccessDialog : BaseAlertDialog(){
    override fun layoutId(): Int {
        return R.layout.dialog_add_plan_success
    }

    override fun initView() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
