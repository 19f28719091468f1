/*
 * Shows the analysis of one subjective topic: its header labels, a list of source materials, and
 * one pager tab per question, each hosting a SubjectiveQuestionAnalysisFragment. initView sets up
 * the pager first. It then takes the topic from the arguments, or from the host AnalysisActivity's
 * cached list when available, and renders it through setTopicData. If the topic lacks questions or
 * a title, getTopicDetail fetches the full record, writes it back into the activity's list and
 * renders again. Selection changes from the pager are forwarded to child fragments as onSelect and
 * onUnSelect.
 */
package com.sellatia.cpa.ui.analysis

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.widget.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlin.properties.Delegates

class SubjectiveAnalysisFragment : TopicAnalysisFragment() {

    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem>? = null
    var adapter: FragmentPagerAdapter? = null
    var currentIndex: Int = 0
    var mBottomSheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Reading this before initView assigns it throws IllegalStateException, so every method below
     * assumes initView has run.
     */
    var topic by Delegates.notNull<STopicAnalysis>()

    /**
     * Callers must pass an index within the list; an empty or null list yields null instead of
     * throwing.
     */
    private fun getFragment(index: Int): Fragment? {
        if (!fragmentList.isNullOrEmpty()) {
            val item = fragmentList!![index]
            return item.fragment
        }
        return null
    }

