/*
 * Base fragment for one analysis page: it shows a comment entry when the reader scrolls near the
 * bottom and sends comments on the current topic. Subclasses supply the topic through getTopic and
 * handle selection. initComment links a scroll view to a comment TextView, and a tap on that view
 * opens one shared InputDialog. Sending builds a RequestTopicBean from the topic's concrete type
 * and calls DataManager.addComment. On success it resets the dialog and posts the new CommentBean
 * over EventBus.
 */
package com.sellatia.cpa.ui.analysis

import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.CommentBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.util.dialog.InputDialog
import io.github.kbiakov.codeview.dpToPx
import org.simple.eventbus.EventBus

abstract class TopicAnalysisFragment : BaseFragment() {

    companion object {
        const val TOPIC = "topic"
    }

    abstract fun getTopic(): TopicAnalysis

    abstract fun onSelect()

    abstract fun onUnSelect()

    private fun initData() {

    }

    var dialog: InputDialog? = null

    private fun showInputDialog(tvHint: TextView?) {
        // The dialog is reused while non-null, so its listener keeps the hint view from the first
        // call until onSend clears it.
        if (dialog == null) {
            dialog = InputDialog()
            dialog?.setInputDialogListener(object : InputDialog.InputDialogListener {
                override fun onSendClick(input: String) {
                    onSend(input)
                }

                override fun onDismiss(input: String) {
                    // Copies any unsent text into the hint view so the draft stays visible after
                    // dismissal.
                    tvHint?.text = dialog?.getInputText()
                    hideKeyboard()
                }
            })
        }
        dialog?.show(childFragmentManager, "showInputDialog")
        showKeyboard()
    }

    /**
     * cm is the full content height, m is the visible height and height is the comment area
     * height, which is 200 dp if there is no fl_comment view.
     */
    fun initComment(scrollView: NestedScrollView, tv_comment: TextView) {
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val cm = v.getChildAt(0).measuredHeight
            val m = scrollView.measuredHeight
            var height = dpToPx(requireContext(), 200)
            val findViewById =
                v.findViewById<View?>(R.id.fl_comment)
            if (findViewById != null) {
                height = findViewById.measuredHeight
            }
            showLog("scrollY = $scrollY")
            showLog("cm = $cm")
            showLog("m = $m")
            showLog("height = $height")
            showLog("cm-scrollY-m = ${cm - scrollY - m}")
            // Remaining distance to the bottom; for example, cm 3000, scrollY 1800 and m 1000
            // leave 200, which is less than a 300 px comment area, so the entry shows.
            if (cm - scrollY - m < height) {
                tv_comment.visibility = View.VISIBLE
            } else {
                tv_comment.visibility = View.GONE
            }
        })
        // Hidden until the first scroll event finds the view near the bottom.
        tv_comment.visibility = View.GONE
        tv_comment.setOnClickListener {
            showInputDialog(tv_comment)
        }
        //只有当前题目就是请求的题目时才延时滚动到底部的评论区
        activity?.let {
            if (it is AnalysisActivity) {
                // Type 2 matches on questionId for sub-questions; type 1 matches on topicId for
                // whole topics.
                if (!((getTopic() is STopicAnalysis.STopicQuestionDTOS && it.mRequestTopicBean?.questionId == getTopic()
                        .id && it.mRequestTopicBean?.topicType == 2)
                    || (getTopic() is OTopicAnalysis && it.mRequestTopicBean?.topicId == getTopic().id
                            && it.mRequestTopicBean?.topicType == 1))
                ) {
                    return
                }
                // After one second, scrolls to the child's measured height, which reaches the
                // comment area at the bottom.
                scrollView.postDelayed({
                    scrollView?.let { x ->
                        x?.smoothScrollTo(0, x.getChildAt(0).measuredHeight)
                    }
                },1000)
            }
        }
    }

    /**
     * Type 1 sends topicId; type 2 also sends squestionId. Any other topic type leaves the request
     * with its default fields.
     */
    fun onSend(content: String) {
        val topicQo = RequestTopicBean()
        if (getTopic() is OTopicAnalysis) {
            val topicAnalysis = getTopic() as OTopicAnalysis
            topicQo.topicType = 1
            topicQo.topicId = topicAnalysis.topicId
        } else if (getTopic() is STopicAnalysis.STopicQuestionDTOS) {
            val topicAnalysis = getTopic() as STopicAnalysis.STopicQuestionDTOS
            topicQo.topicType = 2
            topicQo.topicId = topicAnalysis.stopicId
            topicQo.questionId = topicAnalysis.squestionId
        }
        DataManager.getInstance().addComment(topicQo, 0, content)
            .subscribe(object : DataHelper.OnResultListener<CommentBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<CommentBean>) {
                    showToast("发送成功！")
                    dialog?.setContentText("")
                    dialog?.dismiss()
                    // Clearing the reference makes the next tap build a fresh dialog and listener.
                    dialog = null
                    // Attaches the request so that event receivers can tell which topic the
                    // comment belongs to.
                    response.data.topicBean = topicQo
                    addCommentToList(response.data)
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun addCommentToList(data: CommentBean) {
        showLog("评论成功 $data")
        // Only subscribers registered under this tag receive the comment.
        EventBus.getDefault().post(data, "tag_send_comment_success")
    }

    /**
     * Does nothing unless the host is an AnalysisActivity.
     */
    fun nextPage(){
        activity?.let {
            if (it is AnalysisActivity){
                it.nextPage()
            }
        }
    }

}
