/*
 * Lists the user's own questions in one question chapter, page by page, and opens the full
 * question from each row. newIntent puts the chapter and a topic type into the intent and starts
 * the screen. initView reads them back and uses the chapter content as the title, or finishes if
 * no chapter arrived. requestData passes the page, the topic type and the chapter id to
 * scoringMyQByChapter and hands the returned list to setData. When the list is empty, the message
 * shown depends on whether the user is VIP.
 */
package com.sellatia.cpa.ui.my.qa

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.analysis.qa.QAChapterBean
import com.sellatia.cpa.mvp.bean.analysis.qa.QAItemBean
import com.sellatia.cpa.ui.analysis.qa.QADetailActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.ShowTopicView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class ChapterListQAActivity : BaseRecycleActivity<QAItemBean>() {

    /**
     * Set from the intent in initView or through setChapter. requestData dereferences it with !!,
     * so it must be non-null before any request runs.
     */
    private var chapter: QAChapterBean? = null
    /**
     * Defaults to 1 and stays 1 when the intent has no topicType extra.
     */
    private var topicType = 1

    companion object {
        /**
         * Starts the activity directly instead of returning an Intent. The extra keys "chapter"
         * and "topicType" must match the keys initView reads.
         */
        fun newIntent(
            context: Context,
            chapter: QAChapterBean,
            topicType: Int
        ) {
            val intent = Intent(context, ChapterListQAActivity::class.java)
            intent.putExtra("chapter", chapter)
            intent.putExtra("topicType", topicType)
            context.startActivity(intent)
        }
    }

    fun getChapter(): QAChapterBean? {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:getChapter")
        MonitorTime.start()
        return chapter
    }

    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_analysis_qa
    }

    fun getTopicType(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:getTopicType")
        MonitorTime.start()
        return topicType
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:initView")
        MonitorTime.start()
        super.initView()
        // The cast to a nullable type yields null when the "chapter" extra is absent, which the
        // check below handles.
        chapter = intent.getSerializableExtra("chapter") as QAChapterBean?
        topicType = intent.getIntExtra("topicType", topicType)
        // With no chapter there is nothing to query, so the screen closes. Otherwise the chapter's
        // content becomes the title.
        if (chapter == null) finish() else {
            setTitleText(chapter!!.content)
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/ChapterListQAActivity", "method:initView")
    }

    override fun onItemConvert(holder: ViewHolder, data: QAItemBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:onItemConvert")
        MonitorTime.start()
        val tvType = holder.getView<TextView>(R.id.tv_qa_type)
        val tvQuestion = holder.getView<TextView>(R.id.tv_qa_question)
        val tvAnswer = holder.getView<ShowTopicView>(R.id.tv_qa_answer)
        val tvTime = holder.getView<TextView>(R.id.tv_qa_time)
        val tvDetail = holder.getView<View>(R.id.tv_qa_detail)
        tvQuestion.text = data.content
        val createTime = data.createTime
        // Formats createTime as year-month-day followed by 24-hour hours and minutes.
        tvTime.text = DateUtil.getDateString(createTime, "yyyy-MM-dd HH:mm")
        // The answer view is shown or hidden on every bind, because a recycled row may still show
        // the answer of a row bound earlier.
        if (data.answer != null) {
            tvAnswer.visibility = View.VISIBLE
            tvAnswer.setTopicContent(data.answer.content)
        } else
            tvAnswer.visibility = View.GONE
        tvType.visibility = View.VISIBLE
        // The badge follows questionStatus. Statuses 0 (unanswered) and 2 (follow-up) use black
        // text on dark gray. Statuses 1 (answered) and 3 (follow-up answered) use white text on
        // orange. Any other value matches no branch, so the badge stays visible with the text and
        // colours the recycled view last had.
        when (data.questionStatus) {
            1 -> {
                tvType.text = "已答"
                tvType.setTextColor(ContextCompat.getColor(this,R.color.text_white))
                tvType.setBackgroundResource(R.drawable.shape_orange_2dp)
            }
            2 -> {
                tvType.text = "追问"
                tvType.setTextColor(ContextCompat.getColor(this,R.color.text_black))
                tvType.setBackgroundResource(R.drawable.shape_dark_gray_2dp)
            }
            3 -> {
                tvType.text = "追问已答"
                tvType.setTextColor(ContextCompat.getColor(this,R.color.text_white))
                tvType.setBackgroundResource(R.drawable.shape_orange_2dp)
            }
            0 -> {
                tvType.text = "未答"
                tvType.setTextColor(ContextCompat.getColor(this,R.color.text_black))
                tvType.setBackgroundResource(R.drawable.shape_dark_gray_2dp)
            }
        }
        // Opens QADetailActivity for this row's mainId. Only the detail view is clickable here,
        // not the whole row.
        tvDetail.setOnClickListener {
            QADetailActivity.newIntent(this, data.mainId, true)
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/ChapterListQAActivity", "method:onItemConvert")
    }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:requestData")
        MonitorTime.start()
        // Sends the page number from the base class, the current topicType and the chapter id. On
        // success only response.data.list reaches setData. A failure calls overLoad and shows
        // nothing to the user.
        DataManager
            .getInstance()
            .scoringMyQByChapter(page, topicType, chapter!!.id)
            .subscribe(object : DataHelper.OnResultListener<ListBean<QAItemBean>> {
                override fun onSuccess(response: BaseResponse<ListBean<QAItemBean>>) {
                    setData(response.data.list)
                }

                override fun onFail(code: Int?, message: String?) {
                    overLoad()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/ChapterListQAActivity", "method:requestData")
    }

    /**
     * Replaces the chapter that later requests use. Passing null makes the next requestData throw
     * at chapter!!.
     */
    fun setChapter(chapter: QAChapterBean?) {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:setChapter")
        MonitorTime.start()
        this.chapter = chapter
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/ChapterListQAActivity", "method:setChapter")
    }

    /**
     * Takes effect only at the next requestData, because nothing here reloads the list.
     */
    fun setTopicType(topicType: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:setTopicType")
        MonitorTime.start()
        this.topicType = topicType
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/ChapterListQAActivity", "method:setTopicType")
    }

    override fun setEmptyView(adapter: EmptyAdapter<QAItemBean>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/ChapterListQAActivity", "method:setEmptyView")
        MonitorTime.start()
        adapter?.setEmptyView(R.layout.layout_empty_view) {
            // isVip is read when the empty view is built. VIP users see a note that they have not
            // asked anything yet, while other users see a note that only VIP members may submit
            // questions.
            if (appModel.isVip)
                it.setText(R.id.tv_empty, "你还没有提问哦～")
            else
                it.setText(R.id.tv_empty, "仅VIP才有提交答疑权限")
        }
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/ChapterListQAActivity", "method:setEmptyView")
    }
}
