/*
 * Shows the dialog_task_notice layout through BaseAlertDialog with no setup or click handling of
 * its own.
 */
package com.sellatia.cpa.util.dialog

import com.sellatia.cpa.R

class TaskNoticeDialog : BaseAlertDialog(){
    override fun layoutId(): Int {
        return R.layout.dialog_task_notice
    }

    override fun initView() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
