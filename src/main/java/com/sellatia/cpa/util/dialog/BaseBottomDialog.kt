/*
 * Makes a dialog fragment sit at the bottom of the screen across its full width, themed by
 * BottomDialogStyle, so subclasses only supply the content view.
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.sellatia.cpa.R

/**
 * Base of the dialogs that slide up from the bottom at full width. Subclasses give their view in
 * onCreateView.
 */
open class BaseBottomDialog : BaseDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.let {
            // Removing the decor view's own padding lets the content span the whole window width.
            it.decorView.setPadding(0, 0, 0, 0)
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            it.attributes = params
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // Applied again once the dialog starts, pinning the window to full width with its height
        // wrapping the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
