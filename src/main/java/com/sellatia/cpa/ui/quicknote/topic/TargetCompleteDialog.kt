/*
 * Alert dialog shown after the day's last quick topic is done; it makes the content frame's
 * background transparent and closes when tv_I_know is tapped.
 */
package com.sellatia.cpa.ui.quicknote.topic

import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import com.sellatia.cpa.widget.CornersFrameLayout

class TargetCompleteDialog : BaseAlertDialog() {
    override fun layoutId(): Int {
        return R.layout.dialog_target_complete
    }

    override fun initView() {
        view!!.findViewById<CornersFrameLayout>(R.id.fl_content).setBackgroundResource(R.color.transparent)
        view!!.findViewById<TextView>(R.id.tv_I_know).setOnClickListener {
            dismiss()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
