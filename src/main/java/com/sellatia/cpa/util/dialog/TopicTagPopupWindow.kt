/*
 * Popup menu for a question with two settings: a mark toggle and a text-size choice of 0.8f, 1f or
 * 1.2f. The whole popup is built in the init block, and the caller receives the user's choices
 * through OnTopicSettingClick. The popup is focusable and closes on outside touches.
 * PopupWindowHelper.Myy is called with 0.5f when the popup is constructed, not when it is shown,
 * and with 1f once it is dismissed.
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

class TopicTagPopupWindow(context: Activity, isCollect: Boolean, mOnTopicSettingClick: OnTopicSettingClick) :
    PopupWindow(context) {

    /**
     * Holds the mark state shown in the popup. It starts from isCollect and flips locally on each
     * tap, without any result from the caller.
     */
    var misCollect = false

    init {
        val customView = LayoutInflater.from(context).inflate(R.layout.popupwindow_topic_tag, null)

        val ivCollect = customView.findViewById<ImageView>(R.id.iv_tag)
        val smallSize = customView.findViewById<RadioButton>(R.id.rb_small)
        val middleSize = customView.findViewById<RadioButton>(R.id.rb_middle)
        val bigSize = customView.findViewById<RadioButton>(R.id.rb_big)
        val rgSize =  customView.findViewById<RadioGroup>(R.id.rg_size)
        misCollect = isCollect
        customView.findViewById<View>(R.id.ll_tag).setOnClickListener {
            // The callback runs before the local flip, so the caller is told about the tap and the
            // icon then shows the new state.
            mOnTopicSettingClick?.onClickTag()
            misCollect = !misCollect
            if (misCollect) {
                ivCollect.setImageResource(R.mipmap.ic_topic_set_mark_selected)
            }else{
                ivCollect.setImageResource(R.mipmap.ic_topic_set_mark_un_selected)
            }
        }

        if (isCollect) {
            ivCollect.setImageResource(R.mipmap.ic_topic_set_mark_selected)
        }else{
            ivCollect.setImageResource(R.mipmap.ic_topic_set_mark_un_selected)
        }

        // Exact float comparison with the stored scale. Any value other than 0.8f, 1f or 1.2f
        // leaves all three buttons unchecked.
        val size = MyApplication.context.getTopicTextScale()
        if (size == 0.8f) {
            smallSize.isChecked = true
        }else if (size == 1f) {
            middleSize.isChecked = true
        }else if (size == 1.2f) {
            bigSize.isChecked = true
        }

        // The listener is attached only after the initial isChecked is set, so opening the popup
        // does not fire onSizeChange. For example, tapping rb_big reports 1.2f and then closes the
        // popup.
        rgSize.setOnCheckedChangeListener { radioGroup, i ->
            when(i) {
                R.id.rb_small->{
                    mOnTopicSettingClick?.onSizeChange(0.8f)
                }
                R.id.rb_middle->{
                    mOnTopicSettingClick?.onSizeChange(1f)
                }
                R.id.rb_big->{
                    mOnTopicSettingClick?.onSizeChange(1.2f)
                }
            }
            //收起菜单
            dismiss()
        }

        setContentView(customView)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isOutsideTouchable = true
        isClippingEnabled = true
        // Because this runs in the constructor, a popup that is built but never shown still makes
        // the 0.5f call, and the matching 1f call comes only from dismiss.
        PopupWindowHelper.Myy(context, 0.5f)
        setOnDismissListener(object : PopupWindow.OnDismissListener  {
            override fun onDismiss() {
                PopupWindowHelper.Myy(context, 1f)
            }
        })
    }

    interface OnTopicSettingClick{
        fun onClickTag()
        fun onSizeChange(f:Float)
    }
}