    private fun getTopicDetail(topic:STopicAnalysis){
        showLog("SubjectiveAnalysisFragment getTopicDetail $topic")
        // The parameter shadows the topic property, so the callback below uses the topic as it was
        // when the request was made.
        DataManager.getInstance().fetchSubjectInfoSingle(topic.stopicId, topic.recordId)
            .subscribe(object : DataHelper.OnResultListener<STopicAnalysis> {
                override fun onSuccess(response: BaseResponse<STopicAnalysis>) {
                    val masterdata=response.data
                    if (topic != null) {
                        activity?.let {
                            if (it is AnalysisActivity){
                                // The fetched record does not carry this topic's position, so
                                // index and count are copied over; the "n/count" header and the
                                // slot in the activity list depend on them.
                                masterdata.index=topic.index
                                masterdata.count=topic.count
                                // Caching the full record in the activity means a recreated
                                // fragment picks it up at initView and skips this fetch.
                                it.mTopicList[topic.index] = masterdata
                            }
                        }
                    }

                    setTopicData(masterdata)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })
    }


    private fun initRVStopicMaterials(){
        val data=topic.stopicMaterials

        val adapter=MultiItemTypeAdapter(context, data)
        adapter.addItemViewDelegate(1,object: ItemViewDelegate<STopicAnalysis.StopicMaterials> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_subject_material
            }

            override fun isForViewType(
                item: STopicAnalysis.StopicMaterials,
                position: Int
            ): Boolean {
                return true
            }

            override fun convert(
                holder: ViewHolder,
                data: STopicAnalysis.StopicMaterials,
                position: Int
            ) {
                val tv_title=holder.getView(com.sellatia.baidunetdisk.R.id.tv_title) as TextView
                val stvContentLayout = holder.getView(R.id.stv_content) as ShowTopicView
                tv_title.text = "资料" + StringUtils.number2CN(position + 1)
                stvContentLayout.setTopicContent(data.materialTitle)
            }

        })
        requireView().findViewById<RecyclerView>(R.id.rv_stopicMaterials).adapter=adapter
        requireView().findViewById<RecyclerView>(R.id.rv_stopicMaterials).layoutManager=LinearLayoutManager(context,RecyclerView.VERTICAL,false)
    }

    /**
     * Must run before the first setTopicData, because setQuestionData appends pages to
     * fragmentList and notifies this adapter.
     */
    private fun initTable() {

        fragmentList = ArrayList()

        adapter = FragmentPagerAdapter(childFragmentManager, fragmentList)

        requireView().findViewById<ViewPager>(R.id.view_page).adapter = adapter

        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(requireView().findViewById<ViewPager>(R.id.view_page))

        requireView().findViewById<ViewPager>(R.id.view_page).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // currentIndex still holds the previous page here, so the old child is told it
                    // lost selection before the new one gains it.
                    val fragment = getFragment(currentIndex)
                    if (fragment is TopicAnalysisFragment) {
                        fragment.onUnSelect()
                    }
                    val selectedFragment = getFragment(position)
                    if (selectedFragment is TopicAnalysisFragment) {
                        selectedFragment.onSelect()
                    }
                    currentIndex = position
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        adapter?.notifyDataSetChanged()
    }

    private fun setQuestionData(questionDTOS: List<STopicAnalysis.STopicQuestionDTOS>?) {
        showLog("SubjectiveAnalysisFragment setQuestionData $questionDTOS")
        if (questionDTOS.isNullOrEmpty()) {
            return
        }
        val requestTopicBean = (activity as? AnalysisActivity)?.mRequestTopicBean
        // Picks the page to open. A question matching the activity's request with topicType 2
        // always takes it, even over an earlier pick. Otherwise the first question with a
        // non-empty note wins. Example: notes only on questions 1 and 2 and no matching request
        // gives 1. A request matching question 2 then gives 2.
        var noteZhanKaiIndex = -1
        for (i in questionDTOS.indices) {
            // Pages are built from the property's question list, indexed in step with the passed
            // list.
            fragmentList?.add(FragmentPagerAdapter.PageItem("问题" + StringUtils.number2CN(i + 1),
                SubjectiveQuestionAnalysisFragment.newInstance(topic, topic.stopicQuestionDTOS[i])))

            //备注自动展开, 问题自动展开
            val topicType=requestTopicBean?.topicType
            if (topicType!=null && topicType==2 && requestTopicBean?.topicId==topic.stopicId && topic.stopicQuestionDTOS[i].squestionId==requestTopicBean?.questionId){
                // The one-second delay lets the pager and sheet finish laying out before the state
                // changes.
                requireView().findViewById<LinearLayout>(R.id.bottom_sheet)?.postDelayed({
                    // expand the bottom sheet
                    mBottomSheetBehavior?.state = STATE_EXPANDED
                },1000)

                noteZhanKaiIndex = i
            } else if (!StringUtils.isEmpty(topic.stopicQuestionDTOS[i].note) && noteZhanKaiIndex == -1) {
                noteZhanKaiIndex = i
            }
        }

        requireView().findViewById<SlidingTabLayout>(R.id.tab_layout).notifyDataSetChanged()
        adapter?.notifyDataSetChanged()
        // -1 means nothing qualified, and the pager stays on its first page.
        if (noteZhanKaiIndex != -1) {
            requireView().findViewById<ViewPager>(R.id.view_page).currentItem = noteZhanKaiIndex
        }
    }

    private fun setTopicData(topic: STopicAnalysis) {
        showLog("SubjectiveAnalysisFragment setTopicData $topic")
        // Returns when the view is gone or not yet inflated. This covers getTopicDetail's callback
        // arriving after the view was destroyed.
        if (view?.findViewById<TextView>(R.id.tv_true_title)==null){
            return
        }
        this.topic = topic
        initRVStopicMaterials()
        // paperType 1 or 2 shows a year-prefixed orange label, 4 shows a fixed blue label, and any
        // other value hides it.
        if (topic!=null && topic.paperType==1 || topic!=null && topic.paperType==2){
            requireView().findViewById<TextView>(R.id.tv_true_title).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_true_title).text = "${topic.year}年${getString(R.string.str_true_title)}"
            requireView().findViewById<TextView>(R.id.tv_true_title).setBackgroundResource(R.drawable.shape_light_orange_bg_2dp)
            requireView().findViewById<TextView>(R.id.tv_true_title).setTextColor(ContextCompat.getColor(requireContext(),R.color.text_orange))

        }else if (topic!=null && topic.paperType==4){
            requireView().findViewById<TextView>(R.id.tv_true_title).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_true_title).text = "教材例题"
            requireView().findViewById<TextView>(R.id.tv_true_title).setBackgroundResource(R.drawable.shape_light_blue_bg_2dp)
            requireView().findViewById<TextView>(R.id.tv_true_title).setTextColor(ContextCompat.getColor(requireContext(),R.color.text_blue))
        }else{
            requireView().findViewById<TextView>(R.id.tv_true_title).visibility=View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_topic_type).text = topic.topicTypeContent
        requireView().findViewById<TextView>(R.id.tv_topic_number).text =
            "${topic.index + 1}/${topic.count}"
        requireView().findViewById<TextView>(R.id.tv_number).text = "题号:${topic.topicNumber}"

        // Tap and long-press both copy the topic number.
        requireView().findViewById<TextView>(R.id.tv_number).setOnClickListener {
            copyText("${topic.topicNumber}")
        }

        requireView().findViewById<TextView>(R.id.tv_number).setOnLongClickListener {
            copyText("${topic.topicNumber}")
            true
        }

        requireView().findViewById<ShowTopicView>(R.id.stv_topic_title).setTopicContent(topic.title)

        // getTopic returns the topic assigned at the start of this method, so this checks the same
        // record.
        if (!StringUtils.isEmpty(getTopic()?.resolve)){
            requireView().findViewById<TextView>(R.id.tv_topic_analysis).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_topic_analysis).setOnClickListener {
                TopicTitleAnalysisActivity.newIntent(requireContext(),getTopic())
            }
        }else{
            requireView().findViewById<TextView>(R.id.tv_topic_analysis).visibility=View.GONE
        }

        // There is no else branch, so when the reason is empty the layout's own visibility for
        // this view stays in effect.
        if (!StringUtils.isEmpty(topic.discardReason)){
            requireView().findViewById<TextView>(R.id.tv_discardReason).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_discardReason).text = topic.discardReason
        }

        // Question tabs are built only once. If the first topic had no questions, the list stays
        // empty, and the fetched detail can fill it later.
        if (fragmentList.isNullOrEmpty()){
            setQuestionData(topic.stopicQuestionDTOS)
        }
    }


    override fun getTopic(): TopicAnalysis {
        return topic
    }

    override fun layoutId(): Int = R.layout.fragment_subjective_topic_analysis
    override fun loadData() {

    }

    override fun initView() {
        // Set by newInstance. A missing argument makes the cast fail here.
        topic = arguments?.getSerializable("topic") as STopicAnalysis

        initTable()
        // Any failure while reading the activity's cached list, such as an out-of-range index or a
        // different subtype, is ignored, and the argument topic is kept.
        try{
            activity?.let {
                if (it is AnalysisActivity){
                    topic=it.mTopicList[topic.index] as STopicAnalysis
                    showLog("SubjectiveAnalysisFragment initView $topic")
                }
            }
        } catch (e:Exception){

        }
        setTopicData(topic)
        mBottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.bottom_sheet));
        //这里说明该题目没有问题详情，需要去获取一下
        if (topic.stopicQuestionDTOS.isNullOrEmpty() || StringUtils.isEmpty(topic.title)){
            getTopicDetail(topic)
        }
        initRVStopicMaterials()
    }

    override fun onSelect() {
    }

    /**
     * Only the visible question page is notified; the others were already unselected when the
     * pager moved off them.
     */
    override fun onUnSelect() {
        val fragment = getFragment(currentIndex)
        if(fragment is TopicAnalysisFragment){
            fragment.onUnSelect()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The topic must be Serializable to travel in the arguments Bundle under the same key that
         * initView reads.
         */
        fun newInstance(topic: STopicAnalysis): SubjectiveAnalysisFragment {
            val args = Bundle()
            args.putSerializable("topic", topic)
            val fragment = SubjectiveAnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
