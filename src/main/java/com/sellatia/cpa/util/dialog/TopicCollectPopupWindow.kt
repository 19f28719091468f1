/*
 * Builds the topic settings popup, with a collect toggle and a text-size radio group that both
 * report through OnTopicSettingClick. misCollect starts from the passed flag and flips on each
 * tap, and the collect icon is set from it, so the popup shows the new state while staying open.
 * Text size is restored from the app's topicTextScale before the listener is attached. The window
 * is a focusable wrap-content popup, and its helper call with 0.5 is reversed with 1 on dismiss.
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

class TopicCollectPopupWindow(context: Activity, isCollect: Boolean, mOnTopicSettingClick: OnTopicSettingClick): PopupWindow(context) {

    /**
     * Local copy of the collect state; it changes only through taps here and is never read back
     * from the listener.
     */
    var misCollect = false

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_topic_setting, null)
        val ivCollect: ImageView = contentView.findViewById(R.id.iv_collect)
        val rbSmall: RadioButton = contentView.findViewById(R.id.rb_small)
        val rbMiddle: RadioButton = contentView.findViewById(R.id.rb_middle)
        val rbBig: RadioButton = contentView.findViewById(R.id.rb_big)
        val rgSize: RadioGroup = contentView.findViewById(R.id.rg_size)

        misCollect = isCollect
        contentView.findViewById<View>(R.id.tv_collect).setOnClickListener {
            // The listener is told first, then the local state and icon flip without waiting for
            // any result; for example, starting uncollected, one tap shows the selected icon.
            mOnTopicSettingClick.onCollect()
            misCollect = !misCollect
            if (misCollect) {
                ivCollect.setImageResource(R.mipmap.ic_topic_collect_selected)
            } else {
                ivCollect.setImageResource(R.mipmap.ic_topic_collect_un_selected)
            }
        }

        // The initial icon comes from the constructor flag, matching the starting value of
        // misCollect.
        if (isCollect){
            ivCollect.setImageResource(R.mipmap.ic_topic_collect_selected)
        }else{
            ivCollect.setImageResource(R.mipmap.ic_topic_collect_un_selected)
        }

        val textSize = MyApplication.getContext()!!.topicTextScale
        // Only exact matches count: a stored scale other than 0.8, 1 or 1.2 checks no button.
        if (textSize == 0.8f){
            rbSmall.isChecked = true
        }else if (textSize == 1f){
            rbMiddle.isChecked = true
        }else if (textSize == 1.2f){
            rbBig.isChecked = true
        }


        // Set after the initial check, so restoring the scale fires no onSizeChange.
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
        fun onCollect()
        fun onSizeChange(scale: Float)
    }
}
