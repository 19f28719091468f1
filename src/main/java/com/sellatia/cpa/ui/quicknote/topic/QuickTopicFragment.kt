/*
 * Base for fragments that each show one quick-note topic owned by the host QuickNoteTopicActivity,
 * found through the "index" argument read at attach time. Each action first looks up the topic
 * with getTopic, which returns null when there is no index or the host is another activity. Adding
 * or removing a memory card goes through DataManager, and only on success changes
 * isMemoryCardTopic on the topic and calls the subclass's updateView. The answer helpers change
 * the topic's counters and flags locally and pass changes back through the activity's updateAnswer
 * or updateTopic.
 */
package com.sellatia.cpa.ui.quicknote.topic

import android.content.Context
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopic
import com.sellatia.cpa.util.dialog.ErrorCorrectionDialog

abstract class QuickTopicFragment : BaseFragment() {

    /**
     * Position of this fragment's topic in the host activity; it stays null until onAttach finds
     * arguments, and getTopic returns null while it is null.
     */
    var index: Int? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bundle.getInt returns 0 when the key is absent, so any arguments bundle sets index,
        // while no bundle leaves it null.
        arguments?.run {
            index = getInt("index")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Subclasses redraw from the current topic; this runs after a memory-card request succeeds.
     */
    abstract fun updateView()

    fun updateAnswer() {
        (activity as? QuickNoteTopicActivity)?.run {
            updateAnswer(getTopic())
        }
    }

    /**
     * 加入记忆卡
     */
    fun addToMemoryCard() {
        var topic = getTopic()

        // A topic already flagged 1 skips the request; a null topic fails this check and still
        // sends a request with a null id.
        if (topic?.isMemoryCardTopic == 1) {
            showToast("已经在记忆卡中")
        } else {
            DataManager.getInstance().qtopicAddMemoryCard(topic?.topicId).subscribe(object : DataHelper.OnResultListener<Void> {

                override fun onFail(code: Int?, msg: String?) {
                    showToast(msg)
                }

                override fun onSuccess(result: BaseResponse<Void>) {
                    // The flag changes only after the server accepts, so a failed call leaves it
                    // as it was.
                    topic?.isMemoryCardTopic = 1
                    showToast("已加入记忆卡")
                    updateView()
                }
            })
        }
    }

    /**
     * 移除记忆卡
     */
    fun removeFromMemoryCard() {
        var topic = getTopic()

        // Unlike adding, nothing is checked first; the request is sent whatever the current flag
        // is.
        DataManager.getInstance().qtopicRemoveMemoryCard(topic?.topicId).subscribe(object: DataHelper.OnResultListener<Void>{
            override fun onFail(code: Int?, msg: String?) {
                showToast(msg)
            }

            override fun onSuccess(result: BaseResponse<Void>) {
                showToast(result.msg)

                topic?.isMemoryCardTopic = 0
                showToast("已移除记忆卡")
                updateView()
            }

        })
    }

    /**
     * Returns the activity's topic at index, or null when index is unset or the host is not
     * QuickNoteTopicActivity.
     */
    fun getTopic(): QuickTopic? {

        if (index == null) {
            return null
        }

        (activity as? QuickNoteTopicActivity)?.let {
            return it.getTopic(index!!)
        }

        return null
    }

    /**
     * 设置topic是否已做
     */
    fun setTopicDone(isDone: Boolean) {
        if (index == null) {
            return
        }
        val topic = getTopic()
        topic?.isDone = isDone

        (activity as? QuickNoteTopicActivity)?.let {
            // Finishing the day's last topic opens the target-complete dialog before the answer is
            // passed to the activity.
            if (it.isTodayLastTopic(index!!)) {
                showTargetCompleteDialog()
            }
        }
        updateAnswer()
    }

    /**
     * 显示错题纠错弹窗
     */
    fun showErrorCorrectionDialog() {
        val topic = getTopic()
        topic?.let {
            val topicId = it.topicId!!
            val subjectId = appModel.selectSubject.dictCode
            ErrorCorrectionDialog(topicId, 3, subjectId).apply {
                // Attached to childFragmentManager, so the dialog belongs to this fragment.
                this.show(this@QuickTopicFragment.childFragmentManager, "showErrorCorrectionDialog")
            }
        }
    }

    fun showTargetCompleteDialog() {
        TargetCompleteDialog().apply {
            show(this@QuickTopicFragment.childFragmentManager, "TargetCompleteDialog")
        }
    }


    /**
     * Records one attempt when a topic exists. totalTimes rises by 1 and correctTimes only on a
     * right answer, so 4 and 3 become 5 and 4 when right, or 5 and 3 when wrong. A wrong answer
     * flags the topic as a memory card only when the global memoryCard setting is 1. Nothing is
     * sent to the server and the view is not refreshed here.
     */
    fun setMyAnswerRight(myAnswerRight: Boolean) {
        val topic = getTopic() ?: return
        topic.myAnswerRight = myAnswerRight
        val globalSetting = appModel.globalSetting
        val memoryCard = globalSetting?.memoryCard
        topic.totalTimes += 1
        //如果回答正确
        if (myAnswerRight){
            topic.correctTimes += 1
        }else{
            //如果是开通记忆卡且做错才添加进记忆卡
            if(memoryCard == 1){
                topic.isMemoryCardTopic = 1
            }
        }
    }

    /**
     * Passes a changed topic to the host activity; it is ignored under any other host.
     */
    fun updateTopic(topic: QuickTopic) {
        (activity as? QuickNoteTopicActivity)?.run {
            updateTopic(topic)
        }
    }
}
