/*
 * Runs a paged quiz session in which each question is its own fragment inside a swipe-controlled
 * pager, fed from an intent-supplied list plus more batches fetched on demand. The activity keeps
 * two parallel lists, topics and fragments, where index i of one matches index i of the other, and
 * the pager adapter reads the fragment list directly. A custom touch callback replaces free
 * swiping, and moving forward requires the current question to be finished. Answered questions are
 * uploaded once, and uploading the last loaded question triggers fetching the next batch. The
 * source string decides which loader runs, how the title counter is computed and whether answers
 * are auto-marked.
 */
package com.sellatia.cpa.ui.quicknote.topic

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.quicknote.QuickNoteHomeBean
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopic
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopicListBean
import com.sellatia.cpa.ui.quicknote.MemoryCardActivity
import com.sellatia.cpa.ui.quicknote.SetPlanActivity
import com.sellatia.cpa.util.AppMarketUtil
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.widget.quecknote.LeftRightGuideView
import com.sellatia.cpa.widget.quecknote.NoScrollViewPager
import com.sellatia.cpa.widget.quecknote.PullDownGuideView

import java.util.ArrayList
import java.util.Date

import kotlin.properties.Delegates

/**
 * Must be started through newIntent, because initView reads the "data", "number", "chapterId" and
 * "from" extras that it writes.
 */
class QuickNoteTopicActivity : BaseActivity() {

    var adapter: PagerAdapter? = null
    var mQuickTopicListBean: QuickTopicListBean? = null
    var mQuickNoteHomeBean: QuickNoteHomeBean? = null
    var chapterId: Int? = null
    /**
     * Set only for the memory source and only when the memory topic setting type is 0;
     * addFragments then marks every incoming topic as done and correct before it is shown.
     */
    var memoryMode = false //记忆卡模式下题目直接视为已答对

    /**
     * Replaced by the "from" extra when present; it picks the loader in loadMoreTopic and the
     * title format in updateTitleNumberView.
     */
    var from: String = FROM_TARGET

    /**
     * Set when the chapter or memory loader returns an empty batch, so later load attempts only
     * show a toast instead of requesting again.
     */
    var isLastTopic = false


    override fun layoutId(): Int {
        return R.layout.activity_quick_note_topic
    }

    override fun loadData() {

    }

    override fun initView() {
        // Must run before anything reads fragmentList or topicList, because the notNull delegates
        // throw IllegalStateException until initViewPage assigns them.
        initViewPage()
        mQuickTopicListBean = intent.getSerializableExtra("data") as QuickTopicListBean?
        mQuickNoteHomeBean = intent.getSerializableExtra("number") as QuickNoteHomeBean?
        val intExtra = intent.getIntExtra("chapterId", -1)
        // getIntExtra falls back to -1 when the key is absent or holds null, so a null chapterId
        // from newIntent leaves the field null here.
        if (intExtra != -1) {
            chapterId = intExtra
        }
        val extra = intent.getStringExtra("from")
        from = extra ?: from
        if (from == FROM_MEMORY) {
            memoryMode = appModel.quickTopicSetting.memoryTopicType == 0
        }

        mQuickTopicListBean?.let {
            addFragments(it.qtopics)
            if (it.qtopics.isNotEmpty()) {
                // The first question gets its upload check right away, because onPageSelected only
                // fires on later page changes.
                updateAnswer(it.qtopics[0])
            }
        }

        updateTitleNumberView()

        findViewById<ImageView>(R.id.iv_share_topic).setOnClickListener {
            val currentTopic = getCurrentTopic()
            if (currentTopic != null) {
                ShareQuickTopicActivity.newIntent(this, currentTopic)
            }
        }

        // The pull-down guide is skipped in memory mode, where questions arrive already marked as
        // answered.
        if (!memoryMode) {
            showPullDownAddMemoryGuide()
        }
    }

    private fun canNextTopic(): Boolean {
        val currentTopic = getCurrentTopic();
        return currentTopic != null && currentTopic.isDone && currentTopic.isUpdate
    }

