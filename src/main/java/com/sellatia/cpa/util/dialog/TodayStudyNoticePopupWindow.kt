/*
 * Builds a wrap-content popup from the today-study-notice layout that takes focus and closes on
 * outside touches; it calls PopupWindowHelper.Myy with 0.5 when constructed and with 1 when
 * dismissed.
 */
package com.sellatia.cpa.util.dialog

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import com.sellatia.cpa.R
import com.sellatia.cpa.util.PopupWindowHelper

class TodayStudyNoticePopupWindow(context: Activity) : PopupWindow(context) {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_today_study_notice, null)
        setContentView(contentView)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A non-null background is what lets the outside-touch setting dismiss the popup.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isOutsideTouchable = true
        isClippingEnabled = true
        // 设置背景颜色变化
        PopupWindowHelper.Myy(context, 0.5f)
        setOnDismissListener { PopupWindowHelper.Myy(context, 1f) }

    }



}
