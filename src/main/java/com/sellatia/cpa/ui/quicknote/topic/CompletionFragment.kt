/*
 * Shows one fill-in-the-blank question in the quick-memory flow and switches it between an
 * answering state and an analysis state. The question comes from the parent's getTopic(): its
 * title, correct answers and saved myAnswer are loaded into fillText, and its isDone flag picks
 * which state updateView shows. An answer is final when every blank is committed or the user
 * chooses to view the analysis; either path marks the topic done, records whether it was right,
 * calls updateAnswer and then updateView. A child QuickTopicAnalysisFragment is created the first
 * time updateView runs with a known index and is refreshed on each later call. Most methods log
 * their call through LogSaveManager and time it with MonitorTime.
 */
package com.sellatia.cpa.ui.quicknote.topic

import android.os.Bundle
import android.util.Log
import android.view.View

import com.sellatia.cpa.R
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.filltext.AnswerChangeListener
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_quick_topic_completion.*

/**
 * 快速记忆-填空题类型
 */
class CompletionFragment : QuickTopicFragment() {
    //题目解析
    var analysisFragment: QuickTopicAnalysisFragment? = null
        get() {
            // The getter also runs on reads from inside this class, such as the null check and the
            // updateView call in updateView, so each of those reads writes a log entry.
            LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:getAnalysisFragment")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:setAnalysisFragment")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:setAnalysisFragment")
        }

    /**
     * 布局文件
     */
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_quick_topic_completion
    }

    /**
     * 初始化视图控件
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:initView")
        MonitorTime.start()
        iv_error_correction.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showErrorCorrectionDialog()
            }
        })
        //输入一个字
        tv_input.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                fillText.showNextInput()
            }
        })
        //查看解析，不输入了
        tv_view_analysis.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                skipTopic()
            }
        })
        //输入监听
        fillText?.setAnswerChangeListener(object : AnswerChangeListener {
            // Every change writes the current list back to the topic's myAnswer, so a half-filled
            // answer stays on the topic; checkAllCommit then decides whether the question is
            // finished.
            override fun onAnswerChange(list: ArrayList<String>) {
                getTopic()?.run {
                    myAnswer = list
                }
                checkAllCommit()
            }
        })
        //移出记忆卡片
        tv_remove_memory_card.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                removeFromMemoryCard()
            }
        })
        //加入记忆卡片
        tv_add_memory_card.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                addToMemoryCard()
            }
        })
        // Loads the blank-stripped title, the correct answers and any answer already saved on the
        // topic, so reopening the page shows what was entered before.
        getTopic()?.run {
            fillText?.run{
                setText(QuickTopicUtils.delWithCompletion(title))
            }
            fillText?.run{
                setAnswerStrs(answer)   //设置正确答案
            }
            fillText?.run{
                commitInputs(myAnswer)  //提交答案
            }
        }
        // Runs after fillText is loaded, so the question opens in the answering or analysis state
        // that its isDone flag calls for.
        updateView()
        initRefreshView()
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:initView")
    }

    /**
     * 加载数据
     */
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:loadData")
    }

    /**
     * 刷新页面
     */
    override fun updateView() {
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:updateView")
        MonitorTime.start()
        // A null topic compares as not done, so the input state is shown.
        if(getTopic()?.isDone == true) {
            showAnalysis()
        } else {
            showTopic()
        }
        // The analysis child is created once and placed into fl_analysis. If index is still null,
        // nothing is created, and a later updateView call can create it.
        if (analysisFragment == null && index != null) {
            analysisFragment = QuickTopicAnalysisFragment.newInstance(index!!)
            childFragmentManager.beginTransaction().replace(R.id.fl_analysis, analysisFragment!!).commit()
        }

        // Runs on every refresh, so the analysis reflects answers just committed by checkAllCommit
        // or skipTopic.
        analysisFragment?.updateView()
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:updateView")
    }

    /**
     * 显示分析
     */
    public fun showAnalysis(){
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:showAnalysis")
        MonitorTime.start()
        fl_analysis?.visibility =  View.VISIBLE
        fl_memory_card?.visibility =  View.VISIBLE
        ll_input?.visibility =  View.GONE
        iv_error_correction?.visibility =  View.VISIBLE
        // Locks the blanks once the analysis is visible, so the recorded answer can no longer
        // change.
        fillText?.setCanInput(false)
        //记忆卡片按钮状态
        if(getTopic()?.isMemoryCardTopic == 1){
            tv_remove_memory_card.visibility = View.VISIBLE
            tv_add_memory_card.visibility = View.GONE
        }else{
            tv_remove_memory_card.visibility = View.GONE
            tv_add_memory_card.visibility = View.VISIBLE
        }
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:showAnalysis")
    }

    /**
     * 显示试题
     */
    public fun showTopic(){
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:showTopic")
        MonitorTime.start()
        fl_analysis?.visibility =  View.GONE
        fl_memory_card?.visibility =  View.GONE
        ll_input?.visibility =  View.VISIBLE
        iv_error_correction?.visibility =  View.GONE
        // Opposite of showAnalysis: the input row returns and the blanks become editable again.
        fillText?.setCanInput(true)
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:showTopic")
    }

    /**
     * 初始化刷新组件，下拉时加入记忆卡片
     */
    private fun initRefreshView() {
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:initRefreshView")
        MonitorTime.start()
        // The pull-down gesture is used only as a shortcut to add the question to the memory card;
        // loading more is turned off.
        mRefreshLayout.setEnableRefresh(true).setEnableLoadmore(false)
            .setRefreshHeader(MyRefreshHeader(requireContext())).setPrimaryColorsId(R.color.bg_white, R.color.colorPrimary)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout?) {
                    addToMemoryCard()
                    // Ends the refresh right away, since addToMemoryCard is started here and not
                    // waited on.
                    mRefreshLayout.finishRefresh()
                }

            })
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:initRefreshView")
    }

    /**
     * 跳过当前题目
     */
    private fun skipTopic(){
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:skipTopic")
        MonitorTime.start()
        // isDone is set before updateView, so the refresh below goes to showAnalysis. A skipped
        // question is always recorded as wrong.
        getTopic()?.run {
            isDone = true
        }
        setMyAnswerRight(false)
        fillText?.run {
            commitAllAnswer()
        }
        updateAnswer()
        updateView()
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:skipTopic")
    }

    /**
     * 全部作答后判定对错并更新答案
     */
    private fun checkAllCommit(){
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:checkAllCommit")
        MonitorTime.start()
        val topic = getTopic()
        // Nothing happens until every blank is committed. For example, with two blanks and one
        // filled, this returns and the question stays open.
        if(topic == null
            || fillText == null
            || !fillText.isAllCommit()
        ){
            MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:checkAllCommit")
            return
        }
        // Correctness comes from fillText comparing each committed blank with the answers set in
        // initView.
        setMyAnswerRight(fillText.isAllRight())
        // Marking the question done before updateView is what moves the page into the analysis
        // state.
        topic.isDone = true
        updateAnswer()
        updateView()
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:checkAllCommit")
    }

    /**
     * 销毁视图
     */
    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO,"/CompletionFragment","method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/quicknote/topic/CompletionFragment","method:onDestroyView")
    }

    companion object{
        /**
         * The position is stored in the arguments bundle under the key "index".
         */
        fun newInstance(index: Int): CompletionFragment {
            val  bundle = Bundle()
            bundle.putInt("index", index)
            val fragment = CompletionFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
