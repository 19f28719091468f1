/*
 * Runs a timed answering session as an abstract activity: a ViewPager shows one fragment per
 * topic, picked by topic type, and adds a final answer-card page when there is more than one page.
 * setTopicList builds mTopicList and the fragment list inside an execute block, merging saved
 * answers, time and flags from cache objects or DBHelper rows, then fills the pager through
 * runOnUiThread. Answer, mark and save methods look a topic up by its index in mTopicList, so
 * every change lands on the list's own instance. A one-second Timer counts total and per-topic
 * time, refreshes the clock, saves the exam every 120 ticks and calls onTimeOut when a countdown
 * hits zero. Subclasses supply initTopicListData, onCommitExam and onSaveExam, and initViewPager
 * must run before anything reads the two notNull lists.
 */
package com.sellatia.cpa.ui.topic

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.exam.ExamStorable
import com.sellatia.cpa.db.topic.QuestionStorable
import com.sellatia.cpa.db.topic.TopicStorable
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.ui.mock.MockTopicActivity
import com.sellatia.cpa.ui.topic.share.ShareTopicNotDoneActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.TopicCollectPopupWindow
import com.sellatia.cpa.util.dialog.TopicTagPopupWindow
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import kotlin.properties.Delegates

/**
 * 答题由两部分组成，一部分是题，可以是主观题或者客观题。另一部分是答题卡。
 * 除此之外，还有一套计时系统
 */
abstract class TopicActivity : BaseActivity() {
    //答案卡fragment及主观客观题fragment存储器
    internal var fragments: MutableList<Fragment> by Delegates.notNull()
        /**
         * Only this class replaces the list, in initViewPager. Other code changes it in place,
         * which matters because PagerAdapter holds this same list object and sees the changes
         * after notifyDataSetChanged.
         */
        private set
    /**
     * Set by cleanTopicStore or setCommit once the exam is committed. While it is true, saveExam
     * returns at once, so the timer and onPause do not write the exam back after it has been
     * deleted.
     */
    private var isCommit: Boolean = false
    //当前正在做的考试信息，用于存储至数据库中
    private var examStoreBean: ExamStorable? = null
    //正式用的答题时间，用于计时
    private var costTime: Int = 0
    //倒计时剩余时间，用于计时
    private var time: Int = 0

    /**
     * Chooses what the clock shows: remaining `time` when true, elapsed costTime plus the
     * per-topic read/answer row when false. setCountDownTime switches it on.
     */
    private var showCountDownTime: Boolean = false

    //进入答题卡前所在的题目，返回时跳回该题
    private var lastTopic: Topic? = null

    /**
     * Created by initTimer and cancelled in onDestroy. Its task runs on the timer's own thread,
     * not the UI thread.
     */
    private var timer: Timer? = null

    /**
     * Created in initViewPager over the shared fragments list. It stays null until then, which is
     * why calls go through `adapter?.`.
     */
    private var adapter: PagerAdapter? = null

    /**
     * Records the call in LogSaveManager and starts MonitorTime, then returns the adapter, or null
     * before initViewPager has run.
     */
    fun getAdapter(): PagerAdapter? {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getAdapter")
        MonitorTime.start()
        return adapter
    }

    /**
     * Elapsed seconds for the whole session. setExamBean seeds it from the stored exam, a saved
     * instance state restores it, and every timer tick adds one.
     */
    fun getCostTime(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getCostTime")
        MonitorTime.start()
        return costTime
    }

    /**
     * The selected pager page. On the answer-card page it equals mTopicList.size, so it is not a
     * valid topic index there.
     */
    fun getCurrentIndex(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getCurrentIndex")
        MonitorTime.start()
        return currentIndex
    }

    /**
     * -1 unless a saved state was restored. setTopicList consumes the value and resets it to -1.
     */
    fun getCurrentIndexFromRestore(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getCurrentIndexFromRestore")
        MonitorTime.start()
        return currentIndexFromRestore
    }

    /**
     * Maps the selected page to its topic. On the answer-card page currentIndex equals the list
     * size, so this gives null, and callers such as refreshTopicMark and shareTopic have to handle
     * that.
     */
    val currentTopic: Topic?
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getCurrentTopic")
            MonitorTime.start()
            try {
                // With 5 topics and the card at page 5, currentIndex 5 fails `5 > 5` and falls
                // through to null. Index 4 returns the last topic.
                if (mTopicList.isNotEmpty() && mTopicList.size > currentIndex) {
                    return mTopicList[currentIndex]
                }
            } catch (e: Exception) {
                return null
            }

