/*
 * Builds a wrap-content popup from popupwindow_mock_notice that takes focus and closes on outside
 * touches. It passes 0.5f to PopupWindowHelper.Myy when it is constructed, not when it is shown,
 * and passes 1f when it is dismissed.
 */
package com.sellatia.cpa.util.dialog

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import com.sellatia.cpa.R
import com.sellatia.cpa.util.PopupWindowHelper

class MockResultNoticePopupWindow(context: Activity) : PopupWindow(context) {
    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.popupwindow_mock_notice, null)
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // An empty drawable gives the window a background, which outside-touch dismissal relies
        // on.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isOutsideTouchable = true
        isClippingEnabled = true
        PopupWindowHelper.Myy(context, 0.5f)
        setOnDismissListener { PopupWindowHelper.Myy(context, 1f) }
    }
}
