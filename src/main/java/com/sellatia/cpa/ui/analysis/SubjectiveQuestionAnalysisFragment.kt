/*
 * Shows the analysis page for one subjective question: the question title, the user's own answer,
 * the reference answer, a child AnalysisFragment with the detailed analysis, and a comment bar.
 * newInstance packs the parent topic and the question into the arguments Bundle, and initView
 * later unpacks them, fills the views and attaches the child fragment. Table-style answers are
 * drawn in a WebView that loads a template page and then calls the page's init script with the
 * saved answer; other answers are shown as text. Select and unselect events from the host are
 * passed on to the child fragment.
 */
package com.sellatia.cpa.ui.analysis

import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.ui.analysis.comment.ShowCommentAnalysisActivity
import com.sellatia.cpa.ui.note.NoteAnalysisActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.widget.MyScrollView
import com.sellatia.cpa.widget.MyWebView
import com.sellatia.cpa.widget.ShowTopicView

import kotlin.properties.Delegates

class SubjectiveQuestionAnalysisFragment : TopicAnalysisFragment() {
    companion object {
        fun newInstance(
            topic: STopicAnalysis,
            question: STopicAnalysis.STopicQuestionDTOS
        ): SubjectiveQuestionAnalysisFragment {
            val args = Bundle()
            args.putSerializable("topic", topic)
            args.putSerializable("question", question)
            val fragment = SubjectiveQuestionAnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Delegates.notNull makes any read before initView assigns it throw IllegalStateException.
     */
    var topic: STopicAnalysis by Delegates.notNull()
    var question: STopicAnalysis.STopicQuestionDTOS by Delegates.notNull()
    /**
     * Created once and kept, so a recreated view reattaches the same child instance.
     */
    var analysisFragment: AnalysisFragment? = null

    override fun layoutId(): Int {
        return R.layout.fragment_subjective_question_analysis
    }

    /**
     * The base class works on the question, not the parent topic.
     */
    override fun getTopic(): TopicAnalysis {
        return question
    }

    override fun loadData() {

    }

    override fun initView() {
        // The cast is to a non-null type, so a missing argument makes it throw rather than yield
        // null.
        topic = arguments?.getSerializable("topic") as STopicAnalysis
        question = arguments?.getSerializable("question") as STopicAnalysis.STopicQuestionDTOS
        // The user's own answer is hidden when the host is the note or comment screen.
        if (activity is NoteAnalysisActivity || activity is ShowCommentAnalysisActivity) {
            requireView().findViewById<LinearLayout>(R.id.ll_my_answer).visibility = View.GONE
        }
        requireView().findViewById<ShowTopicView>(R.id.stv_question)
            .setTopicContent(question.questionTitle)
        if (question.isTableAnswer) {
            requireView().findViewById<MyWebView>(R.id.wv_my_answer).visibility = View.VISIBLE
            requireView().findViewById<ShowTopicView>(R.id.stv_my_answer).visibility =
                View.GONE
            // The client is installed before loadUrl, so its onPageFinished hook is in place when
            // the template finishes loading.
            initWebView(requireView().findViewById<MyWebView>(R.id.wv_my_answer), question.myAnswer)
            requireView().findViewById<MyWebView>(R.id.wv_my_answer)
                .loadUrl(question.answerTableTempUrl)
            requireView().findViewById<MyWebView>(R.id.wv_my_answer).isEnabled = false
        } else {
            requireView().findViewById<MyWebView>(R.id.wv_my_answer).visibility = View.GONE
            requireView().findViewById<ShowTopicView>(R.id.stv_my_answer).visibility =
                View.VISIBLE
            // An empty or missing answer shows the not-answered string instead.
            if (!StringUtils.isEmpty(question.myAnswer)) {
                requireView().findViewById<ShowTopicView>(R.id.stv_my_answer)
                    .setTopicContent(question.myAnswer)
            } else {
                requireView().findViewById<ShowTopicView>(R.id.stv_my_answer)
                    .setTopicContent(getString(R.string.str_not_answer))
            }
        }
        requireView().findViewById<ShowTopicView>(R.id.stv_answer)
            .setTopicContent(question.answerContent)
        if (analysisFragment == null) {
            // The child only receives the question, so the parent's subject type fields are copied
            // onto it first.
            question.subjectType = topic.subjectType;
            question.stype = topic.stype
            analysisFragment = AnalysisFragment.newInstance(question)
        }
        // Using replace rather than add means a second initView swaps the child in place instead
        // of stacking copies.
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_analysis, analysisFragment!!)
            .commit()
        initComment(
            requireView().findViewById<MyScrollView>(R.id.scroll_view),
            requireView().findViewById<TextView>(R.id.tv_bottom_comment)
        )
    }

    fun initWebView(webview: WebView, answer: String?) {
        webview.settings.defaultTextEncodingName = "UTF-8"
        // textZoom is a percentage, so a scale of 1.2 becomes 120.
        webview.settings.textZoom = (appModel.topicTextScale * 100).toInt()
        val settings = webview.settings
        settings.javaScriptEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Fill the loaded table template with the saved answer
                if (!StringUtils.isEmpty(answer)) {
                    // The answer is spliced into the script unquoted, so it must already be a
                    // valid JavaScript expression, such as a JSON array; the second argument 2 is
                    // passed unchanged.
                    webview.evaluateJavascript(
                        "init(" + answer + ",2)",
                        object : ValueCallback<String> {
                            override fun onReceiveValue(value: String) {
                                showLog("initWebTableData init success ")
                            }
                        })
                }
            }
        }
    }

    /**
     * Nothing happens before initView has created the child.
     */
    override fun onSelect() {
        if (analysisFragment != null) {
            analysisFragment!!.onSelect()
        }
    }

    override fun onUnSelect() {
        if (analysisFragment != null) {
            analysisFragment!!.unSelected()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