    fun getCurrentTopic(): QuickTopic? {
        val pager = findViewById<NoScrollViewPager>(R.id.view_page)
        val currentItem = pager.currentItem
        // Returns null instead of throwing when the pager index is beyond the loaded topics, for
        // example before any batch has been added.
        if (topicList.isNotEmpty() && topicList.size > currentItem) {
            return topicList[currentItem]
        }
        return null
    }

    /**
     * Parallel to topicList: the fragment at index i displays the topic at index i, and both are
     * appended only in addFragments.
     */
    var fragmentList by Delegates.notNull<MutableList<QuickTopicFragment>>()
    var topicList by Delegates.notNull<MutableList<QuickTopic>>()


    fun getTopic(index: Int): QuickTopic? {
        if (topicList.isNotEmpty() && topicList.size > index) {
            return topicList[index]
        }
        return null
    }

    private fun initViewPage() {
        fragmentList = ArrayList()
        topicList = ArrayList()
        val newPager = findViewById<NoScrollViewPager>(R.id.view_page)
        newPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateTitleNumberView()
                updateAnswer(getCurrentTopic())
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The pager reports a direction code: -1 goes back, 1 goes forward and 0 is ignored. Going
        // back stops at index 0 with a toast.
        newPager.setTouchListener { pos ->
            when (pos) {
                -1 -> {
                    val nextIndex = getCurrentIndex() - 1
                    if (nextIndex >= 0) {
                        val pager = findViewById<NoScrollViewPager>(R.id.view_page)
                        pager?.setCurrentItem(nextIndex)
                    } else {
                        showToast("已到本次刷题第一题！")
                    }
                }

                0 -> {}
                1 -> {
                    // Forward moves only after the topic is reported as over; on the last loaded
                    // page it asks loadMoreTopic for another batch instead of moving.
                    if (QuickTopicUtils.isTopicOver(getCurrentTopic())) {
                        val nextIndex = getCurrentIndex() + 1
                        if (nextIndex < fragmentList.size) {
                            val pager = findViewById<NoScrollViewPager>(R.id.view_page)
                            pager?.setCurrentItem(nextIndex)
                        } else {
                            loadMoreTopic()
                        }
                    } else {
                        val currentTopic = getCurrentTopic()
                        // A topic that is done but not yet over is sent to updateAnswer again,
                        // which resubmits it if the earlier upload did not succeed.
                        if (currentTopic != null && currentTopic.isDone) {
                            updateAnswer(currentTopic)
                        } else {
                            showToast("请先作答或者查看解析")
                        }
                    }
                }

            }

        }



        val pager = findViewById<NoScrollViewPager>(R.id.view_page)

        // The adapter gets the same list instance that addFragments appends to, so
        // notifyDataSetChanged is enough to reveal new pages.
        adapter = PagerAdapter(this.fragmentList, ((supportFragmentManager)))
        // Keeps up to three pages on each side of the current one alive, so nearby questions are
        // not rebuilt on every move.
        pager.offscreenPageLimit = 3
        pager.setAdapter(adapter)

    }

    fun getCurrentFragment(): QuickTopicFragment? {
        val pager = findViewById<NoScrollViewPager>(R.id.view_page)
        val currentItem = pager.currentItem
        if (fragmentList != null && fragmentList.size > currentItem) {
            return fragmentList[currentItem]
        } else {
            return null
        }
    }


    fun getCurrentIndex(): Int {
        var pager = findViewById<NoScrollViewPager>(R.id.view_page) ?: return 0
        return pager.currentItem
    }

    /**
     * Checks are ordered: the end flag first, then the daily-goal source when a home bean exists,
     * then memory (which also needs a chapter id), then chapter; any other case just reports the
     * end.
     */
    private fun loadMoreTopic() {
        if (isLastTopic) {
            showToast("已到本次刷题最后一题！")
        } else if (mQuickNoteHomeBean != null) {
            goTargetTopicPage()
        } else if (from == FROM_MEMORY && chapterId != null) {
            qtopicMemorylistTopic()
        } else if (from == FROM_CHAPTER) {
            qtopicListTopic()
        } else {
            showToast("已到本次刷题最后一题！")
        }
    }


