/*
 * Shows one chat message on the right side. It inflates view_chat_right, fills in the avatar, name
 * and time from a ChatItem, and places added children inside fl_content.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.gxy.ChatItem
import com.sellatia.cpa.util.DateUtil

class ChatRightView : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_chat_right, this)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(context, R.layout.view_chat_right, this)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        inflate(context, R.layout.view_chat_right, this)
    }

    fun setChatData(data: ChatItem) {
        // senderId -666 selects the built-in ic_gxy logo and str_gxy name instead of the current
        // user's details.
        if (data.senderId == -666) {
            findViewById<UserAvatarView>(R.id.uav_right).setUserLogoRes(R.mipmap.ic_gxy)
            findViewById<TextView>(R.id.tv_user_name).setText(R.string.str_gxy)
        } else {
            // Any other sender shows the current user's avatar and name, so
            // MyApplication.context.userInfo must be non-null at this point.
            findViewById<UserAvatarView>(R.id.uav_right).setUserLogoUrl(MyApplication.context.userInfo!!.avatar)
            findViewById<TextView>(R.id.tv_user_name).setText(MyApplication.context.userInfo!!.userName)
        }
        findViewById<TextView>(R.id.tv_time).setText(DateUtil.mill2DateMin(data.createTime))
    }
    override fun addView(child: View?) {
        val content = findViewById<FrameLayout>(R.id.fl_content)
        // Sends the one-argument addView into fl_content, the layout's slot for the message body.
        content.addView(child)
    }

    fun showTime(){
        val view = findViewById<TextView>(R.id.tv_time)
        // setChatData sets the time text; this only makes it visible.
        view.visibility = View.VISIBLE
    }
}
