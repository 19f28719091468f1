/*
 * Drives the question-bank tab of the home screen for one exam type and subject. The factory
 * stores both in the arguments, and onAttach reads them back so that refresh can use them.
 * initView then wires entry points that open practice, mock, note and record screens, some only
 * after checkLogin, and calls refresh. refresh starts two independent loads: the presenter's
 * home-page request, whose result reaches setData and fills the mock banner, and a DataManager
 * topic-count request, whose result feeds setTopicNumberData to switch each section between a
 * progress view and a plain total.
 */
package com.sellatia.cpa.ui.home.topic

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseMvpFragment
import com.sellatia.cpa.collect.CollectClickEvent
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.HomePageBean
import com.sellatia.cpa.mvp.bean.HomePageTopicNumberBean
import com.sellatia.cpa.mvp.presenter.HomePresenter
import com.sellatia.cpa.mvp.view.HomeView
import com.sellatia.cpa.ui.collect.CollectActivity
import com.sellatia.cpa.ui.exampoint.ExamPointListActivity
import com.sellatia.cpa.ui.home.search.TopicSearchActivity
import com.sellatia.cpa.ui.mock.MockActivity
import com.sellatia.cpa.ui.mock.MockListFragment
import com.sellatia.cpa.ui.mock.race.MockRaceActivity
import com.sellatia.cpa.ui.note.NoteActivity
import com.sellatia.cpa.ui.practice.ChapterPracticeActivity
import com.sellatia.cpa.ui.quicknote.QuickNoteActivity
import com.sellatia.cpa.ui.record.RecordActivity
import com.sellatia.cpa.ui.subjective.QuickSubjectiveSelectionActivity
import com.sellatia.cpa.ui.subjective.SubjectiveSelectionActivity
import com.sellatia.cpa.ui.topic.autopaper.AutoPaperActivity
import com.sellatia.cpa.ui.wrongbook.WrongBookActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.dialog.CommonBottomCancelAlertDialog
import com.sellatia.cpa.widget.CornersFrameLayout
import com.sellatia.cpa.widget.TopicHomeTotalProgressView
import com.ms.banner.Banner
import com.ms.banner.holder.BannerViewHolder

class TopicTabFragment : BaseMvpFragment<HomeView, HomePresenter>(), HomeView {

    /**
     * Filled from the "subject" argument in onAttach; refresh does nothing while this or examType
     * is null.
     */
    var subject: ExamTypeBean.Subject? = null
    var examType: ExamTypeBean? = null
    var count: Int = 0

    /**
     * Runs once the view exists, which is why each lookup can use getView()!!; refresh is called
     * last so both loads start after every listener is set.
     */
    override fun initView() {
        // Tapping the basic bank title opens the rules dialog defined at the bottom of this class.
        getView()!!.findViewById<TextView>(R.id.tv_basic_topic_bank_title).setOnClickListener{showBaseTopicNoticeInfoDialog()}
        getView()!!.findViewById<LinearLayout>(R.id.ll_practice).setOnClickListener {
            intentTo(ChapterPracticeActivity::class.java)
            SellaTiaCollect.clickEvent(context, CollectClickEvent.PRACTICE)
        }

        // Like the note, wrong-book, collect and record entries, this only navigates when
        // checkLogin returns true.
        getView()!!.findViewById<LinearLayout>(R.id.ll_auto_paper).setOnClickListener {
            if (checkLogin()) {
                intentTo(AutoPaperActivity::class.java)
            }
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_exam_point).setOnClickListener {
            intentTo(ExamPointListActivity::class.java)
            SellaTiaCollect.clickEvent(context, CollectClickEvent.EXAM_POINT)
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_mock).setOnClickListener {
            MockActivity.newIntent(requireContext(), MockListFragment.TYPE_MOCK)
            SellaTiaCollect.clickEvent(context, CollectClickEvent.MOCK)
        }

        // Opens the same MockActivity as the mock entry with TYPE_REAL instead of TYPE_MOCK, and
        // reports the same CollectClickEvent.MOCK.
        getView()!!.findViewById<LinearLayout>(R.id.ll_real_exam).setOnClickListener {
            MockActivity.newIntent(requireContext(), MockListFragment.TYPE_REAL)
            SellaTiaCollect.clickEvent(context, CollectClickEvent.MOCK)
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_subject).setOnClickListener {
            // The 1 passed here is a mode value that this class does not read back.
            SubjectiveSelectionActivity.newIntent(requireContext(), 1)
            SellaTiaCollect.clickEvent(context, CollectClickEvent.SUBJECT_TOPIC)
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_quick_subject).setOnClickListener {
            intentTo(QuickSubjectiveSelectionActivity::class.java)
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_quick_note).setOnClickListener {
            if (checkLogin()) {
                intentTo(QuickNoteActivity::class.java)
            }
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            // Uses the subject from appModel rather than this fragment's subject field.
            TopicSearchActivity.newIntent(requireContext(), appModel.selectSubject)
        }
        initTopTab()
        initTest()
        refresh()
    }

