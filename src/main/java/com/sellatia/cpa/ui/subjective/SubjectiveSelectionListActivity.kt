/*
 * Shows the practice items of one chapter, received as the "data" extra, together with the mode
 * from the "type" extra. initView must assign mSubjectiveSelectionBean before requestData or
 * onItemConvert read it, because the delegate throws on any access before assignment. requestData
 * pages through the chapter's items by chapter id, page and mode. onItemConvert binds each row and
 * styles its button by practice count, then a lookup in DBHelper may switch the button to a
 * "continue" style. Every button path goes through onStartExamClick, which needs a login, copies
 * the chapter id onto the item and opens SubjectiveTopicActivity.
 */
package com.sellatia.cpa.ui.subjective

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.SubjectiveSelectionBean
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlin.properties.Delegates

open class SubjectiveSelectionListActivity : BaseRecycleActivity<SubjectiveSelectionBean.Item>() {

    companion object {
        fun newIntent(context: Context, data: SubjectiveSelectionBean, type: Int) {
            val intent = Intent(context, SubjectiveSelectionListActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("type", type)
        context.startActivity(intent)
    }
    }

    /**
     * Reading this before initView assigns it throws IllegalStateException; it stays unassigned
     * when the extra is missing.
     */
    var mSubjectiveSelectionBean: SubjectiveSelectionBean by Delegates.notNull()
    private var type = SubjectiveSelectionActivity.TYPE_NOMAL

    override fun getItemLayout(): Int {
        return R.layout.item_subjective_selection_list
    }

    override fun initView() {
        super.initView()
        type = intent.getIntExtra("type", SubjectiveSelectionActivity.TYPE_NOMAL)
        // The nullable cast turns a missing extra into null; an extra of another type still fails
        // the cast.
        val bean = intent.getSerializableExtra("data") as SubjectiveSelectionBean?
        if (bean == null) {
            finish()
            return
        }
        mSubjectiveSelectionBean = bean
        setTitleText(mSubjectiveSelectionBean.chapterName)
    }

    fun onStartExamClick(listData: SubjectiveSelectionBean.Item) {
        if (checkLogin()) {
            // The item passed on carries its chapter id, since only the item and the mode are
            // handed to SubjectiveTopicActivity.
            listData.chapterId = mSubjectiveSelectionBean.chapterId
            SubjectiveTopicActivity.newIntent(this, listData, type)
        }
    }

    override fun requestData(page: Int) {
        DataManager.getInstance()
            .stopicClassifyByChapter(mSubjectiveSelectionBean.chapterId, page, type)
            .subscribe(object : DataHelper.OnResultListener<ListBean<SubjectiveSelectionBean.Item>> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }

                override fun onSuccess(response: BaseResponse<ListBean<SubjectiveSelectionBean.Item>>) {
                    // Only the list inside the paged wrapper is handed to setData.
                    setData(response.data.list)
                }

            })

    }

    override fun onItemConvert(holder: ViewHolder, listData: SubjectiveSelectionBean.Item, position: Int) {
        val mFlexibleRichTextView =
            holder.getView<FlexibleRichTextView>(R.id.flexible_richtextview_rich_text)
        val tvStem: TextView = holder.getView(R.id.tv_stem)
        val tvTypeTitleInfo: TextView = holder.getView(R.id.tv_type_title_info)
        val tvMydo: TextView = holder.getView(R.id.tv_my_done)
        val tvTotaldo: TextView = holder.getView(R.id.tv_total_done)

        val tvCommit: TextView = holder.getView(R.id.tv_commit)
        tvStem.text = listData.stopicTypeName
        // Any other paperType sets no text, leaving the label as it was.
        when (listData.paperType) {

            1 -> tvTypeTitleInfo.text = "真题A"
            2 -> tvTypeTitleInfo.text = "真题B"
            3 -> tvTypeTitleInfo.text = "模拟题"
        }

        mFlexibleRichTextView.setHtmlText(listData.title)
        //练习次数
        tvMydo.text = "练习" + listData.practiceTimes + "次"
        //已做人数
        tvTotaldo.text = listData.totalPracticePersonNum.toString() + "人已做"

        // Quick mode hides the stem and the type label, and nothing here makes them visible again;
        // type is fixed for the whole activity, so every row gets the same treatment.
        if (type == SubjectiveSelectionActivity.TYPE_QUICK) {
            tvStem.visibility = View.GONE
            tvTypeTitleInfo.visibility = View.GONE
        }
        //练习次数0次则显示开始做题、次数做过将显示重做按钮
        if (listData.practiceTimes == 0) {
            tvCommit.text = getString(R.string.str_start_do_topic)
            tvCommit.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
            tvCommit.setBackgroundResource(R.drawable.shape_mock_orange_line_box)
            tvCommit.setOnClickListener {
                onStartExamClick(listData)
            }
        } else {
            tvCommit.text = getString(R.string.str_practice_agin)
            tvCommit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
            tvCommit.setBackgroundResource(R.drawable.shape_mock_black_line_box)
            tvCommit.setOnClickListener {
                onStartExamClick(listData)
            }
        }
        //是否做过题
        tvCommit.setTag(R.id.tv_commit, listData)
        // The chapter id is set and the database read happens inside execute; any UI change that
        // results is posted back through runOnUiThread.
        execute {
            listData.chapterId = mSubjectiveSelectionBean.chapterId
            // A non-null record for the item's storeExamID means a stored attempt exists; its
            // costTime is copied onto the item before the button changes.
            var dbSubjective = DBHelper.getExamDB(this, listData.storeExamID)
            if (dbSubjective != null) {
                listData.storeCostTime = dbSubjective.costTime
                showLog(" data.storeCostTime = ${listData.storeCostTime}")
                // This update lands after the synchronous setup above, so "continue" overrides
                // "start" or "redo", and only while the view is still bound to this item.
                runOnUiThread {
                    if (tvCommit.getTag(R.id.tv_commit) === listData) {
                        tvCommit.text = getString(R.string.str_continue_do_topic)
                        tvCommit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
                        tvCommit.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
                        tvCommit.setOnClickListener {
                            onStartExamClick(listData)
                        }
                    }
                }

            }
        }


    }

}
