/*
 * Shows a non-cancelable privacy consent dialog whose message contains two tappable blue titles
 * that open the privacy policy and user agreement pages in WebActivity. Agreeing notifies
 * listener, stores the guide_main_privacy flag as true and dismisses. Declining notifies listener
 * and exits the app through MyActivityManager. The back key and outside touches cannot close it,
 * so the dialog ends through its buttons.
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.sellatia.cpa.R
import com.sellatia.cpa.base.WebActivity
import com.sellatia.cpa.util.MyActivityManager
import com.sellatia.cpa.util.SPUtils

import kotlinx.android.synthetic.main.dialog_privacy.*

class PrivacyDialog(): BaseDialogFragment() {
    // Nullable so that the no-argument constructor still works. When it is null, the button clicks
    // skip the callbacks but still save the flag or exit.
    var listener: AgreePrivacyListener? = null

    constructor(listener: AgreePrivacyListener) : this() {
        this.listener = listener
    }

    interface AgreePrivacyListener {
        fun onAgree()
        fun disagree()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies R.style.Dialog before the dialog window is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_privacy, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_agree.setOnClickListener {
            listener?.onAgree()
            // The flag is written after the callback, so onAgree runs before the flag is stored.
            SPUtils.getInstance().setGuideShow("guide_main_privacy", true)
            dismiss()
        }

        tv_not_agree.setOnClickListener {
            listener?.disagree()
            // Declining ends the app instead of dismissing the dialog.
            MyActivityManager.getInstance().exitApp()
        }

        val message = SpannableStringBuilder()
        val privacy = SpannableStringBuilder()
        val agreement = SpannableStringBuilder()
        // Each title gets its own builder so that spans can cover it from index 0 to its length
        // before it is appended into message.
        privacy.append("《隐私政策》")
        agreement.append("《示例学堂用户协议》")
        privacy.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onPrivacyClick()
                }
            },
            0,
            privacy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        agreement.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onAgreementClick()
                }
            },
            0,
            agreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privacy.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text_blue)),
            0,
            privacy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        agreement.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text_blue)),
            0,
            agreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Appending a Spanned copies the spans it holds at that moment, so this first occurrence
        // of each title carries the click and color spans set above.
        message.append("欢迎使用示例学堂APP！当您开始使用本产品时，我们可能会对您的部分个人信息进行收集、使用和共享。请您务必仔细阅读我们的")
            .append(privacy).append("、").append(agreement).append("，它们将主要向您阐述如下关键信息：\n" +
                    "我们可能收集哪些信息\n" +
                    "我们如何收集和使用您的个人信息\n" +
                    "我们如何使用 Cookies 和同类技术\n" +
                    "我们如何共享、转让、公开披露您的个人信息\n" +
                    "我们如何保护和保存您的个人信息\n" +
                    "您如何管理您的个人信息\n" +
                    "未成年人的个人信息保护\n" +
                    "通知和修订\n" +
                    "如何联系我们\n" +
                    "如您同意并接受")
        // These spans are added on top of the ones already on the builders, so the second
        // occurrences appended below carry both sets.
        privacy.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onPrivacyClick()
                }
            },
            0,
            privacy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        agreement.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onAgreementClick()
                }
            },
            0,
            agreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privacy.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text_blue)),
            0,
            privacy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        agreement.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text_blue)),
            0,
            agreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        message.append(privacy)
            .append("和")
            .append(agreement).append("全部条款，请点击“我同意”开始使用我们的产品和服务。")
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tv_content.movementMethod = LinkMovementMethod.getInstance()
        tv_content.text = message
    }

    // Passes the agreement title string and its fixed page address to WebActivity.newIntent. It
    // uses requireContext, which requires the fragment to be attached.
    private fun onAgreementClick() {
        WebActivity.newIntent(
            requireContext(),
            requireContext().getString(R.string.str_user_agreement),
            "https://static.example/PrivacyPolicyUserAgreement/protocol.html"
        )
    }

    // Same as onAgreementClick, but with the privacy title and page.
    private fun onPrivacyClick() {
        WebActivity.newIntent(
            requireContext(),
            requireContext().getString(R.string.str_user_privacy),
            "https://static.example/PrivacyPolicyUserAgreement/privacy.html"
        )
    }

    // Cancelation is blocked on both the fragment and the dialog itself, which covers the back key
    // and taps outside the window.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        isCancelable = false
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