            return null
        }

    /**
     * Null when the session has no stored exam. saveExam, saveTopic, saveQuestion and
     * onBackPressed all branch on that.
     */
    fun getExamStoreBean(): ExamStorable? {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getExamStoreBean")
        MonitorTime.start()
        return examStoreBean
    }

    /**
     * The topic that goToAnswerCard left from. onBackPressed returns to it from the card page.
     */
    fun getLastTopic(): Topic? {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getLastTopic")
        MonitorTime.start()
        return lastTopic
    }

    /**
     * Throws IllegalStateException if read before initViewPager assigns it, because of
     * Delegates.notNull. Subclasses may override it.
     */
    open var mTopicList: MutableList<Topic> by Delegates.notNull()

    /**
     * Counts the topics for which isTopicDone is false. An empty list gives 0, so checkCommit
     * would then commit without a prompt.
     */
    fun getNotDoneTopicNumber(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getNotDoneTopicNumber")
        MonitorTime.start()
        var number = 0
        for (topic in mTopicList) {
            if (!isTopicDone(topic)) {
                number++
            }
        }
        return number
    }

    /**
     * Reports whether the clock is in countdown mode (see showCountDownTime).
     */
    fun getShowCountDownTime(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getShowCountDownTime")
        MonitorTime.start()
        return showCountDownTime
    }

    /**
     * Remaining countdown seconds. The value goes negative after zero because the timer keeps
     * decrementing it.
     */
    fun getTime(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getTime")
        MonitorTime.start()
        return time
    }

    fun getTimer(): Timer? {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getTimer")
        MonitorTime.start()
        return timer
    }

    /**
     * Resolves any Topic to the instance stored in mTopicList at position topic.index. Copies held
     * elsewhere then update the cached object. Returns null for a null topic or an index at or
     * past the list size.
     */
    fun getTopicByTopic(topic: Topic?): Topic? {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getTopicByTopic")
        MonitorTime.start()
        // Only the upper bound is checked. The index itself comes from setTopicList, which sets it
        // to the topic's list position.
        if (null != topic && mTopicList.size > topic.index) {
            return mTopicList[topic.index]
        }
        return null
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect the session directly.
     */
    val topicList: MutableList<Topic>
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getTopicList")
            MonitorTime.start()
            return mTopicList
        }

    /**
     * -1 means there is nothing to restore. Any other value is a pager page that the UI step of
     * setTopicList jumps to once.
     */
    private var currentIndexFromRestore: Int = -1

    /**
     * Updated only in onPageSelected, after the previous page has been unselected.
     */
    private var currentIndex: Int = 0

    /**
     * Gives the layout for BaseActivity to inflate. It first asks the window to keep the soft
     * keyboard hidden when the screen opens.
     */
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:layoutId")
        MonitorTime.start()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        return R.layout.activity_topic
    }

    /**
     * Starts the session clock: one tick per second on a daemon Timer named TOPICTIMER. Each tick
     * updates counters, the display, per-topic time, the periodic save and the timeout check.
     */
    private fun initTimer() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:initTimer")
        MonitorTime.start()
        // The true argument makes this a daemon thread, so it does not keep the process alive.
        // onDestroy still cancels it.
        timer = Timer(TOPICTIMER, true)
        if (timer != null) {
            // Delay 0 and period 1000 ms: the first tick runs at once and the rest follow about
            // every second.
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // Both counters move on every tick whatever the mode. showCountDownTime only
                    // decides which one is displayed.
                    costTime++
                    time--
                    runOnUiThread { showTimeText() }
                    // No topic is charged while the answer card is showing.
                    if (!isTopicCardPage) {
                        val fragment = currentFragment
                        // PagerAdapter uses BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the
                        // visible page is resumed. This check therefore charges time only to the
                        // topic on screen.
                        if (fragment != null && fragment.isResumed) {
                            val currentTopic = currentTopic

                            // Adds to the topic's own costTime, which showTimeText uses for the
                            // read/answer countdown and which the stored topic rows are loaded
                            // from.
                            currentTopic?.addCostTime()
                            // For a subjective topic, the sub-question currently open in its
                            // fragment is charged as well.
                            if (fragment is SubjectiveTopicFragment && currentTopic is SubjectiveTopic) {
                                currentTopic.addQuestionsTime(fragment.currentQuestion)
                            }
                        }
                    }

                    // This triggers a save every 120 elapsed seconds, for example at costTime 120,
                    // 240 and 360. A costTime restored from an exam keeps the same grid of
                    // multiples of 120.
                    if (costTime % 120 == 0) {
                        saveExam()
                    }
                    // This fires only on the tick where time reaches exactly 0. With
                    // setCountDownTime(3), ticks give 2, 1, 0, so onTimeOut runs on the third
                    // tick. If no countdown was set, time starts at 0, the first tick makes it -1,
                    // and it never fires.
                    if (time == 0) {
                        onTimeOut()
                    }
                }
            }, 0, 1000)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:initTimer")
    }

    /**
     * Runs on the timer thread when the countdown reaches zero. Here it only records timing, so
     * subclasses override it, and any UI work in an override needs runOnUiThread.
     */
    open fun onTimeOut() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:onTimeOut")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:onTimeOut")
    }

    /**
     * Creates the two backing lists and the adapter, then wires page changes to header visibility,
     * select and unselect callbacks, and the mark icon. initView calls it before anything that
     * reads the lists.
     */
    private fun initViewPager() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:initViewPager")
        MonitorTime.start()
        // This is the first assignment of the notNull properties. Reading them before this line
        // throws.
        this.fragments = ArrayList()
        this.mTopicList = ArrayList()
        adapter = PagerAdapter(fragments, supportFragmentManager)
        // Keeps up to 10 pages on each side alive, so fragments and their entered text are not
        // torn down while the user moves between nearby topics.
        findViewById<ViewPager>(R.id.view_page).offscreenPageLimit = 10
        findViewById<ViewPager>(R.id.view_page).adapter = adapter

        findViewById<ViewPager>(R.id.view_page).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // The last page is the answer card whenever more than one page exists. In that case
            // the card title replaces the settings bar.
            override fun onPageSelected(position: Int) {
                //如果当前是最后一页，隐藏头部
                if (position == fragments.size - 1) {
                    // Shows the card title and hides the settings bar on the last page. Every
                    // other page gets the reverse.
                    findViewById<TextView>(R.id.tv_topic_card_title).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_settings).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_topic_card_title).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.cl_settings).visibility = View.VISIBLE
                }

                //上一页选中位置取消选中
                val fragment = getFragment(currentIndex)
                // This has to run before currentIndex is updated below, since currentIndex still
                // points at the page being left.
                if (fragment is TopicFragment) {
                    fragment.onUnSelect()
                } else if (fragment is TopicCardFragment) {
                    // Leaving the card forgets the remembered topic. Later back presses then
                    // follow the normal path instead of jumping to an old topic.
                    setLastTopic(null)
                }

                //当前选中页选中
                val currentFragment = getFragment(position)
                if (currentFragment is TopicFragment) {
                    val topicFragment = currentFragment
                    // Moving onto the card refreshes it, so done counts and marks reflect answers
                    // given since it was last shown.
                    topicFragment.onSelect()
                } else if (currentFragment is TopicCardFragment) {
                    showLog("view_page onPageSelected TopicCardFragment")
                    (currentFragment as TopicCardFragment).refresh()
                }

                //更新当前选中下标
                currentIndex = position

                //刷新标记按钮显示图标
                refreshTopicMark()
            }

            // Any drag, settle or idle change closes the keyboard and the calculator panel, so
            // neither stays open over the next topic.
            override fun onPageScrollStateChanged(state: Int) {
                hideKeyboard()
                hideCalculator()
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:initViewPager")
    }

    /**
     * Returns null only when the list is empty. Any other out-of-range index throws
     * IndexOutOfBoundsException.
     */
    private fun getFragment(index: Int): Fragment? {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getFragment")
        MonitorTime.start()
        if (fragments.isEmpty()) {
            return null
        }
        return fragments[index]
    }

    /**
     * 根据页面类型初始化更多按钮和标记按钮
     */
    private fun initFromPage() {
        // Wires the more and sign buttons. In MockTopicActivity the sign button toggles the flag
        // mark and the more menu handles collection. On other pages it is the other way round.
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:initFromPage")
        MonitorTime.start()
        //模拟考试：更多按钮弹出收藏窗口，标记按钮切换标记
        //其他页面：更多按钮弹出标记窗口，标记按钮切换收藏
        if (this is MockTopicActivity) {
            // In mock exams the popup offers text size and collection.
            findViewById<ImageView>(R.id.iv_more).setOnClickListener { view -> showCollectPopupWindow(view) }

            // Toggles the flag on the cached topic and saves it through addTopicMark or
            // removeTopicMark. It does nothing on the answer card, where currentTopic is null.
            findViewById<ImageView>(R.id.iv_sign).setOnClickListener {
                val currentTopic = currentTopic
                if (null != currentTopic) {
                    if (isTopicMark(currentTopic)) {
                        removeTopicMark(currentTopic)
                    } else {
                        addTopicMark(currentTopic)
                    }
                }
                // Flag changes are local, so the icon can be refreshed right away.
                refreshTopicMark()
            }
        } else {
            // On other pages the popup offers text size and the flag mark.
            findViewById<ImageView>(R.id.iv_more).setOnClickListener { view -> showTopicTagPopupWindow(view) }

            // Collection goes through the network. The icon is refreshed in the request callbacks
            // in addTopicCollect and removeTopicCollect, not here.
            findViewById<ImageView>(R.id.iv_sign).setOnClickListener {
                val currentTopic = currentTopic
                if (null != currentTopic) {
                    if (isTopicCollect(currentTopic)) {
                        removeTopicCollect(currentTopic)
                    } else {
                        addTopicCollect(currentTopic)
                    }
                }
            }
        }

        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:initFromPage")
    }

    /**
     * 是否收藏该题
     *
     * @param topic
     * @return
     */
    private fun isTopicCollect(topic: Topic?): Boolean {
        // A topic counts as collected only when its cached instance has isCollection equal to 1.
        // Null or unknown topics count as not collected.
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:isTopicCollect")
        MonitorTime.start()
        if (null == topic) {
            return false
        }
        val topic1 = getTopicByTopic(topic)
        return null != topic1 && topic1.getIsCollection() == 1
    }

    /**
     * 是否已经做过该题
     *
     * @param topic
     * @return
     */
    fun isTopicDone(topic: Topic?): Boolean {
        // A topic counts as done when its cached instance has at least one commit answer whose
        // commitContent is not empty by StringUtils.isEmpty. An answer list made only of blank
        // entries counts as not done.
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:isTopicDone")
        MonitorTime.start()
        val topic1 = getTopicByTopic(topic)
        if (null == topic1 || topic1.getCommitAnswers().isNullOrEmpty()) {
            return false
        }
        // Returns at the first non-empty answer. Later entries are not checked.
        for (answer in topic1!!.commitAnswers) {
            if (!StringUtils.isEmpty(answer.commitContent)) {
                return true
            }
        }
        return false
    }

    /**
     * 刷新收藏/标记按钮图标
     */
    internal fun refreshTopicMark() {
        // Sets the sign icon to match the page type: the flag state in mock exams, the collection
        // state elsewhere. On the answer card, currentTopic is null and the unselected icon is
        // shown.
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:refreshTopicMark")
        MonitorTime.start()
        if (this is MockTopicActivity) {
            if (isTopicMark(currentTopic)) {
                findViewById<ImageView>(R.id.iv_sign).setImageResource(R.mipmap.ic_topic_card_mark_selected)
            } else {
                findViewById<ImageView>(R.id.iv_sign).setImageResource(R.mipmap.ic_topic_card_mark_un_selected)
            }
        } else {
            if (isTopicCollect(currentTopic)) {
                findViewById<ImageView>(R.id.iv_sign).setImageResource(R.mipmap.ic_analysis_collected)
            } else {
                findViewById<ImageView>(R.id.iv_sign).setImageResource(R.mipmap.ic_analysis_un_collect)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:refreshTopicMark")
    }

    /**
     * 检查是否答题完毕
     */
    private fun checkCommit() {
        // Commits at once when every topic is done. Otherwise it shows a confirm dialog with the
        // number of undone topics, and the left button commits.
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:checkCommit")
        MonitorTime.start()
        val notDoneTopicNumber = getNotDoneTopicNumber()
        // Exceptions from onCommitExam are printed rather than thrown, so a failing commit leaves
        // the user on this screen.
        if (0 == notDoneTopicNumber) {
            //提交
            try {
                onCommitExam()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            //还有未做完的题，给出提示，确认后再提交
            val dialog = CommonConfirmDialog.getBuilder()
                    .setInfo(String.format(getString(R.string.str_topic_no_done_all_commit_notice), notDoneTopicNumber.toString() + ""))
                    .setLeftButtonOnClick(View.OnClickListener {
                        try {
                            onCommitExam()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }).build()
            // The dialog is tagged so the fragment manager can find it. Dismissing it without the
            // left button commits nothing.
            dialog.show(supportFragmentManager, "CommitConfirmDialog")
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:checkCommit")
    }

    /**
     * Called by checkCommit on the UI thread once the user has confirmed or all topics are done.
     */
    abstract fun onCommitExam()

    /**
     * Called from initView after the pager and timer exist. It is expected to end up calling
     * setTopicList.
     */
    abstract fun initTopicListData()

    /**
     * Converts seconds to milliseconds for DateUtil. For example, 570 seconds becomes 570000 ms.
     */
    private fun getTimeStr(time: Int): String {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getTimeStr")
        MonitorTime.start()
        return DateUtil.formatMinutesAndSeconds(time * 1000L)
    }

    /**
     * Runs on the UI thread from each timer tick. It shows either the countdown or the elapsed
     * time, plus the current topic's reading and answering time in elapsed mode.
     */
    internal fun showTimeText() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:showTimeText")
        MonitorTime.start()
        // Countdown mode shows only the remaining total, and setCountDownTime has already hidden
        // the per-topic row.
        if (showCountDownTime) {
            findViewById<TextView>(R.id.tv_time).text = getTimeStr(time)
        } else {
            findViewById<TextView>(R.id.tv_time).text = getTimeStr(costTime)

            //当前题目的读题、答题剩余时间
            val currentTopic = currentTopic
            if (null != currentTopic) {
                // readTime and answerTime are in minutes and costTime is in seconds. With readTime
                // 2, answerTime 10 and costTime 150: reading gives 120 − 150 = −30, and answering
                // gives 600 − 150 + 120 = 570, so the answer branch shows 570 seconds in red.
                val readSurplusSecond = currentTopic.readTime * 60 - currentTopic.costTime
                val answerSurplusSecond = currentTopic.answerTime * 60 - currentTopic.costTime + currentTopic.readTime * 60
                // The per-topic row is hidden when the topic has neither a reading nor an
                // answering allowance.
                if (currentTopic.readTime == 0 && currentTopic.answerTime == 0) {
                    findViewById<LinearLayout>(R.id.ll_topic_time).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.ll_topic_time).visibility = View.VISIBLE
                }
                // Reading time is shown in black until it goes negative. After that, answering
                // time is shown in red, counted from the end of the reading period.
                if (readSurplusSecond >= 0) {
                    findViewById<TextView>(R.id.tv_topic_time_type).setTextColor(ContextCompat.getColor(this, R.color.text_black))
                    findViewById<TextView>(R.id.tv_topic_time).setTextColor(ContextCompat.getColor(this, R.color.text_black))
                    findViewById<TextView>(R.id.tv_topic_time_type).text = "读题"
                    findViewById<TextView>(R.id.tv_topic_time).text = getTimeStr(readSurplusSecond)
                } else if (answerSurplusSecond >= 0) {
                    findViewById<TextView>(R.id.tv_topic_time_type).setTextColor(ContextCompat.getColor(this, R.color.text_red))
                    findViewById<TextView>(R.id.tv_topic_time).setTextColor(ContextCompat.getColor(this, R.color.text_red))
                    findViewById<TextView>(R.id.tv_topic_time_type).text = "答题"
                    findViewById<TextView>(R.id.tv_topic_time).text = getTimeStr(answerSurplusSecond)
                } else {
                    // Once both allowances are used up, only the red end label is shown and the
                    // time text is cleared.
                    findViewById<TextView>(R.id.tv_topic_time_type).setTextColor(ContextCompat.getColor(this, R.color.text_red))
                    findViewById<TextView>(R.id.tv_topic_time_type).text = "答题时间结束"
                    findViewById<TextView>(R.id.tv_topic_time).text = ""
                }
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:showTimeText")
    }

    /**
     * 设置答题卡按钮变成提交按钮
     */
    internal fun setCommitBtn() {
        // Replaces the answer-card icon with a commit button. setTopicList calls it when there is
        // at most one page, because then no card page exists.
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setCommitBtn")
        MonitorTime.start()
        findViewById<ImageView>(R.id.iv_answer_card).visibility = View.GONE
        findViewById<TextView>(R.id.tv_commit_exam).visibility = View.VISIBLE
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setCommitBtn")
    }

    /**
     * Writes every topic, and every sub-question of subjective topics, through DBHelper inside an
     * execute block, then calls onSaveExam. It is called by the timer every 120 seconds, by
     * onPause and after setTopicList loads.
     */
    fun saveExam() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:saveExam")
        MonitorTime.start()
        //保存整套试卷
        if (isCommit) {return MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:saveExam")}
        // A single try covers the whole loop and onSaveExam. A failed write or cast stops the
        // loop, skips onSaveExam, and is only printed.
        execute {
            try {
                //保存试卷
                if (null != examStoreBean && null != mTopicList) {
                    //保存题
                    var i = 0
                    while (i < mTopicList.size) {
                        // Each topic must be a TopicStorable, and each sub-question a
                        // QuestionStorable. Rows are inserted or updated under examStoreBean.
                        DBHelper.insertOrUpdateTopic(this@TopicActivity, examStoreBean!!, mTopicList[i] as TopicStorable)
                        //保存小题
                        if (mTopicList[i] is SubjectiveTopic) {
                            var j = 0
                            while (j < (mTopicList[i] as SubjectiveTopic).squestions.size) {
                                DBHelper.insertOrUpdateQuestion(this@TopicActivity, mTopicList[i] as TopicStorable, (mTopicList[i] as SubjectiveTopic).squestions[j] as QuestionStorable)
                                j++
                            }
                        }
                        i++
                    }
                }

                // Runs only after all topics are written, and only when nothing threw.
                onSaveExam()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:saveExam")
    }

    /**
     * Runs inside saveExam's execute block after the topic rows are written.
     */
    abstract fun onSaveExam()

    /**
     * 向缓存的题中添加答案
     *
     * @param topic
     * @param answer
     */
    open fun addAnswer(topic: Topic?, answer: Topic.Answer?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:addAnswer")
        MonitorTime.start()
        val topic1 = getTopicByTopic(topic)
        topic1?.addAnswer(answer)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:addAnswer")
    }

    /**
     * Removes the answer from the cached instance found by index. A null topic or an index beyond
     * the list does nothing.
     */
    open fun removeAnswer(topic: Topic?, answer: Topic.Answer?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:removeAnswer")
        MonitorTime.start()
        val topic1 = getTopicByTopic(topic)
        topic1?.removeAnswer(answer)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:removeAnswer")
    }

    /**
     * 设置缓存的题的答案
     *
     * @param topic
     * @param answer
     */
    open fun setAnswer(topic: Topic?, answer: Topic.Answer?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setAnswer")
        MonitorTime.start()
        val topic1 = getTopicByTopic(topic)
        topic1?.setCommitAnswer(answer)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setAnswer")
    }

    /**
     * Opens the mock-exam menu under the given view, seeded with the current collection state.
     */
    private fun showCollectPopupWindow(view: View) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:showCollectPopupWindow")
        MonitorTime.start()
        val popupWindow = TopicCollectPopupWindow(this, isTopicCollect(currentTopic), object : TopicCollectPopupWindow.OnTopicSettingClick {
            override fun onSizeChange(level: Float) {
                // Stores the chosen scale on appModel, then updateTextSize saves it and recreates
                // the screen.
                appModel!!.topicTextScale = level
                updateTextSize()
            }

            // Same toggle as the sign button on other pages. The icon and the toast come from the
            // network callbacks.
            override fun onCollect() {
                val currentTopic = currentTopic
                if (null != currentTopic) {
                    if (isTopicCollect(currentTopic)) {
                        removeTopicCollect(currentTopic)
                    } else {
                        addTopicCollect(currentTopic)
                    }
                }
            }
        })
        popupWindow.showAsDropDown(view, 0, 0)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:showCollectPopupWindow")
    }

    /**
     * Opens the tag menu under the given view, seeded with the current flag state. A failure while
     * building or showing it is printed and ignored.
     */
    private fun showTopicTagPopupWindow(view: View) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:showTopicTagPopupWindow")
        MonitorTime.start()
        try {
            val popupWindow = TopicTagPopupWindow(this, isTopicMark(currentTopic), object : TopicTagPopupWindow.OnTopicSettingClick {
                override fun onSizeChange(level: Float) {
                    appModel!!.topicTextScale = level
                    updateTextSize()
                }

                // Toggles the flag. The sign icon on these pages shows collection, so no refresh
                // is needed after a flag change.
                override fun onClickTag() {
                    val currentTopic = currentTopic
                    if (null != currentTopic) {
                        if (isTopicMark(currentTopic)) {
                            removeTopicMark(currentTopic)
                        } else {
                            addTopicMark(currentTopic)
                        }
                    }
                }
            })
            popupWindow.showAsDropDown(view, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:showTopicTagPopupWindow")
    }

    /**
     * 是否为答题卡页面
     *
     * @return
     */
    internal val isTopicCardPage: Boolean
        get() {
            // True only while the selected page is the TopicCardFragment. The timer and
            // onBackPressed use it.
            LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:isTopicCardPage")
            MonitorTime.start()
            return currentFragment is TopicCardFragment
        }

    internal val currentFragment: Fragment?
        get() {
            // The fragment at currentIndex, or null when there are no pages yet.
            LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:getCurrentFragment")
            MonitorTime.start()
            // Because currentIndex is only set from selected pages, it stays within the fragment
            // list, except when the list is cleared and refilled shorter.
            return if (fragments.isEmpty()) null else fragments[currentIndex]
        }

    /**
     * 缓存中该题是否已有作答内容
     */
    internal fun isCacheTopicDone(topic: Topic?): Boolean {
        // Same done test as isTopicDone, but it checks the given object itself, with no lookup in
        // mTopicList. setTopicList uses it on items that are not in the list yet.
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:isCacheTopicDone")
        MonitorTime.start()
        // A null topic, or a null or empty answer list, counts as not done.
        if (topic?.commitAnswers.isNullOrEmpty()) {
            return false
        }
        for (answer in topic!!.commitAnswers) {
            if (!StringUtils.isEmpty(answer.commitContent)) {
                return true
            }
        }
        return false
    }

    /**
     * Marks the topic as collected for the selected exam type and subject through DataManager.
     */
    private fun addTopicCollect(topic: Topic) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:addTopicCollect")
        MonitorTime.start()
        val itemTopic = getTopicByTopic(topic)
        // The local collection flag flips before the request. The toast and icon refresh wait for
        // success, and a failed request puts the flag back.
        itemTopic?.setIsCollection(1)
        // The server expects type 1 for objective topics and 2 for all others.
        val questionType = if (topic is ObjectiveTopic) 1 else 2

        DataManager.getInstance().insertUserCollection(appModel!!.selectExamType.dictCode,
                appModel!!.selectSubject.dictCode,
                topic.topicId,
                questionType)
                .subscribe(object : DataHelper.OnResultListener<Int> {
                    override fun onSuccess(response: BaseResponse<Int>) {
                        // The toast and the icon refresh run only when the request succeeds.
                        showToast(getString(R.string.str_collect_success), ContextCompat.getDrawable(this@TopicActivity, R.mipmap.ic_toast_collect_success))

                        refreshTopicMark()
                    }

                    override fun onFail(code: Int?, message: String?) { itemTopic?.setIsCollection(0) }
                })
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:addTopicCollect")
    }

    /**
     * Same flow as addTopicCollect: the local flag is cleared first, a successful request
     * refreshes the icon, and a failed one sets the flag back to 1. There is no toast.
     */
    private fun removeTopicCollect(topic: Topic) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:removeTopicCollect")
        MonitorTime.start()
        val itemTopic = getTopicByTopic(topic)
        itemTopic?.setIsCollection(0)
        val questionType = if (topic is ObjectiveTopic) 1 else 2
        DataManager.getInstance().cancleUserCollection(appModel!!.selectExamType.dictCode,
                appModel!!.selectSubject.dictCode,
                topic.topicId,
                questionType)
                .subscribe(object : DataHelper.OnResultListener<Int> {
                    override fun onSuccess(response: BaseResponse<Int>) {
                        refreshTopicMark()
                    }

                    // Restores the collected state after the request fails. The icon was never
                    // changed, so it needs no refresh.
                    override fun onFail(code: Int?, message: String?) { itemTopic?.setIsCollection(1) }
                })
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:removeTopicCollect")
    }

    /**
     * Maps the chosen text scale to the global fontSizeType, saves the setting on the server, and
     * recreates the activity on success so the new size is applied.
     */
    fun updateTextSize() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:updateTextSize")
        MonitorTime.start()
        showLoadingDialog()
        val globalSetting = appModel!!.globalSetting
        val scale = appModel!!.topicTextScale
        // The scales 0.8, 1.0 and 1.2 become types 3, 2 and 1. Any other value, or a null
        // globalSetting, leaves the type unchanged but still sends the request.
        if (scale == 0.8f) {
            if (null != globalSetting) {
                globalSetting.fontSizeType = 3
            }
        } else if (scale == 1.0f) {
            if (null != globalSetting) {
                globalSetting.fontSizeType = 2
            }
        } else if (scale == 1.2f) {
            if (null != globalSetting) {
                globalSetting.fontSizeType = 1
            }
        }
        // The loading dialog shown above is dismissed on both success and failure.
        DataManager.getInstance()
                .updateGlobalSetting(globalSetting)
                .subscribe(object : DataHelper.OnResultListener<Void> {
                    override fun onFail(code: Int?, message: String?) {
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: BaseResponse<Void>) {
                        dismissLoadingDialog()
                        // Recreation goes through onSaveInstanceState and onRestoreInstanceState,
                        // so the page, costTime and time carry over.
                        recreate()
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:updateTextSize")
    }

    /**
     * Sets the flag on the cached instance and passes that instance to saveTopic, which puts it
     * back in the list and stores it if an exam is present.
     */
    fun addTopicMark(topic: Topic?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:addTopicMark")
        MonitorTime.start()
        val itemTopic = getTopicByTopic(topic)
        itemTopic?.setIsFlag(1)
        // This returns the same object as itemTopic, so the flag copy inside saveTopic changes
        // nothing here.
        val topicTopic = getTopicByTopic(topic) as TopicStorable?
        saveTopic(topicTopic)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:addTopicMark")
    }

    /**
     * Clears the flag on the cached instance and stores it the same way addTopicMark does.
     */
    fun removeTopicMark(topic: Topic?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:removeTopicMark")
        MonitorTime.start()
        val itemTopic = getTopicByTopic(topic)
        itemTopic?.setIsFlag(0)
        val topicTopic = getTopicByTopic(topic) as TopicStorable?
        saveTopic(topicTopic)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:removeTopicMark")
    }

    /**
     * Puts a topic that a caller edited into mTopicList and writes it to the database when an exam
     * is stored.
     */
    @SuppressLint("CheckResult")
    fun saveTopic(topic: TopicStorable?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:saveTopic")
        MonitorTime.start()
        // The collection and flag states are owned by the cached instance. They are copied onto
        // the incoming object first, so an older copy cannot overwrite them.
        if (topic is Topic) {
            val itemTopic = getTopicByTopic(topic)
            if (null != itemTopic) {
                topic.setIsCollection(itemTopic.getIsCollection())
                topic.setIsFlag(itemTopic.getIsFlag())
            }
            try {
                // The incoming object replaces the list entry at its index. An index outside the
                // list only prints an exception.
                mTopicList[topic.index] = topic
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Without an exam bean, only the in-memory list is updated.
        if (null != examStoreBean) {
            execute { DBHelper.insertOrUpdateTopic(this@TopicActivity, examStoreBean, topic) }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:saveTopic")
    }

    /**
     * Copies a sub-question's answer into the cached subjective topic, then writes the question
     * row when an exam is stored.
     */
    @SuppressLint("CheckResult")
    fun saveQuestion(topic: TopicStorable?, question: QuestionStorable) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:saveQuestion")
        MonitorTime.start()
        //同步内存中对应小题的答案
        if (question is SubjectiveTopic.Squestions && topic is SubjectiveTopic) {
            // Every cached sub-question with the same id gets the new answerInput. If none
            // matches, memory stays as it was.
            val itemTopic = getTopicByTopic(topic)
            if (itemTopic is SubjectiveTopic) {
                for (item in itemTopic.squestions) {
                    if (item.getId() == (question as SubjectiveTopic.Squestions).getId()) {
                        showLog("  item.answerInput = " + (question as SubjectiveTopic.Squestions).getAnswerInput())
                        item.answerInput = (question as SubjectiveTopic.Squestions).getAnswerInput()
                    }
                }
            }

        }

        // The database write runs inside an execute block, apart from the in-memory update above.
        if (null != examStoreBean) {
            execute { DBHelper.insertOrUpdateQuestion(this@TopicActivity, topic, question) }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:saveQuestion")
    }

    /**
     * Marks the session as committed and deletes the stored exam on the calling thread.
     */
    @SuppressLint("CheckResult")
    fun cleanTopicStore() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:cleanTopicStore")
        MonitorTime.start()
        // Set before the delete, so a timer save or an onPause save that comes after it does
        // nothing.
        isCommit = true
        if (null != examStoreBean) {
            DBHelper.deleteExam(this@TopicActivity, examStoreBean!!)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:cleanTopicStore")
    }

    /**
     * Returns a single-choice page when an objective topic has optionType 1, a multiple-choice
     * page for any other objective topic, and a subjective page for subjective topics. Any other
     * type gives null and gets no page.
     */
    open fun newFragment(topic: Topic): TopicFragment? {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:newFragment")
        MonitorTime.start()
        when (topic) {
            is ObjectiveTopic -> return (if ((topic as ObjectiveTopic).getOptionType() == 1) SingleChoseTopicFragment.newInstance(topic as ObjectiveTopic) else MultipleChoseTopicFragment.newInstance(topic as ObjectiveTopic))
            is SubjectiveTopic -> return SubjectiveTopicFragment.newInstance(topic as SubjectiveTopic)
        }
        // A topic with no page still stays in mTopicList. Page positions and topic indexes then no
        // longer line up.
        return null
    }


    /**
     * Loads the list while keeping any stored answers.
     */
    fun setTopicList(topicList: List<Topic>) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setTopicList")
        MonitorTime.start()
        setTopicList(topicList, false)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setTopicList")
    }

    /**
     * Replaces the session's topics. The lists are cleared at once, then a background pass
     * restores each topic's saved state and builds its fragment, and a UI step fills the pager and
     * picks the start page.
     */
    @SuppressLint("CheckResult")
    fun setTopicList(topicList: List<Topic>, clearCache: Boolean) {

        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setTopicList")
        MonitorTime.start()
        //在后台加载试题及其缓存的作答内容
        mTopicList.clear()
        // Both lists are emptied on the calling thread, and notifying the adapter shows an empty
        // pager until the load finishes.
        fragments.clear()
        adapter?.notifyDataSetChanged()
        // Ends up as the index of the last topic that already has a non-empty answer, for example
        // 3 when topics 0 and 3 were answered. It stays 0 when none was.
        var finalCacheCurrentItem = 0
        execute {
            try {
                val mfragments = ArrayList<Fragment>()
                var i = 0
                val size = topicList.size
                while (i < size) {
                    // A finishing or destroyed activity stops the load here, and the UI step never
                    // runs.
                    if (this@TopicActivity.isDestroyed || this@TopicActivity.isFinishing) {
                        return@execute
                    }
                    val item = topicList[i]
                    // Each topic gets the total count and its position. getTopicByTopic depends on
                    // this index matching the list position.
                    item.setCount(topicList.size)
                    item.index = i
                    // With clearCache, the stored row is deleted before the cached state is read
                    // below.
                    if (clearCache) {
                        DBHelper.deleteTopic(this@TopicActivity, item as TopicStorable)
                    }
                    // An objective topic takes its state from cacheOtopic when present, and from
                    // the local DB row otherwise.
                    if (item is ObjectiveTopic) {
                        if (null != item.cacheOtopic) {
                            item.costTime = item.cacheOtopic.costTime
                            item.setIsFlag(item.cacheOtopic.isFlag)
                            val cacheAnswer = item.cacheOtopic.answer
                            // Each character of the saved answer string selects the options with
                            // that letter. For example, "AC" adds the A and C options to
                            // commitAnswers, and contains() stops duplicates.
                            for (index in 0..cacheAnswer.length - 1) {
                                val c = cacheAnswer[index]
                                for (answer in item.answers) {
                                    if (answer.letter == c.toString() + "" && !item.commitAnswers.contains(answer)) {
                                        item.commitAnswers.add(answer)
                                    }
                                }
                            }
                        } else {
                            showLog("item.storeTopicID " + item.storeTopicID)
                            // No cache object exists, so the row stored under storeTopicID gives
                            // costTime, the flag and the answer letters.
                            val topicDB = DBHelper.getTopicDB(this@TopicActivity, item.storeTopicID)
                            if (null != topicDB) {
                                item.costTime = topicDB.costTime
                                item.setIsFlag(topicDB.isFlag)
                                val cacheAnswer = topicDB.answerStr
                                for (index in 0..cacheAnswer.length - 1) {
                                    val c = cacheAnswer[index]
                                    for (answer in item.answers) {
                                        if (answer.letter == c.toString() + "" && !item.commitAnswers.contains(answer)) {
                                            item.commitAnswers.add(answer)
                                        }
                                    }
                                }
                            }
                        }
                    } else if (item is SubjectiveTopic) {
                        // A subjective topic takes total time and the flag from cacheStopic. Each
                        // sub-question gets its answer and time from the cache entry whose
                        // squestionId matches its id.
                        if (null != item.cacheStopic) {
                            item.costTime = item.cacheStopic.totalTime
                            item.setIsFlag(item.cacheStopic.isFlag)
                            var j = 0
                            val squestionsSize = item.squestions.size
                            while (j < squestionsSize) {
                                // Links every sub-question back to its topic before any answers
                                // are restored.
                                item.squestions[j].setParent(item)
                                for (subjectiveTopicCache in item.cacheStopic.answers) {
                                    // A matched sub-question is also added to the topic's commit
                                    // answers, which is how isCacheTopicDone sees it as answered.
                                    if (item.squestions[j].getId() == subjectiveTopicCache.squestionId) {
                                        item.squestions[j].answerInput = subjectiveTopicCache.answer
                                        item.squestions[j].costTime = subjectiveTopicCache.costTime
                                        if (!item.commitAnswers.contains(item.squestions[j])) {
                                            item.addAnswer(item.squestions[j])
                                        }
                                    }
                                }
                                j++
                            }
                        } else {
                            // The DB path restores the topic row first, then each sub-question row
                            // by storeQuestionID.
                            val topicDB = DBHelper.getTopicDB(this@TopicActivity, item.storeTopicID)
                            if (null != topicDB) {
                                item.costTime = topicDB.costTime
                                item.setIsFlag(topicDB.isFlag)
                                showLog("item.costTime = " + item.costTime)
                            }
                            var j = 0
                            val squestionsSize = item.squestions.size
                            while (j < squestionsSize) {
                                item.squestions[j].setParent(item)
                                // With clearCache, each sub-question's stored row is deleted
                                // before the getQuestionDB lookup below.
                                if (clearCache) {
                                    DBHelper.deleteQuestion(this@TopicActivity, item.squestions[j] as QuestionStorable)
                                }
                                // A found row restores answerInput and costTime, and the
                                // sub-question counts as answered.
                                val questionDB = DBHelper.getQuestionDB(this@TopicActivity, item.squestions[j].storeQuestionID)
                                if (null != questionDB) {
                                    item.squestions[j].answerInput = questionDB.answerStr
                                    showLog("answerInput = " + questionDB.answerStr)
                                    if (!item.commitAnswers.contains(item.squestions[j])) {
                                        item.addAnswer(item.squestions[j])
                                    }

                                    item.squestions[j].costTime = questionDB.costTime
                                }
                                j++
                            }
                        }
                    }

                    // Checked after the merge, so only answers restored above count.
                    if (isCacheTopicDone(item)) {
                        finalCacheCurrentItem = i
                    }
                    mTopicList.add(item)
                    // The fragment is created here off the UI thread but only added to the pager
                    // in the UI step.
                    val fragment = newFragment(item)
                    if (null != fragment) {
                        mfragments.add(fragment)
                    }
                    i++
                }


                // Posts the pager update to the UI thread. saveExam is then called from this
                // background block, so it may run before the pager is filled, but mTopicList is
                // complete by then.
                runOnUiThread {
                    //答题卡
                    if (mfragments.size > 1) {
                        // The card is added only when there is more than one page, which keeps it
                        // last at fragments.size − 1.
                        val fragment = TopicCardFragment()
                        mfragments.add(fragment)
                    } else {
                        // With one page or none there is no card, so the answer-card button
                        // becomes a commit button.
                        setCommitBtn()
                    }

                    this.fragments.addAll(mfragments)
                    adapter?.notifyDataSetChanged()
                    // A restored page has priority over the last answered topic and is used once.
                    // Page 0 needs no jump because the pager starts there.
                    if (-1 != currentIndexFromRestore) {
                        findViewById<ViewPager>(R.id.view_page).currentItem = currentIndexFromRestore
                        currentIndexFromRestore = -1
                    } else if (finalCacheCurrentItem != 0) {
                        //跳转到最后一道已做的题
                        findViewById<ViewPager>(R.id.view_page).currentItem = finalCacheCurrentItem
                    }
                    // Called once the pages are in place, so the icon matches the topic shown at
                    // first.
                    refreshTopicMark()
                    //显示题
                    findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.cl_loading).visibility = View.GONE
                }

                //保存题目
                saveExam()
            } catch (e: Exception) {
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setTopicList")
    }

    /**
     * Moves to the next page. On the last page it commits only when the session has exactly one
     * topic, since with more topics the last page is the answer card.
     */
    fun nextPage() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:nextPage")
        MonitorTime.start()
        // With 3 topics plus the card, fragments.size is 4, so this advances from pages 0 to 2 and
        // does nothing on page 3.
        if (fragments.size - 1 > currentIndex) {
            findViewById<ViewPager>(R.id.view_page).currentItem = currentIndex + 1
        } else {
            // A single-topic session has no card, so "next" on its only page starts the commit
            // check.
            if (mTopicList.size == 1) {
                checkCommit()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:nextPage")
    }

    /**
     * Saves the page and both clocks so recreation, including the one after a text size change,
     * resumes at the same point.
     */
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:onSaveInstanceState")
        MonitorTime.start()
        outState.putInt("currentIndex", currentIndex)
        outState.putInt("costTime", costTime)
        outState.putInt("time", time)
        showLog("onSaveInstanceState = " + currentTopic?.index)

        super.onSaveInstanceState(outState)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:onSaveInstanceState")
    }

    /**
     * Restores the clocks directly. The page goes into currentIndexFromRestore because the pager
     * only gets its pages when setTopicList finishes.
     */
    @SuppressLint("MissingSuperCall")
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:onRestoreInstanceState")
        MonitorTime.start()
        super.onRestoreInstanceState(savedInstanceState)
        // A missing key reads as 0, which would count as a real page to restore.
        currentIndexFromRestore = savedInstanceState.getInt("currentIndex")
        costTime = savedInstanceState.getInt("costTime")
        time = savedInstanceState.getInt("time")
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:onRestoreInstanceState")
    }

    /**
     * From the card, back returns to the topic it was opened from. Without a stored exam it exits
     * normally. Otherwise a confirm dialog appears, and the left button finishes the activity.
     */
    override fun onBackPressed() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:onBackPressed")
        MonitorTime.start()
        val lastTopic = lastTopic
        // lastTopic is set only by goToAnswerCard, so reaching the card by swiping falls through
        // to the branches below.
        if (isTopicCardPage && null != lastTopic) {
            goTopicPage(lastTopic)
        } else if (null == examStoreBean) {
            super.onBackPressed()
        } else {
            // Finishing passes through onPause, which calls saveExam, so the answers are written
            // on exit.
            val dialog = CommonConfirmDialog.getBuilder()
                    .setInfo("确定退出？退出后系统将自动保存此次答案内容")
                    .setLeftButtonOnClick(View.OnClickListener { finish() }).build()
            dialog.show(supportFragmentManager, "exitDialog")
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:onBackPressed")
    }

    /**
     * Stops further ticks, so no saves or onTimeOut calls come after destruction.
     */
    override fun onDestroy() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:onDestroy")
        MonitorTime.start()
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:onDestroy")
    }

    /**
     * Every pause stores the current answers, unless the exam has already been committed.
     */
    override fun onPause() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:onPause")
        MonitorTime.start()
        super.onPause()
        saveExam()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:onPause")
    }

    /**
     * Wires the calculator, answer card, commit, insert and share buttons, then builds the pager,
     * starts the timer, loads the data and sets the icons and menus.
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:initView")
        MonitorTime.start()
        //计算器
        findViewById<ImageView>(R.id.iv_calculator).setOnClickListener { showCalculator() }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { hideCalculator() }

        //答题卡按钮
        findViewById<ImageView>(R.id.iv_answer_card).setOnClickListener { goToAnswerCard() }

        //提交按钮
        findViewById<TextView>(R.id.tv_commit_exam).setOnClickListener { checkCommit() }

        //加入计算器结果到光标处
        findViewById<TextView>(R.id.tv_input).setOnClickListener {
            // Inserts the calculator result at the cursor of the focused field. Anything that
            // fails, such as a missing fragment view, is ignored.
            try {
                //获取活动布局中的fragment 2.获取fragment布局
                val currEditText = window.decorView.findFocus()
                if (currEditText is EditText) {
                    val startInsert = currEditText.getSelectionStart()
                    val editable = currEditText.getText()
                    val fragment_search = supportFragmentManager.findFragmentById(R.id.fragment_calculator)
                    val tvResult = fragment_search!!.view!!.findViewById<View>(R.id.tv_result) as EditText
                    editable.insert(startInsert, tvResult.text.toString())
                }

            } catch (e: Exception) {
            }
        }

        //分享按钮
        findViewById<ImageView>(R.id.tv_share).setOnClickListener { shareTopic(currentTopic) }

        // Must come first: the timer tick, initTopicListData and refreshTopicMark all read the
        // lists it creates.
        initViewPager()
        // The timer starts before the data arrives. Ticks on an empty pager only update the
        // clocks.
        initTimer()
        initTopicListData()
        refreshTopicMark()
        initFromPage()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:initView")
    }

    /**
     * Hands the current topic to ShareTopicNotDoneActivity.newIntent. On the answer card the topic
     * is null and nothing happens.
     */
    private fun shareTopic(currentTopic: Topic?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:shareTopic")
        MonitorTime.start()
        if (null != currentTopic) {
            ShareTopicNotDoneActivity.newIntent(this, currentTopic)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:shareTopic")
    }

    /**
     * Switches the clock to countdown mode with the given seconds and hides the per-topic row. The
     * timer then calls onTimeOut when the value reaches 0.
     */
    fun setCountDownTime(time: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setCountDownTime")
        MonitorTime.start()
        showCountDownTime = true
        findViewById<LinearLayout>(R.id.ll_topic_time).visibility = View.GONE
        this.time = time
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setCountDownTime")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:loadData")
    }

    /**
     * Jumps without animation to the page at the topic's index and forgets the remembered topic.
     * The answer card uses it, and so does onBackPressed.
     */
    fun goTopicPage(topic: Topic?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:goTopicPage")
        MonitorTime.start()
        if (null != topic) {
            // Cleared before the jump. Leaving the card also clears it in onPageSelected.
            this.lastTopic = null
            findViewById<ViewPager>(R.id.view_page).setCurrentItem(topic.index, false)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:goTopicPage")
    }

    /**
     * Remembers the current topic and jumps without animation to the last page, which is the card
     * whenever there is more than one page.
     */
    fun goToAnswerCard() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:goToAnswerCard")
        MonitorTime.start()
        // Captured before the jump, because on the card currentTopic becomes null.
        this.lastTopic = currentTopic
        findViewById<ViewPager>(R.id.view_page).setCurrentItem(fragments.size - 1, false)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:goToAnswerCard")
    }

    fun hideCalculator() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:hideCalculator")
        MonitorTime.start()
        findViewById<LinearLayout>(R.id.ll_calculator).visibility = View.GONE
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:hideCalculator")
    }

    /**
     * Hides the keyboard, then shows the calculator panel 300 ms later rather than immediately.
     */
    fun showCalculator() {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:showCalculator")
        MonitorTime.start()
        hideKeyboard()
        findViewById<LinearLayout>(R.id.ll_calculator).postDelayed({ findViewById<LinearLayout>(R.id.ll_calculator).visibility = View.VISIBLE }, 300)
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:showCalculator")
    }

    /**
     * True once cleanTopicStore or setCommit(true) has run.
     */
    fun isCommit(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:isCommit")
        MonitorTime.start()
        return isCommit
    }

    /**
     * A topic counts as flagged when its cached instance has isFlag equal to 1. Null or unknown
     * topics count as not flagged.
     */
    fun isTopicMark(data: Topic?): Boolean {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:isTopicMark")
        MonitorTime.start()
        if (data == null) {
            return false
        }
        val topic = getTopicByTopic(data)

        return topic != null && topic.getIsFlag() == 1
    }

    /**
     * Setting this to true stops further saveExam writes. Setting it to false lets them run again.
     */
    fun setCommit(commit: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setCommit")
        MonitorTime.start()
        isCommit = commit
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setCommit")
    }

    /**
     * Overrides the elapsed seconds. The next tick continues from this value, and the 120-second
     * save follows its multiples.
     */
    fun setCostTime(costTime: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setCostTime")
        MonitorTime.start()
        this.costTime = costTime
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setCostTime")
    }

    /**
     * Replaces the reference only. The old timer keeps running unless it was cancelled, and
     * onDestroy cancels only the one stored here.
     */
    fun setTimer(timer: Timer?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setTimer")
        MonitorTime.start()
        this.timer = timer
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setTimer")
    }

    /**
     * Replaces the stored adapter without attaching it to the ViewPager.
     */
    fun setAdapter(adapter: PagerAdapter?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setAdapter")
        MonitorTime.start()
        this.adapter = adapter
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setAdapter")
    }


    /**
     * Sets the page that the next setTopicList UI step jumps to. A value of -1 means no jump.
     */
    fun setCurrentIndexFromRestore(currentIndexFromRestore: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setCurrentIndexFromRestore")
        MonitorTime.start()
        this.currentIndexFromRestore = currentIndexFromRestore
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setCurrentIndexFromRestore")
    }

    /**
     * 设置当前考试的缓存信息
     */
    open fun setExamBean(examBean: ExamStorable?) {
        // Also restores costTime from the stored exam, so elapsed time continues across sessions.
        // setExamStoreBean sets only the bean.
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setExamBean")
        MonitorTime.start()
        this.examStoreBean = examBean
        if (null != examBean) {
            costTime = examBean.storeCostTime
            showLog("setExamBean costTime=$costTime")
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setExamBean")
    }

    /**
     * Sets the exam bean without touching costTime.
     */
    fun setExamStoreBean(examStoreBean: ExamStorable?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setExamStoreBean")
        MonitorTime.start()
        this.examStoreBean = examStoreBean
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setExamStoreBean")
    }

    /**
     * Null makes back on the card page follow the normal path.
     */
    fun setLastTopic(lastTopic: Topic?) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setLastTopic")
        MonitorTime.start()
        this.lastTopic = lastTopic
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setLastTopic")
    }

    /**
     * Flips the display mode without hiding the per-topic row, unlike setCountDownTime.
     */
    fun setShowCountDownTime(showCountDownTime: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setShowCountDownTime")
        MonitorTime.start()
        this.showCountDownTime = showCountDownTime
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setShowCountDownTime")
    }

    /**
     * Sets the remaining countdown seconds. The timer calls onTimeOut on the tick that brings it
     * to exactly 0.
     */
    fun setTime(time: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/TopicActivity","method:setTime")
        MonitorTime.start()
        this.time = time
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicActivity","method:setTime")
    }

    /**
     * Serves pages from the activity's own fragment list. Only the current page reaches RESUMED,
     * and the timer relies on that to charge time.
     */
    class PagerAdapter(private var fragments: List<Fragment>, fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Returns the fragment from the list as-is, so the same instance stays tied to its
         * position.
         */
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Follows the list size, which is why the activity calls notifyDataSetChanged after
         * clearing or filling it.
         */
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Only delegates to FragmentPagerAdapter, which detaches the fragment but keeps it in the
         * manager.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }
    }

    companion object {

        /**
         * Name given to the session's Timer thread in initTimer.
         */
        val TOPICTIMER = "topictimer"
    }
}
