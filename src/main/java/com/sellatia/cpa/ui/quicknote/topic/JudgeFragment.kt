/*
 * Shows one true/false quick-note topic and lets the user judge it right or wrong. The two judge
 * buttons compare the choice with the topic's answer, record whether it was correct and mark the
 * topic done, then call updateView. updateView reads the topic's done flag and switches between
 * the question panel and the analysis panel. The analysis child fragment is built once, the first
 * time an index is available, and refreshed on every later update. Adding to the memory card is
 * reachable both from a button and by pulling the layout down.
 */
package com.sellatia.cpa.ui.quicknote.topic

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopic
import com.sellatia.cpa.widget.MyRefreshHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class JudgeFragment : QuickTopicFragment() {
    /**
     * Created lazily in updateView and reused afterwards; it stays null until index is non-null.
     */
    private var analysisFragment: QuickTopicAnalysisFragment? = null
    override fun layoutId(): Int {
        return R.layout.fragment_quck_judge
    }

    /**
     * Ends with updateView so the first drawing already matches whether the topic was answered
     * before.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_judge_right).setOnClickListener {
            choseRight()
        }
        requireView().findViewById<TextView>(R.id.tv_judge_error).setOnClickListener {
            choseError()
        }
        requireView().findViewById<ImageView>(R.id.iv_error_correction).setOnClickListener {
            showErrorCorrectionDialog()
        }
        requireView().findViewById<TextView>(R.id.tv_remove_memory_card).setOnClickListener {
            removeFromMemoryCard()
        }
        requireView().findViewById<TextView>(R.id.tv_add_memory_card).setOnClickListener {
            addToMemoryCard()
        }
        initRefreshView()
        updateView()
    }

    private fun choseError() {
        val topic = this.getTopic()
        // An answer of "0" means the statement is false; a null topic or any other value counts as
        // a wrong choice but still marks the topic done.
        if (topic?.answer == "0") {
            setMyAnswerRight(true)
        } else {
            setMyAnswerRight(false)
        }
        // updateView runs last so it redraws from the state just recorded.
        setTopicDone(true)
        updateView()
    }

    private fun choseRight() {
        val topic = this.getTopic()
        // An answer of "1" means the statement is true, the mirror of choseError.
        if (topic?.answer == "1") {
            setMyAnswerRight(true)
        } else {
            setMyAnswerRight(false)
        }
        setTopicDone(true)
        updateView()
    }

    // Pulling down the refresh layout adds the topic to the memory card
    private fun initRefreshView() {
        // Load-more is disabled, so only the pull-down gesture triggers the listener.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).setEnableRefresh(true).setEnableLoadmore(false).setRefreshHeader(MyRefreshHeader(requireContext())).setPrimaryColorsId(
            R.color.bg_white, R.color.colorPrimary).setOnRefreshListener {
            addToMemoryCard()
            // The refresh is finished right after the add call returns; otherwise the header would
            // stay in its refreshing state.
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
        }
    }

    override fun updateView() {
        val topic = this.getTopic()

        view?.findViewById<TextView>(R.id.tv_topic_title)?.text = "${topic?.title}"

        if (topic?.isDone == true) {
            showAnalysis()
        } else{
            showTopic()
        }

        // The child is attached into fl_analysis only on the first call that has an index; later
        // calls just refresh the existing one.
        if(analysisFragment == null && index != null){
            analysisFragment = QuickTopicAnalysisFragment.newInstance(index!!)
            childFragmentManager.beginTransaction().replace(R.id.fl_analysis, analysisFragment!!).commit()
        }
        analysisFragment?.updateView()

    }

    private fun setTopicData(quickTopic: QuickTopic) {
        view?.findViewById<TextView>(R.id.tv_topic_title)?.text = quickTopic.title
    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unanswered state: only the judge buttons show, and the analysis, memory card and correction
     * icon stay hidden.
     */
    fun showTopic(){
        view?.findViewById<FrameLayout>(R.id.fl_analysis)?.visibility = View.GONE
        view?.findViewById<FrameLayout>(R.id.fl_memory_card)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.ll_judge)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.iv_error_correction)?.visibility = View.GONE
    }

    fun showAnalysis(){
        view?.findViewById<FrameLayout>(R.id.fl_analysis)?.visibility = View.VISIBLE
        view?.findViewById<FrameLayout>(R.id.fl_memory_card)?.visibility = View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.ll_judge)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.iv_error_correction)?.visibility = View.VISIBLE

        // A value of 1 shows the remove button and any other value shows the add button, so
        // exactly one of the two is visible.
        if (getTopic()?.isMemoryCardTopic == 1) {
            requireView().findViewById<TextView>(R.id.tv_remove_memory_card).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_add_memory_card).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_add_memory_card).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_remove_memory_card).visibility = View.GONE
        }
    }

    /**
     * Passing null here makes the next updateView build and attach a fresh analysis fragment.
     */
    fun setAnalysisFragment(analysisFragment: QuickTopicAnalysisFragment?) {
        this.analysisFragment = analysisFragment
    }

    fun getAnalysisFragment(): QuickTopicAnalysisFragment? {
        return this.analysisFragment
    }

    companion object{
        /**
         * The index is passed in the arguments bundle under the key "index", so it survives
         * fragment recreation.
         */
        fun newInstance(index:Int): JudgeFragment{
            val bundle = Bundle()
            bundle.putInt("index", index)
            return JudgeFragment().apply {
                arguments = bundle
            }
        }
    }

}