    private fun initTest() {
        // Server environment switcher; the listener is not attached to any view
        val initTestListener: View.OnLongClickListener = object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val items = arrayOf("测试环境", "预发布环境", "正式环境")
                val builder = AlertDialog.Builder(context!!)
                // The chosen row index (0, 1 or 2) is passed unchanged to setNetUrlType.
                builder.setItems(items) { dialog, which ->
                    when (which) {
                        0 -> {
                            appModel.setNetUrlType(0)
                        }
                        1 -> {
                            appModel.setNetUrlType(1)
                        }
                        2 -> {
                            appModel.setNetUrlType(2)
                        }
                    }
                    // Recreating the activity rebuilds its screens so the newly selected setting
                    // takes effect.
                    if (activity != null) {
                        activity!!.recreate()
                    }
                }
                val dialog = builder.create()
                dialog.show()
                return true
            }
        }
    }

    /**
     * Each top entry records its click event before the login check, so the event is reported even
     * when checkLogin fails and no screen opens.
     */
    private fun initTopTab() {
        getView()!!.findViewById<LinearLayout>(R.id.ll_wrong_book).setOnClickListener {
            SellaTiaCollect.clickEvent(context, CollectClickEvent.WRONG_BOOK)
            if (checkLogin()) {
                intentTo(WrongBookActivity::class.java)
            }
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_collect).setOnClickListener {
            SellaTiaCollect.clickEvent(context, CollectClickEvent.COLLECT)
            if (checkLogin()) {
                intentTo(CollectActivity::class.java)
            }
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_note).setOnClickListener {
            SellaTiaCollect.clickEvent(context, CollectClickEvent.NOTE)
            if (checkLogin()) {
                intentTo(NoteActivity::class.java)
            }
        }

        getView()!!.findViewById<LinearLayout>(R.id.ll_recode).setOnClickListener {
            SellaTiaCollect.clickEvent(context, CollectClickEvent.RECORD)
            if (checkLogin()) {
                intentTo(RecordActivity::class.java)
            }
        }
    }

    /**
     * Hides the banner container when there is nothing to show; otherwise fills the banner with
     * one page per mock and starts auto-play.
     */
    private fun setMockBannerData(mockList: List<HomePageBean.Mock>) {
        // The safe call covers a null list as well: null gives null != false, which is true, and
        // an empty list gives true, so both hide the banner; only a non-empty list gives false and
        // reaches the else branch.
        if (mockList?.isEmpty() != false) {
            getView()!!.findViewById<CornersFrameLayout>(R.id.cl_mock_banner).visibility =
                View.GONE
        } else {
            getView()!!.findViewById<CornersFrameLayout>(R.id.cl_mock_banner).visibility =
                View.VISIBLE
            getView()!!.findViewById<Banner>(R.id.banner_mock).setAutoPlay(true).setPages(mockList,
                object : BannerViewHolder<Any?> {
                    // Each page inflates its own layout_home_mock view and loads the typeface from
                    // the activity's assets on every call.
                    override fun createView(context: Context?, position: Int, data: Any?): View {
                        val view = View.inflate(this@TopicTabFragment.context,
                                R.layout.layout_home_mock, null
                            )
                        val mockName = view.findViewById<TextView>(R.id.mock_name)
                        val date = view.findViewById<TextView>(R.id.date)
                        mockName.typeface = Typeface.createFromAsset(activity?.assets,"mytexttype.ttf")
                        // Pages are typed as Any?, so the data is checked before use; a page that
                        // holds something else keeps its inflated defaults.
                        if (data is HomePageBean.Mock) {
                            mockName.text = data.content
                            val beginTime = DateUtil.mill2DateDay(data.examBeginDay)
                            val endTime = DateUtil.mill2DateDay(data.examEndDay)
                            // Both ends pass through DateUtil.mill2DateDay and are joined as
                            // "begin - end".
                            date.text = "$beginTime - $endTime"
                        }
                        return view
                    }
                }).setDelayTime(3000).setOnBannerClickListener { list: MutableList<Any?>, position: Int ->
                val data = list[position]
                if (data is HomePageBean.Mock) {
                    if (checkLogin()) {
                        MockRaceActivity.newIntent(context, (data as HomePageBean.Mock).mockId)
                    }
                }
            }.start()
        }
    }

    companion object {
        /**
         * The keys "subject" and "examType" must match the ones onAttach reads; both beans go in
         * as Serializable.
         */
        fun newInstance(examType: ExamTypeBean, subjectType: ExamTypeBean.Subject): TopicTabFragment {
            val fragment = TopicTabFragment()
            val bundle = Bundle().apply {
                putSerializable("subject", subjectType)
                putSerializable("examType", examType)
            }
            fragment.setArguments(bundle)
            return fragment
        }
    }

    /**
     * Handles four sections in turn; each one chooses between a progress view and a fallback,
     * based on its own counts.
     */
    private fun setTopicNumberData(topicNumberBean: HomePageTopicNumberBean) {
        // The practice section changes nothing when otopic is null, so its views keep their
        // previous state.
        if (topicNumberBean?.otopic != null) {
            // The progress view needs both completedNum and scoreRate. If either is missing, only
            // totalNum is shown, even if some questions are already done.
            if (topicNumberBean.otopic?.completedNum != null && topicNumberBean.otopic?.scoreRate != null) {
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_practice).visibility = View.VISIBLE
                getView()!!.findViewById<LinearLayout>(R.id.ll_practice_total_number).visibility = View.GONE
                // Each section passes its own code (3, 4, 2, 1) along with its counts to the
                // shared progress widget.
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_practice).setTopicNumberData(topicNumberBean.otopic, 3)
            } else {
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_practice).visibility = View.GONE
                getView()!!.findViewById<LinearLayout>(R.id.ll_practice_total_number).visibility = View.VISIBLE
                getView()!!.findViewById<TextView>(R.id.tv_practice_total_number).text =
                    "" + topicNumberBean.otopic?.totalNum
            }
        }

        if (topicNumberBean?.quickOtopic != null) {
            getView()!!.findViewById<LinearLayout>(R.id.ll_quick_note).visibility = View.VISIBLE
            // Here the test is completedNum > 0, not scoreRate, so a section with zero completed
            // questions shows its total instead of a progress bar.
            if (topicNumberBean.quickOtopic?.completedNum != null && topicNumberBean.quickOtopic?.completedNum!! > 0) {
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_topic).visibility = View.VISIBLE
                getView()!!.findViewById<LinearLayout>(R.id.ll_quick_note_total_number).visibility = View.GONE
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_topic).setTopicNumberData(topicNumberBean.quickOtopic, 4)
            } else {
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_topic).visibility = View.GONE
                getView()!!.findViewById<LinearLayout>(R.id.ll_quick_note_total_number).visibility = View.VISIBLE
                getView()!!.findViewById<TextView>(R.id.tv_quick_note_total_number).text =
                    "" + topicNumberBean.quickOtopic?.totalNum
            }
        }else{
            // INVISIBLE, not GONE, so the hidden entry still takes up its place in the layout.
            getView()!!.findViewById<LinearLayout>(R.id.ll_quick_note).visibility = View.INVISIBLE
        }

        if (topicNumberBean?.simpleStopic != null) {
            getView()!!.findViewById<LinearLayout>(R.id.ll_quick_subject).visibility = View.VISIBLE
            // Unlike the quick-note section, this one has no total-number fallback; with no
            // completed questions the progress view is just hidden.
            if (topicNumberBean.simpleStopic?.completedNum != null && topicNumberBean.simpleStopic?.completedNum!!  > 0) {
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_subject).visibility = View.VISIBLE
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_subject).setTopicNumberData(topicNumberBean.simpleStopic, 2)
            } else {
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_subject).visibility = View.GONE
            }
        }else{
            getView()!!.findViewById<LinearLayout>(R.id.ll_quick_subject).visibility = View.INVISIBLE
        }

        // With no else branch, a missing stopic leaves ll_subject in whatever visibility it
        // already had.
        if (topicNumberBean?.stopic != null) {
            getView()!!.findViewById<LinearLayout>(R.id.ll_subject).visibility = View.VISIBLE
            if (topicNumberBean.stopic?.completedNum != null && topicNumberBean.stopic?.completedNum!!  > 0) {
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_subject).visibility = View.VISIBLE
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_subject).setTopicNumberData(topicNumberBean.stopic, 1)
            } else {
                getView()!!.findViewById<TopicHomeTotalProgressView>(R.id.progress_subject).visibility = View.GONE
            }
        }
    }

    /**
     * Can run again after the first call from initView; every call issues both requests again.
     */
    fun refresh() {
        // Both values come from onAttach, which runs before the view is created, so they are set
        // by the time initView calls this.
        if (examType == null || subject == null) return
        // The home-page result returns through the HomeView callback setData, not through this
        // method.
        if (presenter != null) presenter!!.getHomePageData(examType!!.dictCode, subject!!.dictCode)

        // The third argument is passed as an empty string; the two requests are not ordered, so
        // banner and counts may fill in either order.
        DataManager.getInstance().listTopicNumInfo(examType!!.dictCode, subject!!.dictCode, "")
            .subscribe(object : DataHelper.OnResultListener<HomePageTopicNumberBean> {
                override fun onSuccess(t: BaseResponse<HomePageTopicNumberBean>) {
                    // The response can arrive after the view has been destroyed, and
                    // setTopicNumberData uses getView()!!, so it is skipped in that case.
                    if (getView() == null) return
                    setTopicNumberData(t.data)
                }

                // Failures are ignored, so the count views keep their layout defaults or their
                // last values.
                override fun onFail(code: Int?, errorMsg: String?) {
                }
            })
    }

    /**
     * Left empty because loading is started from initView through refresh.
     */
    override fun loadData() {

    }

    override fun layoutId(): Int {
        return R.layout.fragment_home
    }

    override fun createPresenter(): HomePresenter {
        return HomePresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The casts are non-nullable, so the fragment must be built through newInstance; missing
        // arguments make the cast throw here.
        subject = arguments?.getSerializable("subject") as ExamTypeBean.Subject
        examType = arguments?.getSerializable("examType") as ExamTypeBean
    }

    /**
     * HomeView callback for the presenter's home-page request.
     */
    override fun setData(homePageBean: HomePageBean) {
        // Any exception while building the banner is printed and swallowed, so a bad mock entry
        // does not crash the tab.
        try {
            setMockBannerData(homePageBean.mockGameListDTOS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showBaseTopicNoticeInfoDialog() {

        // trimIndent strips the common indentation of the rule text before it goes into the
        // dialog.
        val content = """1、总进度：做的题目数/总题目数（一题做多次仅计算一次）
2、总得分率：客观题的得分率
3、今日做题：今日做题数，若一题做多次则计算多次(速记本记忆卡中的刷题不会计入今日做题数)
        """.trimIndent()

        // Shown through childFragmentManager, so the dialog is tied to this fragment rather than
        // to the activity.
        CommonBottomCancelAlertDialog(content,"规则说明").show(childFragmentManager, "showBaseTopicNoticeInfoDialog")

    }
}
