/*
 * Shows the chapter list for the chosen exam type and subject, filtered by a question-type
 * setting, and lets the user start a chapter's practice fresh or resume the last saved attempt.
 * requestData fetches the chapters and looks up the user's last practice in the local database. It
 * stores the matching chapter in lastChapter, rebuilds the resume banner in the header and passes
 * the list to setData. onItemConvert binds each chapter row and its child rows, and remembers
 * expanded rows in map, keyed by chapter id. Taps go through goTopicPage to newTopic or to a
 * dialog offering newTopic or continueTopic, and both fetch topics and open ChapterTopicActivity.
 */
package com.sellatia.cpa.ui.practice

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.exam.ExamDB
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ChapterBean
import com.sellatia.cpa.mvp.bean.PracticeTopicBean
import com.sellatia.cpa.mvp.bean.request.CommitPracticeTopicBean
import com.sellatia.cpa.ui.my.GlobalSettingsActivity
import com.sellatia.cpa.util.AppMarketUtil
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * The list is typed as Any, so each item is cast to ChapterBean when a row is bound.
 */
class ChapterPracticeActivity : BaseRecycleActivity<Any>() {
    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:getItemLayout")
        MonitorTime.start();
        return R.layout.item_chapter_expandable_layout;
    }

    /**
     * Expansion state per chapter id: 1 means the child list is shown, and 0 or no entry means it
     * is collapsed. It stays null until initView assigns it, and every reader checks for null
     * first.
     */
    private var map: MutableMap<Int, Int>? = null

    //上次练习题
    private var lastChapter: ChapterBean? = null;


    /**
     * Order matters here: refreshTopicSetting calls refresh() before map is assigned, so any row
     * bound before the HashMap is created finds map null and is drawn collapsed.
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:initView")
        MonitorTime.start();
        super.initView()
        val title: String = getString(R.string.str_chapter_practice)
        setTitleText(title)
        setLoadMoreAble(false)
        findViewById<View>(R.id.iv_setting).setOnClickListener {
            // The settings screen opens only when checkLogin() returns true.
            if (checkLogin()) {
                intentTo(GlobalSettingsActivity::class.java)
            }
        }
        findViewById<View>(R.id.tv_all).setOnClickListener {
            showSelectAllTypeDialog()
        }
        // Applies the stored practice setting to the filter label and to selectType, then reloads
        // the list.
        refreshTopicSetting()
        map = HashMap()
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:initView");
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:layoutId")
        MonitorTime.start();
        return R.layout.activity_chapter_practice;
    }

    override fun onResume() {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:onResume")
        MonitorTime.start();
        super.onResume()
        // Runs on every resume, not only on first creation.
        AppMarketUtil.getInstance().showMarketDialog(supportFragmentManager)
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:onResume");
    }

    /**
     * The page argument is unused; load-more is switched off in initView, so the whole chapter
     * tree arrives in one request.
     */
    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:requestData")
        MonitorTime.start();
        // The filter in selectType is sent along with the exam type and subject codes, so changing
        // it changes which chapters come back.
        DataManager.getInstance().listAndClassify(appModel.selectExamType.dictCode, appModel.selectSubject.dictCode, selectType)
                .subscribe(object : DataHelper.OnResultListener<List<ChapterBean>> {
                    // On failure lastChapter and the header keep their previous state; only the
                    // log, overLoad() and a toast react.
                    override fun onFail(code: Int?, message: String?) {
                        showLog("code " + code + " message" + message);
                        overLoad();
                        showToast(message);
                    }

                    override fun onSuccess(response: BaseResponse<List<ChapterBean>>) {
                        execute {
                            // The saved examId of the user's last practice for this exam type and
                            // subject is matched against each chapter's storeExamID below.
                            val topicLongID: String? = DBHelper.getUserLastPractice(this@ChapterPracticeActivity, appModel.selectExamType.dictCode, appModel.selectSubject.dictCode)?.examId
                            showLog(topicLongID.toString())
                            //查找上次练习的章节
                            lastChapter = null
                            // lastChapter is reset just above, so a chapter from an earlier load
                            // or filter cannot survive. Top-level chapters and their children are
                            // both checked, and a later match overwrites an earlier one, so the
                            // last match in list order wins.
                            for (data in response.data) {
                                if (data.storeExamID == topicLongID) {
                                    lastChapter = data
                                }
                                for (chapterBean in data.children) {
                                    if (chapterBean.storeExamID == topicLongID) {
                                        lastChapter = chapterBean
                                    }
                                }
                            }
                            // The header update and setData are each posted with runOnUiThread,
                            // with the header posted first.
                            refreshHeaderView()
                            runOnUiThread {
                                setData(response.data)
                            }
                        }
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:requestData");
    }

    /**
     * 刷新顶部布局
     */
    fun refreshHeaderView() {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:refreshHeaderView")
        MonitorTime.start();
        // All headers are cleared first so repeated refreshes do not stack banners. When
        // lastChapter is null the header area stays empty.
        runOnUiThread {
            clearAllHeader()

            //添加上次练习内容
            if (lastChapter != null) {
                val view = View.inflate(this,  R.layout.layout_practice_last_continue, null)
                val tvTitle: TextView = view.findViewById(R.id.tv_title)
                val tvContinue: Button = view.findViewById(R.id.tv_continue)
                tvTitle.text = "上次练习: " + lastChapter?.chapterName
                // Resumes straight away without the confirm dialog that goTopicPage shows. The
                // saved row supplies costTime and the JSON answers. Any exception, such as a
                // missing row or unparsable JSON, is caught and the tap has no effect.
                tvContinue.setOnClickListener {
                    execute {
                        try {
                            val examDB = DBHelper.getExamDB(this, lastChapter?.storeExamID)
                            lastChapter?.storeCostTime = examDB!!.costTime
                            val mCommitPracticeTopicBean: CommitPracticeTopicBean = JSON.parseObject<CommitPracticeTopicBean>(examDB!!.jsonStr, CommitPracticeTopicBean::class.java)
                            continueTopic(lastChapter!!, mCommitPracticeTopicBean)
                        } catch (ignored: Exception) {
                        }
                    }
                }
                addHeaderView(view, true)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:refreshHeaderView");
    }

    private fun refreshTopicSetting() {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:refreshTopicSetting")
        MonitorTime.start();
        // Maps the stored setting to the request filter: 0 gives selectType 0, 1 gives 1, and 2
        // gives 4. Any other value leaves the label and selectType unchanged, but the list is
        // still refreshed.
        when (appModel.practiceSetting) {
            0 -> {
                findViewById<TextView>(R.id.tv_all).text = "全部"
                selectType = 0
            }
            1 -> {
                findViewById<TextView>(R.id.tv_all).text = "仅真题"
                selectType = 1
            }
            2 -> {
                findViewById<TextView>(R.id.tv_all).text = "教材例题"
                selectType = 4
            }
        }
        refresh()
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:refreshTopicSetting");
    }

    override fun onItemConvert(holder: ViewHolder, data: Any, i: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:onItemConvert")
        MonitorTime.start();
        // An item that is not a ChapterBean throws ClassCastException here.
        onItemConvert(holder, data as ChapterBean, i)
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:onItemConvert");
    }

    fun onItemConvert(holder: ViewHolder, data: ChapterBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:onItemConvert")
        MonitorTime.start();
        val tvTitle: TextView = holder.getView(R.id.tv_title)
        val mLLExpand: View = holder.getView(R.id.ll_expand)
        val rbMastery: RatingBar = holder.getView(R.id.rb_mastery);
        val rightIcon = holder.getView<ImageView>(R.id.iv_expand_arrow)
        val tvAlreadyDo: TextView = holder.getView(R.id.tv_already_do)
        val tvContinue: TextView = holder.getView(R.id.tv_continue)
        val mLLChild: LinearLayout = holder.getView(R.id.ll_child)
        tvTitle.text = data.chapterName
        rbMastery.rating = data.mastery.toFloat();
        // For example, completedNum 3 and totalNum 20 display as "3/20题".
        tvAlreadyDo.text = data.completedNum.toString() + "/" + data.totalNum + "题";
        // Recycled holders still hold child views from the chapter they showed before, so they are
        // removed before the current children are inflated.
        mLLChild.removeAllViews()
        for (item in data.children) {
            val view = View.inflate(this, R.layout.item_chapter_expandable_child_layout, null)
            val tvChildTitle: TextView = view.findViewById(R.id.tv_title)
            val rbChildMastery: RatingBar = view.findViewById(R.id.rb_mastery);
            val tvChildContinue: TextView = view.findViewById(R.id.tv_continue)
            val tvChildAlreadyDo: TextView = view.findViewById(R.id.tv_already_do)
            tvChildTitle.text = item.chapterName
            rbChildMastery.rating = item.mastery.toFloat();
            tvChildAlreadyDo.text = item.completedNum.toString() + "/" + item.totalNum + "题";
            view.setOnClickListener(View.OnClickListener {
                if (checkLogin()) {
                    goTopicPage(item)
                }
            })
            mLLChild.addView(view)
            // When a child is the last practised chapter, its continue label is shown and its
            // parent's id is marked expanded in map. This write happens before the check further
            // down reads map, so the parent opens with that child visible.
            if (lastChapter != null && lastChapter?.storeExamID == item.storeExamID) {
                //标记为继续练习
                tvChildContinue.visibility = View.VISIBLE
                if (map != null) {
                    map!![data.id] = 1
                }
            } else {
                tvChildContinue.visibility = View.GONE
            }
        }
        // The toggle writes the new state to map so the row keeps it when it is rebound during
        // scrolling.
        mLLExpand.setOnClickListener {
            if (mLLChild.visibility == View.VISIBLE) {
                mLLChild.visibility = View.GONE;
                rightIcon.setImageResource(R.mipmap.ic_expand_arrow_down)
                if (getMap() != null) getMap()!![data.id] = 0
            } else {
                mLLChild.visibility = View.VISIBLE
                rightIcon.setImageResource(R.mipmap.ic_expand_arrow_up)
                if (getMap() != null) getMap()!![data.id] = 1
            }
        }
        // Restores the remembered state. A chapter with no entry, or a null map, is collapsed.
        if (map != null && map!![data.id] == 1) {
            mLLChild.visibility = View.VISIBLE
            rightIcon.setImageResource(R.mipmap.ic_expand_arrow_up)
        } else {
            mLLChild.visibility = View.GONE
            rightIcon.setImageResource(R.mipmap.ic_expand_arrow_down)
        }
        //点击Item进入做题
        holder.itemView.setOnClickListener(View.OnClickListener {
            if (checkLogin()) {
                goTopicPage(data)
            }
        })

        //上次练习的
        if (lastChapter != null && lastChapter?.storeExamID == data.storeExamID) {
            tvContinue.visibility = View.VISIBLE
        } else {
            tvContinue.visibility = View.GONE
        }
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:onItemConvert");
    }

    private fun goTopicPage(data: ChapterBean) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:goTopicPage")
        MonitorTime.start();
        execute {
            // The match here is by id, while the continue labels use storeExamID. With no last
            // chapter, or a different chapter tapped, a new practice starts without asking.
            if (lastChapter == null || lastChapter?.id != data.id) {
                newTopic(data)
            } else {
                //继续练习
                val examDB: ExamDB? = DBHelper.getExamDB(this, lastChapter?.storeExamID)
                try {
                    val mCommitPracticeTopicBean: CommitPracticeTopicBean = JSON.parseObject<CommitPracticeTopicBean>(examDB!!.jsonStr, CommitPracticeTopicBean::class.java)
                    var doneNumber = 0
                    for (bean in mCommitPracticeTopicBean.otopicList) {
                        // Counts answered topics for the dialog text; for example, isAnswer values
                        // 1, 0, 1 give doneNumber 2.
                        if (bean.isAnswer == 1) doneNumber++
                    }
                    lastChapter?.storeCostTime = examDB.costTime
                    // The ids are equal here, so data and lastChapter refer to the same chapter by
                    // id, and the saved costTime is copied onto lastChapter before the dialog
                    // opens.
                    showContinueDialog(data, lastChapter!!, mCommitPracticeTopicBean, doneNumber, examDB.costTime)
                } catch (ignored: Exception) {
                    newTopic(data)
                }
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:goTopicPage");
    }

    /**
     * 重新开始做题答案
     */
    fun newTopic(data: ChapterBean) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:newTopic")
        MonitorTime.start();
        // Fetches a fresh topic set for the chapter id, using the app-wide exam type and subject
        // and the current selectType filter.
        DataManager.getInstance().listTopic(data.id, MyApplication.context.selectExamType.dictCode, MyApplication.context.selectSubject.dictCode, selectType).subscribe(object : DataHelper.OnResultListener<PracticeTopicBean> {
            override fun onSuccess(response: BaseResponse<PracticeTopicBean>) {
                dismissLoadingDialog()
                // isContinue 0 and the final argument true mark the opened page as a new attempt.
                // The loading dialog is dismissed on both outcomes.
                data.isContinue = 0
                ChapterTopicActivity.newIntent(this@ChapterPracticeActivity, data, response.data, true)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:newTopic");
    }

    /**
     * 继续做上次练习
     * @param mCommitPracticeTopicBean 之前练习的答案
     */
    fun continueTopic(data: ChapterBean, mCommitPracticeTopicBean: CommitPracticeTopicBean) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:continueTopic")
        MonitorTime.start();
        // Builds a comma-separated id list. Each id is prefixed with a comma, and substring(1)
        // drops the leading one. For example, ids 12 and 34 give ",12,34", which becomes "12,34".
        // A saved attempt without topics leaves nothing to continue, so a new practice starts.
        var s = ""
        for (otopic in mCommitPracticeTopicBean.otopicList) {
            s += "," + otopic.topicId
        }
        if (s.isEmpty()) return newTopic(data)
        DataManager.getInstance().continuePractice(s.substring(1)).subscribe(object : DataHelper.OnResultListener<PracticeTopicBean> {
            override fun onSuccess(response: BaseResponse<PracticeTopicBean>) {
                // isContinue 1 and the final argument false mark the page as a resumed attempt.
                // Only otopics is copied from the response into a new PracticeTopicBean.
                data.isContinue = 1
                dismissLoadingDialog()
                val mPracticeTopicBean = PracticeTopicBean()
                mPracticeTopicBean.otopics = response.data.otopics
                ChapterTopicActivity.newIntent(this@ChapterPracticeActivity, data, mPracticeTopicBean, false)
            }

            override fun onFail(code: Int?, message: String?) {
                // Both outcomes dismiss the loading dialog, and a failure does not fall back to
                // newTopic.
                showToast(code, message)
                dismissLoadingDialog()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:continueTopic");
    }

    /**
     * Holds 0, 1 or 4 as set by refreshTopicSetting, and is sent with the chapter list, new-topic
     * and filter-dialog logic.
     */
    private var selectType = 0
    private fun showContinueDialog(dataNew: ChapterBean, dataLast: ChapterBean, mCommitPracticeTopicBean: CommitPracticeTopicBean, doneNumber: Int, time: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:showContinueDialog")
        MonitorTime.start();
        runOnUiThread {
            // The left button restarts the chapter, which the notice says clears the previous
            // answers. The right button resumes dataLast with the parsed answers. Time is the
            // saved costTime passed in by goTopicPage.
            val dialog = CommonConfirmDialog.getBuilder()
                    .setTitle("是否完成上次练习？")
                    .setInfo("上次练习已做" + doneNumber + "题，已耗时" + DateUtil.sec2HMSString(time))
                    .setNotice("注意: 若选择重做一次，则会清空上次做题内容。")
                    .setLeftButtonText("重做一次")
                    .setRightButtonText("继续上次")
                    .setLeftButtonOnClick {
                        newTopic(dataNew)
                    }
                    .setRightButtonOnClick {
                        continueTopic(dataLast, mCommitPracticeTopicBean)
                    }
                    .build()
            dialog.show(supportFragmentManager, "continueDoTopic")
        }

        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:showContinueDialog");
    }

    private fun showSelectAllTypeDialog() {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:showSelectAllTypeDialog")
        MonitorTime.start();

        val list: MutableList<ListSelectBottomDialog.Item> = ArrayList()

        val mAllItem: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "全部"
            }
        }
        val mExerciseItem: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "仅真题"
            }
        }
        val mNoneItem: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "教材例题"
            }
        }
        // Marks the current filter: selectType 0 selects the first item, 1 the second, and any
        // other value, including 4, the third.
        if (selectType == 0) {
            mAllItem.isSelect = true
        } else if (selectType == 1) {
            mExerciseItem.isSelect = true
        } else {
            mNoneItem.isSelect = true
        }
        list.add(mAllItem)
        list.add(mExerciseItem)
        list.add(mNoneItem)
        val mListSelectBottomDialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(item: ListSelectBottomDialog.Item, position: Int) {
                // The tapped position 0, 1 or 2 is stored as the practice setting, which
                // refreshTopicSetting turns into selectType 0, 1 or 4. For example, tapping the
                // third item gives position 2 and selectType 4, then the list reloads.
                appModel.practiceSetting = position
                refreshTopicSetting()
            }
        })
        mListSelectBottomDialog.show(supportFragmentManager, "showSelectAllTypeDialog")
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:showSelectAllTypeDialog");
    }

    /**
     * Returns the chapter matched in the last successful requestData, or null when none matched.
     */
    fun getLastChapter(): ChapterBean? {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:getLastChapter")
        MonitorTime.start();
        return lastChapter;
    }

    /**
     * Replaces lastChapter without rebuilding the header or rebinding rows.
     */
    fun setLastChapter(lastChapter: ChapterBean?) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:setLastChapter")
        MonitorTime.start();
        this.lastChapter = lastChapter;
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:setLastChapter");
    }

    /**
     * Used by the row expand toggle to record per-chapter expansion state.
     */
    fun getMap(): MutableMap<Int, Int>? {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:getMap")
        MonitorTime.start();
        return map;
    }

    /**
     * Passing null makes every row render collapsed and stops expansion state from being recorded.
     */
    fun setMap(map: MutableMap<Int, Int>?) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:setMap")
        MonitorTime.start();
        this.map = map;
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:setMap");
    }

    /**
     * Returns the filter value sent with requests: 0, 1 or 4.
     */
    fun getSelectType(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:getSelectType")
        MonitorTime.start();
        return selectType;
    }

    /**
     * Changes the filter for later requests only; the label and list are not refreshed here.
     */
    fun setSelectType(selectType: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/ChapterPracticeActivity","method:setSelectType")
        MonitorTime.start();
        this.selectType = selectType;
        MonitorTime.end("com/sellatia/cpa/ui/practice/ChapterPracticeActivity","method:setSelectType");
    }
}
