/*
 * Shows a pager of analysed exam questions with a final answer-card page, and lets the user
 * collect, share, remove wrong ones from the wrong-question book, or report each question.
 * Subclasses supply the data in initTopicListData and pass it to setTopicList, which flattens
 * objective then subjective groups into mTopicList and builds one page fragment per question. The
 * adapter keeps a reference to the same fragments list, so setTopicList edits that list in place
 * and then notifies the adapter. Toolbar icons are refreshed from the current question after each
 * page change and each server reply, and lastIndex lets Back return from the answer card to the
 * page it was opened from.
 */
package com.sellatia.cpa.ui.analysis

import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.event.CollectTopicEvent
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.ErrorCorrectionDialog
import com.sellatia.cpa.util.dialog.TopicAnalysisSettingPopupWindow
import kotlinx.android.synthetic.main.activity_analysis.*
import kotlin.properties.Delegates

abstract class AnalysisActivity : BaseActivity() {
    var adapter: PagerAdapter? = null
    var stopicInfo: List<MockResultBean.STopicInfoList>? = null
    var otopicInfo: List<MockResultBean.OTopicInfoList>? = null
    /**
     * Page to go back to when Back is pressed; -1 means Back closes the activity normally.
     */
    var lastIndex = -1
    var mRequestTopicBean: RequestTopicBean? = null
    /**
     * Previously selected page, so the page being left can get onUnSelect before the new one gets
     * onSelect.
     */
    private var currentIndex = 0
    /**
     * The notNull delegates throw IllegalStateException if read before initViewPager assigns them.
     */
    open var mTopicList: MutableList<TopicAnalysis> by Delegates.notNull()
    private var fragments: MutableList<Fragment> by Delegates.notNull()

    fun getCurrentIndex(): Int {
        return view_page.currentItem
    }

    override fun initView() {
        iv_more.setOnClickListener {
            showMorePopupWindow(it)
        }
        iv_answer_card.setOnClickListener {
            goToAnswerCard()
        }
        iv_collect.setOnClickListener {
            getCurrentTopic()?.let { topicAnalysis ->
                if (isTopicCollect(topicAnalysis)) {
                    removeTopicCollect(topicAnalysis)
                } else {
                    addTopicCollect(topicAnalysis)
                }
            }
        }
        iv_del.setOnClickListener {
            showRemoveDialog()
        }
        iv_share.setOnClickListener {
            getCurrentTopic()?.let { topic ->
                if (topic is OTopicAnalysis) {
                    ShareObjectiveTopicActivity.newIntent(this, topic)
                }
            }
        }
        // initViewPager must run first, because it creates the lists that initTopicListData fills
        // through setTopicList.
        initViewPager()
        initTopicListData()
    }

    abstract fun initTopicListData()

    /**
     * 设置答题卡数据
     */
    fun setTopicList(
        otopicInfo: List<MockResultBean.OTopicInfoList>?,
        stopicInfo: List<MockResultBean.STopicInfoList>?
    ) {
        this.otopicInfo = otopicInfo
        this.stopicInfo = stopicInfo
        // Both lists are cleared in place, not replaced, because the adapter holds this same
        // fragments list.
        mTopicList.clear()
        fragments.clear()

        val tempList: MutableList<TopicAnalysis> = ArrayList()
        // Objective questions come first, and each one with an empty typeContent takes its group's
        // type text.
        otopicInfo?.forEach { topicInfo ->
            topicInfo.otopicInfo.forEach {
                if (StringUtils.isEmpty(it.typeContent)) {
                    it.typeContent = topicInfo.topicTypeContent
                }
                tempList.add(it)
            }
        }
        stopicInfo?.forEach {
            tempList.addAll(it.stopicInfo)
        }

        // This local list shadows the field; it is copied into the field below in one step.
        val fragments = ArrayList<Fragment>()

        // Each question gets its page position as index and the total as count. For example,
        // objective groups of 3 and 2 and one subjective group of 1 give indices 0 to 5 with count
        // 6, plus the card at page 6. getTopicByTopic and goTopicPage depend on these indices.
        for (i in 0 until tempList.size) {
            tempList[i].count = tempList.size
            tempList[i].index = i
            mTopicList.add(tempList[i])
            val fragment = newFragment(tempList[i])
            fragment?.let { fragments.add(it) }
        }

        // The answer card is always the last page, and onPageSelected and goToAnswerCard find it
        // by that position.
        fragments.add(TopicAnalysisCardFragment.newInstance(MockResultBean().apply {
            this.stopicInfo = stopicInfo
            this.otopicInfo = otopicInfo
        }))

        this.fragments.addAll(fragments)

        this.adapter?.notifyDataSetChanged()

        refreshTopicCollect()
    }

