/*
 * Builds the answer-analysis settings popup, with a text-size radio group and an error-correction
 * entry that both report through OnTopicSettingClick. The radio button matching the app's stored
 * topicTextScale is checked before the change listener is attached. The window is a focusable
 * wrap-content popup, and its helper call with 0.5 is reversed with 1 on dismiss.
 */
package com.sellatia.cpa.util.dialog

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.util.PopupWindowHelper

class TopicAnalysisSettingPopupWindow(context: Activity, mOnTopicSettingClick: OnTopicSettingClick): PopupWindow(context) {
    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_analysis_setting, null)
        val ivCollect: ImageView = contentView.findViewById(R.id.iv_collect)
        val rbSmall: RadioButton = contentView.findViewById(R.id.rb_small)
        val rbMiddle: RadioButton = contentView.findViewById(R.id.rb_middle)
        val rbBig: RadioButton = contentView.findViewById(R.id.rb_big)
        val rgSize: RadioGroup = contentView.findViewById(R.id.rg_size)

        contentView.findViewById<View>(R.id.tv_collect).setOnClickListener {
            // The popup closes first, so the dismiss listener's reset runs before
            // onErrorCorrection is called.
            dismiss()
            mOnTopicSettingClick.onErrorCorrection()
        }

        val textSize = MyApplication.getContext()!!.topicTextScale
        // Only the exact values 0.8, 1 and 1.2 check a button; any other stored scale leaves none
        // checked.
        if (textSize == 0.8f){
            rbSmall.isChecked = true
        }else if (textSize == 1f){
            rbMiddle.isChecked = true
        }else if (textSize == 1.2f){
            rbBig.isChecked = true
        }


        // Attached after the initial check above, so restoring the stored scale does not call
        // onSizeChange; only user changes do, passing 0.8, 1.0 or 1.2.
        rgSize.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_small -> mOnTopicSettingClick.onSizeChange(0.8f)
                R.id.rb_middle -> mOnTopicSettingClick.onSizeChange(1.0f)
                R.id.rb_big -> mOnTopicSettingClick.onSizeChange(1.2f)
            }

        }

        setContentView(contentView)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isOutsideTouchable = true
        isClippingEnabled = true
        // 设置背景颜色变化
        PopupWindowHelper.Myy(context, 0.5f)
        setOnDismissListener { PopupWindowHelper.Myy(context, 1f) }
    }

    interface OnTopicSettingClick{
        fun onErrorCorrection()
        fun onSizeChange(scale: Float)
    }
}
