/*
 * Handles the account bind-status response and builds the text for the notify-teammate dialog. The
 * base notice is always added, and when the account is unbound a blue tappable line that opens the
 * bind screen is appended. Both cases pass the text to showSendNoticeDialog, while a failure only
 * shows a toast and opens no dialog.
 */
package com.sellatia.cpa.ui.task.challenge

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.bean.task.BindWXMessageBean

/**
 * 获取账号绑定状态返回
 */
class SendNoticeResultListener(val activity: ContinueStudyChallengeActivity) :
    DataHelper.OnResultListener<BindWXMessageBean> {
    override fun onFail(code: Int?, message: String?) {
        activity.showToast(message)
    }

    override fun onSuccess(response: BaseResponse<BindWXMessageBean>) {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append("系统将给队友发送站内信及微信提醒；")
        // Only 0 counts as unbound; 1 or any other value shows the base text alone.
        if (response.data.isBind == 0) {
            val spannableBuilder = SpannableStringBuilder()
            spannableBuilder.append("关注公众号，不错过任何一个消息提醒")
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(activity, R.color.text_blue))
            // Both spans cover the whole line, from 0 to its length, and EXCLUSIVE_EXCLUSIVE stops
            // them from spreading onto text inserted at either edge.
            spannableBuilder.setSpan(
                BindWXGZHClickableSpan(this),
                0,
                spannableBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableBuilder.setSpan(
                colorSpan,
                0,
                spannableBuilder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Appending a spanned line keeps its click and colour spans in the outer builder.
            spannableStringBuilder.append(spannableBuilder)
            activity.showSendNoticeDialog(spannableStringBuilder)
        } else {
            activity.showSendNoticeDialog(spannableStringBuilder)
        }
    }
}