    /**
     * Returns null for a topic that is neither objective nor subjective, and setTopicList then
     * adds no page for it.
     */
    open fun newFragment(topic: TopicAnalysis): Fragment? {
        return if (topic is OTopicAnalysis) {
            ObjectiveAnalysisFragment.newInstance(topic)
        } else if (topic is STopicAnalysis) {
            SubjectiveAnalysisFragment.newInstance(topic)
        } else {
            null
        }
    }

    fun updateTextSize() {
        showLoadingDialog()
        val globalSetting = appModel.getGlobalSetting()
        val scale = appModel.getTopicTextScale()
        // Exact float comparison maps 0.8 to type 3, 1.0 to type 2 and 1.2 to type 1; any other
        // scale leaves fontSizeType as it was.
        if (scale == 0.8f) {
            globalSetting?.fontSizeType = 3
        } else if (scale == 1f) {
            globalSetting?.fontSizeType = 2
        } else if (scale == 1.2f) {
            globalSetting?.fontSizeType = 1
        }
        DataManager.getInstance()
            .updateGlobalSetting(globalSetting)
            .subscribe(object : DataHelper.OnResultListener<Void?> {
                override fun onSuccess(voidBaseResponse: BaseResponse<Void?>) {
                    dismissLoadingDialog()
                    // Recreating the activity rebuilds every page with the new text scale.
                    recreate()
                }

                override fun onFail(code: Int?, msg: String?) {
                    dismissLoadingDialog()
                    showToast(msg)
                }
            })
    }