    /**
     * The first call only records the open time. Later calls allow the rating dialog when more
     * than 30 days have passed since it was last shown and the stored open time falls on a
     * different getDateDay value than now.
     */
    private fun checkShowMarketDialog() {
        showLog("checkShowMarketDialog")
        //需要提示五星好评
        if (AppMarketUtil.getInstance().getOpenQuickNoteTime() > 0) {
            // The 30L keeps the product in Long; in Int arithmetic 30*24*60*60*1000 =
            // 2,592,000,000 would overflow past 2,147,483,647.
            if (System.currentTimeMillis() - AppMarketUtil.getInstance().lastShowedTime > 30L * 24 * 60 * 60 * 1000) {
                if (DateUtil.getDateDay(Date(AppMarketUtil.getInstance().getOpenQuickNoteTime()))
                    != DateUtil.getDateDay(Date(System.currentTimeMillis()))) {
                    AppMarketUtil.getInstance().setCanShowDialog(true)
                }
            }
        } else {
            AppMarketUtil.getInstance().openQuickNoteTime = System.currentTimeMillis()
        }
    }

    /**
     * Uploads a result only for a topic that is done but not yet marked updated, so each answer is
     * sent until one submission succeeds and then never again.
     */
    fun updateAnswer(topic: QuickTopic?) {
        if (topic == null) {
            return
        }
        if (!topic.isUpdate && topic.isDone) {
            val isRight = if (topic.myAnswerRight) 1 else 0;
            updateTitleNumberView()
            // Memory-sourced sessions submit through the memory endpoint, which also takes the
            // current memory topic type; every other source uses the plain submit call.
            if (from == FROM_MEMORY) {
                DataManager.getInstance().qtopicMemoryTopicsubmit(appModel.quickTopicSetting.memoryTopicType, topic.topicId, isRight)
                    .subscribe(object : DataHelper.OnResultListener<Void?> {
                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                        }

                        override fun onSuccess(response: BaseResponse<Void?>) {
                            // The flag is set only on success, so after a failed upload the
                            // forward gesture can retry it.
                            topic.isUpdate = true;
                            updateAnswerSuccess(topic);
                        }
                    })
            } else {
                DataManager.getInstance().qtopicSubmit(topic.topicId, isRight)
                    .subscribe(object : DataHelper.OnResultListener<Void?> {
                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                        }

                        override fun onSuccess(response: BaseResponse<Void?>) {
                            topic.isUpdate = true;
                            updateAnswerSuccess(topic);
                        }
                    })
            }
            // The left-right guide is requested after the first upload attempt for a topic, so it
            // does not appear before any question has been answered.
            showLeftRightScrollGuide()
        }
    }

    fun updateTopic(topic: QuickTopic) {
        if (topicList != null) {
            for (i in topicList) {
                if (i.topicId == topic.topicId) {
                }
            }
        }

    }

    private fun updateAnswerSuccess(topic: QuickTopic) {
        // Prefetches the next batch once the last loaded topic has been recorded, so the forward
        // gesture usually finds a page waiting.
        if (topicList.isNotEmpty() && topicList.get(topicList.size - 1).topicId == topic.topicId) {
            loadMoreTopic()
        }
        checkShowMarketDialog()
    }

    /**
     * Despite the name, returns the index of the first topic that is not done, or the list size
     * when all are done; for done, done, not done it returns 2.
     */
    fun getLastDoneIndex(): Int {
        val size = topicList.size
        for (i in 0 until  size){
            if (!topicList[i].isDone){
                return i
            }
        }
        return topicList.size;
    }

    /**
     * True when the index is the final question of today's remaining goal: with targetNum 20 and
     * planDoneNum 5, index 14 gives 20 - 5 - 14 - 1 = 0.
     */
    fun isTodayLastTopic(index: Int): Boolean {
        if (mQuickNoteHomeBean != null) {
            return mQuickNoteHomeBean!!.targetNum - mQuickNoteHomeBean!!.planDoneNum - index - 1 == 0
        }
        return false
    }

    fun qtopicListTopic() {
        DataManager.getInstance().qtopicListTopic(chapterId).subscribe(object : DataHelper.OnResultListener<QuickTopicListBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<QuickTopicListBean>) {
                // An empty or null batch means the chapter has no more questions; it sets the end
                // flag so no further requests are made.
                if (response.data.qtopics.isNullOrEmpty()) {
                    showToast("已到本次刷题最后一题！");
                    isLastTopic = true;
                } else {
                    addFragments(response.data.qtopics);
                }
            }


        })

    }

    fun qtopicMemorylistTopic() {
        DataManager.getInstance().qtopicMemorylistTopic(chapterId).subscribe(object : DataHelper.OnResultListener<QuickTopicListBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<QuickTopicListBean>) {
                if (response.data.qtopics.isNullOrEmpty()) {
                    showToast("已到本次刷题最后一题！")
                    isLastTopic = true
                } else {
                    addFragments(response.data.qtopics);
                }

            }

        })

    }


    fun goTargetTopicPage() {
        DataManager.getInstance().goalsListTopic().subscribe(object : DataHelper.OnResultListener<QuickTopicListBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<QuickTopicListBean>) {
                // For the daily-goal source an empty batch means the plan is finished, so a dialog
                // is shown instead of setting the end flag.
                if (response.data.qtopics.isNullOrEmpty()) {
                    showPlanOverNoticeDialog();
                } else {
                    addFragments(response.data.qtopics);
                }
            }
        })


    }

    private fun goNextTopicPage() {
    }

    /**
     * getItem hands back fragments that already exist instead of creating them, and the
     * resume-only-current behavior keeps every fragment except the visible one below the resumed
     * state.
     */
    class PagerAdapter(
            private var fragments: List<QuickTopicFragment>,
            fragmentManager: FragmentManager
    ) :
            FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): QuickTopicFragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }
    }

    /**
     * Each fragment is created with its absolute position, starting from the current list size, so
     * it can find its topic in topicList by that index.
     */
    private fun addFragments(qtopics: List<QuickTopic>) {

        var size = topicList.size
        for (item in qtopics) {
            if (memoryMode) {
                item.myAnswerRight = true
                item.isDone = true
            }
            // Option type 1 is shown with JudgeFragment; every other value uses
            // CompletionFragment.
            val f: QuickTopicFragment = if (item.optionType == 1) {
                JudgeFragment.newInstance(size)
            } else {
                CompletionFragment.newInstance(size)
            }
            fragmentList?.add(f)
            topicList?.add(item)
            size++
        }
        adapter?.notifyDataSetChanged()
        // 跳到本次新加入的第一题
        try {
            // Jumps to the first page of the new batch: with 10 topics already loaded and 5 added,
            // the size is 15 and the target is 15 - 5 = 10.
            findViewById<NoScrollViewPager>(R.id.view_page).setCurrentItem(topicList.size - qtopics.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateTitleNumberView() {
        if (mQuickNoteHomeBean != null) {
            val lastDoneIndex = getLastDoneIndex();
            // Remaining count is the goal minus the plan progress minus the questions done here;
            // with targetNum 20, planDoneNum 5 and first undone index 3, the title shows 12
            // remaining.
            val i = mQuickNoteHomeBean!!.targetNum - mQuickNoteHomeBean!!.planDoneNum - lastDoneIndex
            if (i > 0) {
                findViewById<TextView>(R.id.tv_title).setText("今日目标剩余" + i + "题")
            } else if (i == 0) {
                findViewById<TextView>(R.id.tv_title).setText("今日目标已完成")
            } else {
                findViewById<TextView>(R.id.tv_title).setText("超出今日目标" + Math.abs(i) + "题")
            }
        } else if (from == FROM_CHAPTER) {
            val currentIndex = getCurrentIndex();
            if (mQuickTopicListBean != null) {
                // The server's current offset plus the pager index gives the absolute question
                // number; with current 11 on page 2 the title reads 13 out of total.
                findViewById<TextView>(R.id.tv_title).setText("边学边练" + (currentIndex + mQuickTopicListBean!!.current) + "/" + mQuickTopicListBean!!.total)
            }
        } else if (from == FROM_MEMORY) {
            val currentIndex = getCurrentIndex();
            if (mQuickTopicListBean != null) {
                findViewById<TextView>(R.id.tv_title).setText("记忆卡出题" + (currentIndex + mQuickTopicListBean!!.current) + "/" + mQuickTopicListBean!!.total)
            }
        }
    }

    fun showPlanOverNoticeDialog() {
        // Offered when the daily-goal source runs out of questions; both buttons close this
        // activity after navigating away.
        val dialog = CommonConfirmDialog.getBuilder()
                .setLeftButtonColor(R.color.text_black)
                .setLeftButtonText("设置计划")
                .setLeftButtonOnClick { v ->
                    if (mQuickNoteHomeBean != null) {
                        // The plan screen needs the home bean, so without one the left button does
                        // nothing and the activity stays open.
                        SetPlanActivity.newIntent(this, mQuickNoteHomeBean!!)
                        finish()
                    }
                }
                .setRightButtonColor(R.color.text_black)
                .setRightButtonText("前往记忆卡")
                .setRightButtonOnClick { v ->
                    intentTo(MemoryCardActivity::class.java)
                    finish()
                }
                .setTitle("提示")
                .setInfo("当前计划已经完成，若想重新开始计划，\n请前往设置计划页面重新设置；\n或者进入记忆卡进行巩固刷题")
                .build()
        dialog.show(supportFragmentManager, "planOverNoticeDialog")
    }

    fun showLeftRightScrollGuide() {
        // The guide appears on every call until it is tapped once, which stores the flag under
        // this key and hides it for good.
        if (!SPUtils.getInstance().isGuideShow("quick_note_topic_left_right_scroll")) {
            findViewById<View>(R.id.guide_view_left_right).visibility = View.VISIBLE
            findViewById<LeftRightGuideView>(R.id.guide_view_left_right).setOnClickListener {
                SPUtils.getInstance().setGuideShow("quick_note_topic_left_right_scroll", true)
                findViewById<View>(R.id.guide_view_left_right).visibility = View.GONE
            }
            findViewById<LeftRightGuideView>(R.id.guide_view_left_right).showAnimation()
        } else {
            findViewById<View>(R.id.guide_view_left_right).visibility = View.GONE

        }

    }

    fun showPullDownAddMemoryGuide() {
        // Uses the same show-until-tapped pattern as the left-right guide, under its own
        // preference key.
        if (!SPUtils.getInstance().isGuideShow("quick_note_topic_add_memory_card")) {
            findViewById<View>(R.id.guide_view_pull_down).visibility = View.VISIBLE
            findViewById<PullDownGuideView>(R.id.guide_view_pull_down).setOnClickListener {
                SPUtils.getInstance().setGuideShow("quick_note_topic_add_memory_card", true)
                findViewById<View>(R.id.guide_view_pull_down).visibility = View.GONE
            }
            findViewById<PullDownGuideView>(R.id.guide_view_pull_down).showAnimation()
        } else {
            findViewById<View>(R.id.guide_view_pull_down).visibility = View.GONE
        }

    }




    companion object {
        @JvmField
        val FROM_MEMORY = "from_memory"

        @JvmField
        val FROM_CHAPTER = "from_chapter"

        @JvmField
        val FROM_TARGET = "from_target"
        /**
         * Starts the activity directly instead of returning the intent; a null number or chapterId
         * simply leaves that extra empty for initView.
         */
        fun newIntent(context: Context, from: String, data: QuickTopicListBean, chapterId: Int?, number: QuickNoteHomeBean?) {
            val intent = Intent(context, QuickNoteTopicActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("number", number)
            intent.putExtra("chapterId", chapterId)
            intent.putExtra("from", from)
            context.startActivity(intent)
        }
    }
}
