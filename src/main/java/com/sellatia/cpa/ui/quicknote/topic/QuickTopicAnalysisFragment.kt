/*
 * Shows the answer analysis for one quick-note topic: the correct answer, whether the user's
 * answer was right, an HTML explanation in a WebView, and a wrapping grid of exam-point chips.
 * initView builds the exam-point list and its adapter first, then fills every view from getTopic()
 * through setTopicData. The adapter and the grid's span lookup both read the shared listExamPoint,
 * which setTopicData refills in place. updateView later refreshes only the right/wrong markers and
 * the answer counts, and does nothing if the view is gone.
 */
package com.sellatia.cpa.ui.quicknote.topic

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis.ExamPoint
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopic
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ExamPointDetailDialog
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class QuickTopicAnalysisFragment : QuickTopicFragment() {

    /**
     * Stays null until initExamPointRvView runs, so the notifyDataSetChanged call in setTopicData
     * is skipped if data arrives before the grid is built.
     */
    var adapter: EmptyAdapter<ExamPoint>? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:getAdapter")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:setAdapter")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:setAdapter")
        }
    /**
     * setTopicData clears and refills this same list instance rather than assigning a new one, and
     * the span lookup reads it by position, so its size and order must match what the adapter
     * shows.
     */
    var listExamPoint: MutableList<ExamPoint>? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:getListExamPoint")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:setListExamPoint")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:setListExamPoint")
        }

    /**
     * 考点
     */
    private fun initExamPointRvView() {
        LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:initExamPointRvView")
        MonitorTime.start()
        listExamPoint = ArrayList<ExamPoint>()
        adapter = object : EmptyAdapter<ExamPoint>(context, R.layout.item_analysis_exam_point, listExamPoint) {

            override fun convert(holder: ViewHolder, data: ExamPoint, position: Int) {
                var tvExamPoint: TextView = holder.getView(R.id.tv_exam_point)
                var ivExamPoint: ImageView = holder.getView(R.id.iv_right_icon)
                showLog("convert ${data.examPointContent}")
                tvExamPoint.text = data.examPointContent
                // A non-empty description shows the arrow icon and makes the whole row open
                // ExamPointDetailDialog on tap.
                if (!StringUtils.isEmpty(data.description)) {
                    ivExamPoint.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        var dialog = ExamPointDetailDialog(data)
                        dialog.show(childFragmentManager, "ExamPointDetailDialog")
                    }
                } else {
                    ivExamPoint.visibility = View.GONE
                    // The empty listener replaces any click handler a recycled holder kept from an
                    // earlier item that had a description.
                    holder.itemView.setOnClickListener { }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_exam_point).adapter = adapter
        // The grid has 28 columns, and each chip takes its text length plus 4, capped at 28. A
        // 4-character point takes 8 spans, so three fit on a row (24) and a fourth wraps. A
        // 30-character point (34) is capped and fills the row alone.
        var gridLayoutManager = GridLayoutManager(context, 28)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                // A missing list, item or text counts as length 0, giving the minimum span of 4.
                var count = listExamPoint?.get(position)?.examPointContent?.length ?: 0
                if (count + 4 > 28)
                    return 28
                else
                    return count + 4
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_exam_point).layoutManager = gridLayoutManager
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:initExamPointRvView")
    }

    private fun setTopicData(topic: QuickTopic?) {
        LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:setTopicData")
        MonitorTime.start()
        topic?.let {
            // Only types 1 and 2 are handled. For any other optionType, tv_right_answer keeps
            // whatever text the layout gave it.
            when (it.optionType) {
                1 -> {
                    // With the receiver-first equals, a null answer is not an error and is simply
                    // shown as 错误.
                    if ("1".equals(it.answer)) {
                        requireView().findViewById<TextView>(R.id.tv_right_answer).text = "正确"
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_right_answer).text = "错误"
                    }
                    // In memory mode both your-answer markers stay hidden whatever myAnswerRight
                    // holds.
                    if (memoryMode) {
                        requireView().findViewById<TextView>(R.id.tv_your_answer_right).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_your_answer_error).visibility = View.GONE
                    } else {
                        if (it.myAnswerRight) {
                            requireView().findViewById<TextView>(R.id.tv_your_answer_right).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_your_answer_error).visibility = View.GONE
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_your_answer_right).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_your_answer_error).visibility = View.VISIBLE
                        }
                    }
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.tv_right_answer).text = it.answer
                }
            }
            // The analysis title and WebView are shown or hidden together, so the title never
            // appears over an empty page.
            if (StringUtils.isEmpty(it.resolve)) {
                requireView().findViewById<WebView>(R.id.webview_analysis).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_answer_analysis_title).visibility = View.GONE
            } else {
                requireView().findViewById<WebView>(R.id.webview_analysis).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_answer_analysis_title).visibility = View.VISIBLE
                loadHtml(requireView().findViewById<WebView>(R.id.webview_analysis), it.resolve)
            }
            val examPoints: List<OTopicAnalysis.ExaminationSite>? = it.examPoints
            // An empty or null list hides the whole exam-point section. This method only ever
            // hides the section and never sets it visible again.
            if (examPoints == null || examPoints.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_exam_point).visibility = View.GONE
            } else {
                // The list is mutated in place so the adapter, which was built with this instance,
                // sees the new items.
                listExamPoint?.clear()
                listExamPoint?.addAll(examPoints)
                adapter?.notifyDataSetChanged()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:setTopicData")
    }

    /**
     * 记忆模式
     */
    val memoryMode: Boolean
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:getMemoryMode")
            MonitorTime.start()
            val activity = getActivity()
            // Any host other than QuickNoteTopicActivity, or a fragment with no activity attached,
            // counts as not in memory mode.
            return if (activity is QuickNoteTopicActivity) activity.memoryMode else false
        }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:initView")
        MonitorTime.start()
        // initExamPointRvView must run before setTopicData, because setTopicData fills
        // listExamPoint and refreshes adapter, which are both null until then. A null topic leaves
        // every view as the layout defines it.
        val topic = getTopic()
        initExamPointRvView()
        topic?.let {
            setTopicData(it)
        }
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_quick_topic_analysis
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:loadData")
        // Nothing is loaded here; all content comes from getTopic() in initView and updateView.
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:loadData")
    }

    fun loadHtml(webview: WebView, htmlText: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:loadHtml")
        MonitorTime.start()
        val webSettings = webview.settings
        webSettings.defaultTextEncodingName = "UTF-8" //设置编码格式
        // textZoom is a percentage, so a scale of 1.25 gives 125 and 0.9 gives 90; toInt drops any
        // fraction.
        webSettings.textZoom = (appModel.topicTextScale * 100).toInt()
        webSettings.javaScriptEnabled = true //可用js
        webSettings.loadWithOverviewMode = true
        // Devices below KitKat use SINGLE_COLUMN, and newer ones use NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        } else {
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        }
        // With a null base URL, WebView uses about:blank as the page origin, so relative links or
        // image paths in the HTML have nothing to resolve against.
        webview.loadDataWithBaseURL(null, htmlText, "text/html; charset=UTF-8", "UTF-8", null)
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:loadHtml")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:onDestroyView")
        MonitorTime.start()
        // Nothing beyond the superclass teardown is released here.
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:onDestroyView")
    }

    companion object {
        /**
         * The position goes into the arguments under the key "index", which survives fragment
         * re-creation. The key must match whatever code reads it back.
         */
        fun newInstance(index: Int): QuickTopicAnalysisFragment {
            val args = Bundle()
            args.putSerializable("index", index)
            val fragment = QuickTopicAnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Every lookup goes through view?, so a call before the view exists or after it is destroyed
     * does nothing, unlike setTopicData, which uses requireView.
     */
    override fun updateView() {
        LogSaveManager.getInstance().record(Log.INFO, "/QuickTopicAnalysisFragment", "method:updateView")
        MonitorTime.start()
        var topic = getTopic()
        // Markers appear only for optionType 1 outside memory mode. Every other case, including a
        // null topic, hides both.
        if (topic?.optionType == 1 && !memoryMode) {
            // Comparing with true treats a null topic or a null flag as a wrong answer.
            if (topic?.myAnswerRight == true) {
                view?.findViewById<TextView>(R.id.tv_your_answer_right)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tv_your_answer_error)?.visibility = View.GONE
            } else {
                view?.findViewById<TextView>(R.id.tv_your_answer_right)?.visibility = View.GONE
                view?.findViewById<TextView>(R.id.tv_your_answer_error)?.visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<TextView>(R.id.tv_your_answer_right)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_your_answer_error)?.visibility = View.GONE
        }
        // With a null topic, both count fields show the text "null".
        view?.findViewById<TextView>(R.id.tv_answer_times)?.text = "${topic?.totalTimes}"
        view?.findViewById<TextView>(R.id.tv_answer_right_times)?.text = "${topic?.correctTimes}"
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/QuickTopicAnalysisFragment", "method:updateView")
    }
}
