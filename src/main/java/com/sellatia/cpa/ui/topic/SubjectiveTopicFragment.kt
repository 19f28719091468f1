/*
 * Shows one subjective exam topic: a badge chosen by paper type, position and number labels, an
 * optional list of source materials, and a pager with one SubjectiveQuestionFragment per
 * sub-question above a single shared text input. newInstance stores the topic as a Serializable
 * argument, onCreate reads it back, and initView then builds the header, the pager (initTable),
 * the input wiring (initEditLayout) and the material list. Typing writes the answer into the
 * sub-question on the current page and hands it to addAnswer and saveQuestion. Changing page
 * reloads the input from the new sub-question, or hides it for table questions. currentIndex
 * remembers the page being left so its child can be told it was unselected.
 */
package com.sellatia.cpa.ui.topic

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.widget.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_COLLAPSED
import com.sellatia.cpa.widget.ShowTopicView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.fragment_subjective_topic.*

class SubjectiveTopicFragment: TopicFragment() {

    var adapter: FragmentPagerAdapter? = null

    // Page index last recorded by onPageSelected, starting at 0; it is read to unselect the old
    // page before being overwritten, and initTable syncs the input to it on first build.
    var currentIndex: Int = 0

    var mBottomSheetBehavior: BottomSheetBehavior<View>? = null
    // True while the last layout pass saw the keyboard open, so the bottom sheet is collapsed only
    // on the closed-to-open change and not on every later layout pass.
    var onKeyboardShow: Boolean = false

    override var topic: SubjectiveTopic? = null

    // One PageItem per sub-question in squestions order, so a pager position is also an index into
    // topic.squestions; cleared and refilled by initTable and read by getQuestionFragment.
    private val fragmentList: MutableList<FragmentPagerAdapter.PageItem> = mutableListOf()

    // Null once the pager view is gone or when topic or its squestions are null; a null
    // currentItem falls back to page 0.
    val currentQuestion: SubjectiveTopic.Squestions?
        get() {
            LogSaveManager.getInstance()
                .record(
                    Log.INFO,
                    "/SubjectiveTopicFragment",
                    "method:getCurrentQuestion"
                )
            MonitorTime.start()
            if (view_page == null) {
                return null
            }
            return topic?.squestions?.get(view_page?.currentItem ?: 0)
        }

