/*
 * Shows one chat message on the left side. It inflates view_chat_left into itself, fills in the
 * avatar and time (and the name for senderId -666) from a ChatItem, and holds the message body,
 * which callers add as a child.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.gxy.ChatItem
import com.sellatia.cpa.util.DateUtil

class ChatLeftView : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_chat_left, this)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(context, R.layout.view_chat_left, this)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        inflate(context, R.layout.view_chat_left, this)
    }

    fun setChatData(data: ChatItem) {
        // senderId -666 selects the built-in ic_gxy logo and str_gxy name; any other sender gets
        // the item's avatar URL, and the name text stays as it is.
        if (data.senderId == -666) {
            findViewById<UserAvatarView>(R.id.uav_left).setUserLogoRes(R.mipmap.ic_gxy)
            findViewById<TextView>(R.id.tv_user_name).setText(R.string.str_gxy)
        } else {
            findViewById<UserAvatarView>(R.id.uav_left).setUserLogoUrl(data.senderAvatar)
        }
        // The formatted time is always set here, while showTime separately decides whether it is
        // visible.
        findViewById<TextView>(R.id.tv_time).setText(DateUtil.mill2DateMin(data.createTime))
    }

    override fun addView(child: View?) {
        LogUtils.vTag("luo", "ChatLeftView addView")
        val content = findViewById<FrameLayout>(R.id.fl_content);
        // The one-argument addView places the child inside fl_content instead of next to the
        // inflated layout.
        content.addView(child)

    }

    fun showTime(){
        val view = findViewById<TextView>(R.id.tv_time);
        view.visibility = View.VISIBLE
    }

}