    private fun initViewPager() {
        fragments = arrayListOf()
        mTopicList = arrayListOf()

        // The adapter is given the fragments list itself, so later in-place changes show after
        // notifyDataSetChanged.
        adapter = PagerAdapter(fragments, supportFragmentManager)
        view_page.setAdapter(adapter)
        view_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageScrollStateChanged(state: Int) {
                // Any drag or settle of the pager hides the soft keyboard.
                hideKeyboard()
            }

            override fun onPageSelected(position: Int) {
                // Reaching the card page keeps lastIndex; any other page resets it, so after
                // leaving the card Back closes the activity.
                if (position == fragments.size - 1) {
                    tv_topic_card_title.visibility = View.VISIBLE
                    cl_settings.visibility = View.GONE
                } else {
                    tv_topic_card_title.visibility = View.GONE
                    cl_settings.visibility = View.VISIBLE
                    lastIndex = -1
                }
                (getFragment(currentIndex) as? TopicAnalysisFragment)?.onUnSelect()
                (getFragment(position) as? TopicAnalysisFragment)?.onSelect()
                currentIndex = position

                refreshTopicCollect()
            }
        })
    }

    /**
     * Returns null only when no pages exist yet; otherwise it indexes by the pager's current item.
     */
    private fun getCurrentFragment(): Fragment? {
        return if (fragments.isEmpty()) {
            null
        } else {
            fragments[getCurrentIndex()]
        }
    }

    /**
     * Only an empty list is checked, so an index at or beyond the size throws.
     */
    private fun getFragment(index: Int): Fragment? {
        return if (fragments.isEmpty()) {
            null
        } else {
            fragments[index]
        }
    }

    fun getCurrentTopic(): TopicAnalysis? {
        // On the answer card, currentItem equals mTopicList.size, so this returns null and the
        // collect, share and correction actions do nothing there.
        return if (mTopicList.isNotEmpty() && mTopicList.size > view_page.currentItem) {
            mTopicList[view_page.currentItem]
        } else {
            null
        }
    }

    private fun addTopicCollect(topic: TopicAnalysis) {
        // The flag is set before the request is sent and set back to 0 in onFail, so the icon can
        // show the new state at once.
        getTopicByTopic(topic)?.let { it.isCollection = 1 }
        // If the topic is neither subclass, the request goes out with id 0 and question type 1.
        var topicId: Long = 0
        var questionType = 1
        when (topic) {
            is OTopicAnalysis -> {
                topicId = topic.topicId
                questionType = 1
            }
            is STopicAnalysis -> {
                topicId = topic.stopicId
                questionType = 2
            }
        }
        DataManager.getInstance()
            .insertUserCollection(
                appModel.getSelectExamType().dictCode,
                appModel.getSelectSubject().dictCode,
                topicId,
                questionType
            )
            .subscribe(object : DataHelper.OnResultListener<Int> {
                override fun onSuccess(objectBaseResponse: BaseResponse<Int>) {
                    showToast(getString(R.string.str_collect_success), ContextCompat.getDrawable(this@AnalysisActivity,R.mipmap.ic_toast_collect_success))
                    refreshTopicCollect()
                    // Other screens receive the change through this event under the tag shown.
                    postEvent(CollectTopicEvent(topic), "tag_collect_topic")
                }

                override fun onFail(code: Int?, msg: String?) {
                    getTopicByTopic(topic)?.let { it.isCollection = 0 }
                    showToast(msg)
                }
            })
    }

    private fun removeTopicCollect(topic: TopicAnalysis) {
        // Same pattern as adding: clear the flag first, and set it back to 1 if the server
        // refuses.
        getTopicByTopic(topic)?.let { it.isCollection = 0 }
        var topicId: Long = 0
        var questionType = 1
        when (topic) {
            is OTopicAnalysis -> {
                topicId = topic.topicId
                questionType = 1
            }
            is STopicAnalysis -> {
                topicId = topic.stopicId
                questionType = 2
            }
        }
        DataManager.getInstance()
            .cancleUserCollection(
                appModel.getSelectExamType().dictCode,
                appModel.getSelectSubject().dictCode,
                topicId,
                questionType
            )
            .subscribe(object : DataHelper.OnResultListener<Int> {
                override fun onSuccess(objectBaseResponse: BaseResponse<Int>) {
                    showToast(objectBaseResponse.msg)
                    refreshTopicCollect()
                    postEvent(CollectTopicEvent(topic), "tag_collect_topic")
                }

                override fun onFail(code: Int?, msg: String?) {
                    getTopicByTopic(topic)?.let { it.isCollection = 1 }
                    showToast(msg)
                }
            })
    }

    private fun showRemoveDialog() {
        CommonConfirmDialog.getBuilder()
            .setLeftButtonOnClick {
                // The topic is read when the button is tapped, so it is the question showing at
                // that moment.
                removeWrongTopic(getCurrentTopic())
            }
            .setInfo("确定从错题本中移除吗？")
            .build()
            .show(supportFragmentManager, "showRemoveDialog")
    }

    private fun removeWrongTopic(currentTopic: TopicAnalysis?) {
        if (currentTopic == null) {
            return
        }

        DataManager.getInstance()
            .clearOneWrongOtpoic(currentTopic.getID())
            .subscribe(object : DataHelper.OnResultListener<Int?> {
                override fun onSuccess(objectBaseResponse: BaseResponse<Int?>) {
                    showToast(objectBaseResponse.msg)
                    // Clearing isWrong hides the delete icon on the refresh that follows.
                    currentTopic.isWrong = 0
                    refreshTopicCollect()
                }

                override fun onFail(code: Int?, msg: String?) {
                    showToast(msg)
                }
            })

    }

    private fun isTopicCollect(topic: TopicAnalysis?): Boolean {
        return if (topic == null) {
            false
        } else {
            // Collect state is read from the entry in mTopicList, looked up by index, and not from
            // the object passed in.
            val temp = getTopicByTopic(topic)
            (temp != null && temp.isCollection == 1)
        }
    }

    /**
     * 根据Topic获取mTopicList中新的topic
     */
    fun getTopicByTopic(topic: TopicAnalysis): TopicAnalysis? {
        // Looks up by the index set in setTopicList; an out-of-range index is caught and gives
        // null.
        return try {
            mTopicList[topic.index]
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 根据RequestTopicBean获取mTopicList中的topic
     */
    fun getTopicByTopicQO(topicBean: RequestTopicBean): TopicAnalysis? {
        if (mTopicList.isEmpty()) {
            return null
        }
        mTopicList.forEach {
            // For type 2, the matching subjective topic is searched for the question whose
            // squestionId equals questionId, and that question entry is returned. A match with a
            // null question list ends the whole search with null.
            if (it is STopicAnalysis && topicBean.topicType != null && topicBean.topicType == 2 && it.stopicId == topicBean.topicId) {
                if (it.stopicQuestionDTOS == null) {
                    return null
                }
                it.stopicQuestionDTOS.forEach { StopicQuestionDTOS ->
                    if (topicBean.questionId != null && topicBean.questionId == StopicQuestionDTOS.squestionId) {
                        return StopicQuestionDTOS
                    }
                }
            }
            // For type 1, the objective topic whose topicId matches is returned.
            if (it is OTopicAnalysis && topicBean.topicType != null && topicBean.topicType == 1 && it.topicId == topicBean.topicId) {
                return it
            }
        }
        return null
    }

    override fun layoutId(): Int {
        // The soft-input mode is set here so it is in place before the layout is inflated.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return R.layout.activity_analysis
    }

    override fun loadData() {}

    /**
     * 刷新收藏/错题状态
     */
    private fun refreshTopicCollect() {
        // With no current topic, such as on the card page, the uncollected icon shows and the
        // delete and share icons are hidden.
        if (isTopicCollect(getCurrentTopic())) {
            iv_collect.setImageResource(R.mipmap.ic_analysis_collected)
        } else {
            iv_collect.setImageResource(R.mipmap.ic_analysis_un_collect)
        }
        val currentTopic = getCurrentTopic()
        val globalSetting =
            if (currentTopic != null && currentTopic.isWrong == 1) {
                appModel.getGlobalSetting()
            } else {
                null
            }

        // The delete icon shows only for a question marked wrong when the global removeWrongModel
        // setting is 2.
        if (currentTopic != null && currentTopic.isWrong == 1 && globalSetting != null && globalSetting.removeWrongModel == 2) {
            iv_del.visibility = View.VISIBLE
        } else {
            iv_del.visibility = View.GONE
        }

        // 仅客观题显示分享
        if (currentTopic is OTopicAnalysis) {
            iv_share.visibility = View.VISIBLE
        } else {
            iv_share.visibility = View.GONE
        }
    }

    /**
     * 去答题卡
     */
    fun goToAnswerCard() {
        // lastIndex is saved before the jump; onPageSelected leaves it as it is when the card page
        // is selected.
        lastIndex = getCurrentIndex()
        view_page.currentItem = fragments.size - 1
    }

    /**
     * 跳转到对应题目页面
     */
    fun goTopicPage(topic: TopicAnalysis) {
        // Works because each topic's index equals its page position.
        view_page.setCurrentItem(topic.index)
    }

    open fun getSubjectType(): Int {
        return appModel.getSelectSubject().dictCode
    }

    fun setCurrentTopic(data: TopicAnalysis) {
        mTopicList.forEach {
            // Matches by topicId or stopicId within the same subclass; if several entries match,
            // the last one found becomes the current page.
            if (it is OTopicAnalysis && data is OTopicAnalysis && it.topicId == data.topicId
            ) {
                view_page?.setCurrentItem(mTopicList.indexOf(it))
            } else if (it is STopicAnalysis && data is STopicAnalysis && it.stopicId == data.stopicId
            ) {
                view_page?.setCurrentItem(mTopicList.indexOf(it))
            }
        }
    }


    private fun showMorePopupWindow(v: View) {
        TopicAnalysisSettingPopupWindow(this, object :
            TopicAnalysisSettingPopupWindow.OnTopicSettingClick {
            override fun onErrorCorrection() {
                showErrorCorrectionDialog()
            }

            override fun onSizeChange(scale: Float) {
                appModel.setTopicTextScale(scale)
                updateTextSize()
            }
        }).showAsDropDown(v, 0, 0)
    }

    private fun showErrorCorrectionDialog() {
        getCurrentTopic()?.let { topic ->
            val type = when (getCurrentTopic()) {
                is OTopicAnalysis -> 1
                else -> 2
            }
            ErrorCorrectionDialog(
                topic.getID(),
                type,
                getSubjectType()
            ).show(
                supportFragmentManager, "showErrorCorrectionDialog"
            )
        }
    }

    override fun onBackPressed() {
        if (lastIndex == -1) {
            super.onBackPressed()
        } else {
            // Back first returns to the page the answer card was opened from, then clears
            // lastIndex so the next Back closes normally.
            view_page.currentItem = lastIndex
            lastIndex = -1
        }
    }

    fun showComment(mRequestTopicBean: RequestTopicBean) {
        // Pages to the question whose type (1 objective, 2 subjective) and getID match the
        // request; nothing changes when none match.
        this.mRequestTopicBean = mRequestTopicBean
        mTopicList.forEach {
            if ((it is OTopicAnalysis && mRequestTopicBean.topicType != null && mRequestTopicBean.topicType == 1) || (it is STopicAnalysis && mRequestTopicBean.topicType != null && mRequestTopicBean.topicType == 2)) {
                if (it.getID() == mRequestTopicBean.topicId) {
                    showLog("setCurrentTopic ${it.topicNum}")
                    setCurrentTopic(it)
                }
            }
        }
    }

    fun nextPage() {
        // Does nothing on the last page, which is the answer card.
        if (fragments.size - 1 > getCurrentIndex()) {
            view_page.setCurrentItem(getCurrentIndex() + 1)
        }
    }

    /**
     * Only the current page is resumed; the other fragments stay at most STARTED, which is why
     * onSelect and onUnSelect are sent by hand.
     */
    class PagerAdapter(
        private var fragments: List<Fragment>,
        fragmentManager: FragmentManager
    ) :
        FragmentPagerAdapter(
            fragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