    private fun initEditLayout() {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:initEditLayout")
        MonitorTime.start()
        // The page is looked up when the text changes, so the answer lands in whichever
        // sub-question is shown; table sub-questions are skipped because refreshEditLayout hides
        // the input for them.
        et_input.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                topic?.let {
                    if(!it.squestions[view_page.currentItem].isTableTopic()){
                        it.squestions[view_page.currentItem].answerInput = et_input.text.toString()
                        addAnswer(it.squestions[view_page.currentItem])

                        saveQuestion(it.squestions[view_page.currentItem])
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Keyboard detection runs on every layout pass: root 2000 px high with a visible frame
        // ending at 1200 gives a difference of 800, above 200, so the keyboard counts as open.
        et_input.viewTreeObserver
                .addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Layout callbacks can arrive after the view binding is torn down, so
                        // nothing runs without et_input.
                        if (et_input != null) {
                            val r = Rect()
                            et_input.getWindowVisibleDisplayFrame(r)
                            val screenHeight = et_input.rootView.height
                            val heightDifference = screenHeight - r.bottom
                            if (heightDifference > 200) { //判断键盘是否打开了
                                // Called on every pass while the keyboard is open, not only on the
                                // first one.
                                hideCalculator()
                                if (!onKeyboardShow) {
                                    mBottomSheetBehavior?.setState(STATE_COLLAPSED) //打开键盘的情况下 收起底部面板
                                }
                                onKeyboardShow = true
                            } else { //判断键盘是否关闭
                                onKeyboardShow = false
                            }
                        }
                    }
                })
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:initEditLayout")
    }

    private fun initRVStopicMaterials() {
        LogSaveManager.getInstance()
            .record(
                Log.INFO,
                "/SubjectiveTopicFragment",
                "method:initRVStopicMaterials"
            )
        MonitorTime.start()
        // Fed directly with the topic's material list; initView calls this only when that list is
        // non-empty.
        val adapter: MultiItemTypeAdapter<STopicAnalysis.StopicMaterials> = MultiItemTypeAdapter(
            context,
            topic?.stopicMaterials
        )
        adapter.addItemViewDelegate(1, object :
            ItemViewDelegate<STopicAnalysis.StopicMaterials> {
            // All materials share this one item layout.
            override fun isForViewType(item: STopicAnalysis.StopicMaterials, position: Int): Boolean {
                return true
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_subject_material
            }

            override fun convert(
                holder: ViewHolder,
                data: STopicAnalysis.StopicMaterials,
                position: Int
            ) {
                val tv_title: TextView = holder.getView(com.sellatia.baidunetdisk.R.id.tv_title)
                val stv_content: ShowTopicView = holder.getView(R.id.stv_content)

                // Labels count from 1, so the item at position 0 gets number2CN(1) after the
                // prefix.
                tv_title.text = "资料" + StringUtils.number2CN(position + 1)
                stv_content.setTopicContent(data.materialTitle)
            }
        })
        rv_stopicMaterials.adapter = adapter
        rv_stopicMaterials.layoutManager = LinearLayoutManager(context)
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:initRVStopicMaterials")
    }

    private fun initTable() {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:initTable")
        MonitorTime.start()

        // Cleared first so a repeated build does not append a second set of pages.
        fragmentList.clear()
        // Requires topic to have been set by onCreate; the page title numbers from 1 like the
        // material labels.
        for ((index, value) in topic!!.squestions.withIndex()) {
            fragmentList.add(
                FragmentPagerAdapter.PageItem(
                    "问题" + StringUtils.number2CN(
                        index + 1
                    ), SubjectiveQuestionFragment.newInstance(topic!!, topic!!.squestions[index])
                )
            )
        }
        adapter = FragmentPagerAdapter(childFragmentManager, fragmentList)
        view_page.adapter = adapter
        tab_layout.setViewPager(view_page)
        view_page.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // The input is refreshed for the new page, then the old page, still held in
            // currentIndex, is unselected; only after that is currentIndex moved, otherwise the
            // new page would get onUnSelect.
            override fun onPageSelected(position: Int) {
                refreshEditLayout(position)
                //UnSelect
                getQuestionFragment(currentIndex)?.onUnSelect()
                currentIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        adapter?.notifyDataSetChanged()
        // No page-change event has fired yet, so the input is synced to the starting page here.
        refreshEditLayout(currentIndex)
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:initTable")
    }

    // Shows the saved answer for the sub-question at position, or clears and hides the input for a
    // table sub-question; any exception, such as a position outside squestions, is printed and the
    // input is left as it was.
    private fun refreshEditLayout(position: Int) {
        LogSaveManager.getInstance()
                .record(Log.INFO, "/SubjectiveTopicFragment", "method:refreshEditLayout")
        MonitorTime.start()
        if (topic != null) {
            try {
                if (topic!!.squestions[position].isTableTopic()) {
                    et_input.setLetTaxText("")
                    et_input.setVisibility(View.GONE)
                } else {
                    et_input.setLetTaxText(topic!!.squestions[position].answerInput)
                    et_input.setVisibility(View.VISIBLE)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:refreshEditLayout")
    }

    // Puts answerInput into the input and moves the cursor to its end; any exception from
    // setSelection is ignored.
    private fun setInputText(answerInput: String) {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:setInputText")
        MonitorTime.start()
        if (et_input != null) {
            et_input.setText(answerInput)
        }
        try {
            et_input.setSelection(answerInput.length)
        } catch (e: java.lang.Exception) {

        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:setInputText")
    }

    // Returns null instead of throwing when index is outside fragmentList or the page is not a
    // SubjectiveQuestionFragment, so callers use ?. on the result.
    fun getQuestionFragment(index:Int):SubjectiveQuestionFragment?{
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:getQuestionFragment")
        MonitorTime.start()
        val topicFragment: SubjectiveQuestionFragment
        try {
            topicFragment = fragmentList[index].fragment as SubjectiveQuestionFragment
            return topicFragment
        } catch (e: Exception) {
        }
        return null
    }

    // The bottom sheet behaviour is taken before initEditLayout, whose keyboard listener collapses
    // it, and initTable sets the pager adapter that the text watcher reads currentItem from.
    override fun initView() {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:initView")
        MonitorTime.start()

        val paperType = topic?.paperType
        // Types 1 and 2 get an orange badge with the year, type 4 a blue badge with fixed text,
        // and any other type, including null, hides it.
        if (paperType == 1 || paperType == 2) { //真题
            tv_true_title.visibility = View.VISIBLE
            tv_true_title.text = topic?.year.toString() + "年" + getString(R.string.str_true_title)
            tv_true_title.setBackgroundResource(R.drawable.shape_light_orange_bg_2dp)
            tv_true_title.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))
        } else if (paperType == 4) { //教材例题
            tv_true_title.visibility = View.VISIBLE
            tv_true_title.text = "教材例题"
            tv_true_title.setBackgroundResource(R.drawable.shape_light_blue_bg_2dp)
            tv_true_title.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_blue))
        } else {
            tv_true_title.visibility = View.GONE
        }
        tv_topic_type.text = topic?.typeContent
        // topic.index counts from 0 and is shown from 1: index 4 of count 20 reads "5/20".
        tv_topic_number.text = (topic!!.index + 1).toString() + "/" + topic!!.count
        tv_number.text = "题号" + topic?.topicNumber
        // Tap and long press both copy the topic number; the long press returns true so it does
        // not also count as a click.
        tv_number.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                copyText("" + topic?.topicNumber)
            }
        })
        tv_number.setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                copyText("" + topic?.topicNumber)
                return true
            }
        })

        // Limits the shared answer input to 3000 characters through the widget's own setter.
        et_input.setMaxLength(3000)
        mBottomSheetBehavior = BottomSheetBehavior.from<View>(bottom_sheet)
        initTable()
        initEditLayout()

        //主观题主标题
        stv_topic_title.setTopicContent(topic!!.title)
        // The material list is built only when the topic has materials.
        if(!topic?.stopicMaterials.isNullOrEmpty()){
            initRVStopicMaterials()
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:initView")
    }

    // Only logs; the topic already arrives through the fragment arguments.
    override fun loadData() {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:loadData")
        MonitorTime.start()

        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:loadData")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:onCreate")
        MonitorTime.start()
        super.onCreate(savedInstanceState)
        // The cast to a non-null SubjectiveTopic throws if the "topic" argument is missing, so
        // instances are expected to come from newInstance.
        topic = arguments?.getSerializable("topic") as SubjectiveTopic

        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:onCreate")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:layoutId")
        MonitorTime.start()


        return R.layout.fragment_subjective_topic
    }

    companion object {
        /**
         * Stores the topic under the same "topic" key that onCreate reads.
         */
        fun newInstance(topic: SubjectiveTopic): SubjectiveTopicFragment {
            val args = Bundle()
            args.putSerializable("topic", topic)
            val fragment = SubjectiveTopicFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Re-syncs the input to the current page and forwards the selection to that page's child; it
    // does nothing before the view exists.
    override fun onSelect() {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:onSelect")
        MonitorTime.start()
        if (view_page != null) {
            refreshEditLayout(view_page.currentItem)
            getQuestionFragment(view_page.currentItem)?.onSelect()
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:onSelect")
    }

    override fun onUnSelect() {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:onUnSelect")
        MonitorTime.start()
        if (view_page != null) {
            val topicFragment: SubjectiveQuestionFragment? = getQuestionFragment(view_page.currentItem)
            // The child is told only when it is attached, because the pager may not have added
            // that page's fragment yet.
            if (topicFragment != null && topicFragment.isAdded()) {
                topicFragment.onUnSelect()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:onUnSelect")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance()
            .record(Log.INFO, "/SubjectiveTopicFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveTopicFragment", "method:onDestroyView")
    }
}
