/*
 * A confirmation dialog that offers a confirm button and a break button. Touches outside, the back
 * key and the hidden close icon never close it, so only these two buttons can. Both buttons pass
 * the click to the listener, and if there is no listener they close the dialog.
 */
package com.sellatia.cpa.ui.mock.race

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.util.dialog.BaseAlertDialog

/**
 * The listener is not kept when the system recreates the fragment; a dialog rebuilt that way only
 * closes.
 */
class AddMockToCalendarDialog() : BaseAlertDialog() {
    var listener: OnCalenderAddListener? = null

    constructor(listener: OnCalenderAddListener) : this() {
        this.listener = listener
    }


    override fun layoutId(): Int = R.layout.dialog_add_mock_to_calendar

    override fun initView() {

        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // onAddCalenderClick returns Unit, which is never null, so dismiss runs only when
            // listener is null. A set listener must close the dialog itself.
            listener?.onAddCalenderClick() ?: dismiss()
        }
        view!!.findViewById<TextView>(R.id.tv_break).setOnClickListener {
            listener?.onBreakClick() ?: dismiss()
        }
        // The close icon is hidden. Together with setCancelable(false), this leaves the two
        // buttons as the only way to leave.
        view!!.findViewById<ImageView>(R.id.iv_cancel).visibility = View.GONE

    }

    interface OnCalenderAddListener {
        fun onAddCalenderClick()
        fun onBreakClick()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        // This also blocks the back key, not only touches outside the dialog.
        dialog.setCancelable(false)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
