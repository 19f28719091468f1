/*
 * Clickable span that, when tapped, opens BindWXGZHActivity through the activity held by the
 * SendNoticeResultListener that created it.
 */
package com.sellatia.cpa.ui.task.challenge

import android.text.style.ClickableSpan
import android.view.View
import com.sellatia.cpa.ui.task.plan.BindWXGZHActivity

/**
 * 点击跳转到关注公众号
 */
class BindWXGZHClickableSpan(private val listener: SendNoticeResultListener) : ClickableSpan() {
    override fun onClick(widget: View) {
        listener.activity.intentTo(BindWXGZHActivity::class.java)
    }
}
