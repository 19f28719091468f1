/*
 * Dialog with two actions, change and remove, each of which hands the dialog itself to an optional
 * ChangePlanListener; the dialog does not dismiss itself on either click.
 */
package com.sellatia.cpa.ui.task.plan

import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.dialog.BaseAlertDialog

class ChangePlanDialog: BaseAlertDialog {

    /**
     * Stays null when the no-argument constructor is used, and then both buttons do nothing.
     */
    var mChangePlanListener : ChangePlanListener? = null

    constructor()

    constructor(mChangePlanListener: ChangePlanListener):super(){
        this.mChangePlanListener = mChangePlanListener
    }

    override fun layoutId(): Int {
        return R.layout.dialog_change_task_plan
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_change_plan).setOnClickListener {
            mChangePlanListener?.onChangePlan(this@ChangePlanDialog)
        }
        requireView().findViewById<TextView>(R.id.tv_remove_plan).setOnClickListener {
            mChangePlanListener?.onRemovePlan(this@ChangePlanDialog)
        }
    }

    interface ChangePlanListener{

        fun onChangePlan(dialog: ChangePlanDialog)

        fun onRemovePlan(dialog: ChangePlanDialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
