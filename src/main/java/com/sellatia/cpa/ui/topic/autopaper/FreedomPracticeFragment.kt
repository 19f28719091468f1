/*
 * Builds a free-practice setup screen: three single-choice grids and a count picker collect the
 * filters, and a start button requests a matching topic set and opens AutoPaperTopicActivity with
 * it. The chosen grid indices live in select1, select2 and select3, and the count lives in
 * selectTopicNumber. Adapters, label clicks and the seek bar write these values, and newTopic
 * reads them when the request is made. Separately, loadData reads the exam stored under the
 * freedom-practice id and, if its JSON parses, shows a continue button whose click sends the saved
 * topic ids through continueTopic.
 */
package com.sellatia.cpa.ui.topic.autopaper

import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.db.IDUtil
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.autopaper.AutoPaperTopicBean
import com.sellatia.cpa.mvp.bean.request.CommitCourseBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonAlertDialog
import com.zhy.adapter.recyclerview.base.ViewHolder

class FreedomPracticeFragment : BaseFragment() {
    var adapter1: EmptyAdapter<String>? = null
    var adapter2: EmptyAdapter<String>? = null
    var adapter3: EmptyAdapter<String>? = null

    var listData1: MutableList<String>? = null
    var listData2: MutableList<String>? = null
    var listData3: MutableList<String>? = null

    /**
     * Selected index in each grid, starting at 0, the first option; newTopic sends these indices,
     * not the label text, to freePracticeListTopic.
     */
    var select1: Int = 0
    var select2: Int = 0
    var select3: Int = 0

    /**
     * Requested topic count, one of 5, 10, 20 or 50 as set by selectTopicNumber; the default 10
     * matches position 1, which initTopicSeekBar selects last.
     */
    var selectTopicNumber = 10

    override fun layoutId(): Int {
        return R.layout.fragment_freedom_practice
    }

    /**
     * Every init step calls requireView, so this must run once the fragment view exists; grids and
     * count are ready before the start button can be clicked.
     */
    override fun initView() {
        initRvView1()
        initRvView2()
        initRvView3()
        initTopicSeekBar()
        requireView().findViewById<TextView>(R.id.tv_start_topic).setOnClickListener { newTopic() }
    }

    override fun loadData() {
        // The database read runs inside execute and only the view changes are posted with
        // runOnUiThread; the view?. lookups skip the update if the view is already gone.
        execute {
            val db = DBHelper.getExamDB(requireContext(), IDUtil.getFreedomPracticeExamID())
            runOnUiThread {
                // A stored JSON that parses to null or throws ends in the else or catch branch,
                // both of which hide the continue button.
                try {
                    val commitCourseBean = JSON.parseObject(db.jsonStr, CommitCourseBean::class.java)
                    if (commitCourseBean != null) {
                        view?.findViewById<TextView>(R.id.tv_continue)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.tv_continue)?.setOnClickListener {
                            continueTopic(commitCourseBean)
                        }
                    } else {
                        view?.findViewById<TextView>(R.id.tv_continue)?.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    view?.findViewById<TextView>(R.id.tv_continue)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Joins the saved bean's otopicList and stopicList into comma-separated id strings and asks
     * for the practice to continue; on success it opens AutoPaperTopicActivity with the returned
     * topics.
     */
    fun continueTopic(mCommitCourseBean: CommitCourseBean) {
        // Ids are joined with a leading comma that is stripped before the request
        var otopicString = ","
        // Example: ids 3 and 7 build ",3,7", which is sent as "3,7"; a null or empty list keeps
        // the single ",", which substring(1) turns into an empty string.
        if (!mCommitCourseBean.otopicList.isNullOrEmpty()) {
            otopicString = ""
            mCommitCourseBean.otopicList.forEach {
                otopicString += ",${it.topicId}"
            }
        }
        // Same joining rule, using each entry's stopicId rather than topicId.
        var stopicString = ","
        if (!mCommitCourseBean.stopicList.isNullOrEmpty()) {
            stopicString = ""
            mCommitCourseBean.stopicList.forEach {
                stopicString += ",${it.stopicId}"
            }
        }
        // The loading dialog is dismissed in both callbacks, so either outcome closes it.
        showLoadingDialog()
        DataManager.getInstance()
            .continuePractice(otopicString.substring(1), stopicString.substring(1))
            .subscribe(object : DataHelper.OnResultListener<ExamPointTopicBean> {
                override fun onSuccess(response: BaseResponse<ExamPointTopicBean>) {
                    dismissLoadingDialog()
                    // The response is copied into a fresh AutoPaperTopicBean with subType set to
                    // 1, whereas newTopic passes response.data on as returned.
                    val autoPaperTopicBean = AutoPaperTopicBean()
                    autoPaperTopicBean.subType = 1
                    autoPaperTopicBean.otopics= response.data.otopics
                    autoPaperTopicBean.stopics = response.data.stopics
                    AutoPaperTopicActivity.newIntent(requireContext(), autoPaperTopicBean)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

            })
    }

    /**
     * Fills the first grid with four fixed labels and binds them with the select-one pattern that
     * all three grids share.
     */
    private fun initRvView1() {
        listData1 = ArrayList()
        listData1?.add("随机")
        listData1?.add("未做")
        listData1?.add("错题")
        listData1?.add("收藏")

        adapter1 = object : EmptyAdapter<String>(context, R.layout.item_freedom_practice_select_type, listData1) {
            // convert runs for each bound row: the row at select1 gets the yellow background and
            // every other row gray, so only one row looks selected.
            override fun convert(holder: ViewHolder, data: String, position: Int) {
                val tvType = holder.getView<TextView>(R.id.tv_type_content)
                tvType.text = data
                if (select1 == position) {
                    tvType.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
                } else {
                    tvType.setBackgroundResource(R.drawable.shape_gray_bg_3dp)
                }

                // Clicking stores this row's position and rebinds the whole list with
                // notifyDataSetChanged, which is what clears the old highlight; updating only this
                // row would leave two rows yellow.
                holder.itemView.setOnClickListener {
                    select1 = position
                    adapter1?.notifyDataSetChanged()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_type_1).adapter = adapter1

        // Four columns put the four labels in a single row.
        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_type_1).layoutManager = layoutManager

    }

    /**
     * Second grid with three labels and the same selection logic, stored in select2; in the
     * four-column grid one cell stays empty.
     */
    private fun initRvView2() {
        listData2 = ArrayList()
        listData2?.add("全部")
        listData2?.add("单选题")
        listData2?.add("多选题")

        adapter2 = object : EmptyAdapter<String>(context, R.layout.item_freedom_practice_select_type, listData2) {
            override fun convert(holder: ViewHolder, data: String, position: Int) {
                val tvType = holder.getView<TextView>(R.id.tv_type_content)
                tvType.text = data
                if (select2 == position) {
                    tvType.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
                } else {
                    tvType.setBackgroundResource(R.drawable.shape_gray_bg_3dp)
                }

                holder.itemView.setOnClickListener {
                    select2 = position
                    adapter2?.notifyDataSetChanged()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_type_2).adapter = adapter2

        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_type_2).layoutManager = layoutManager

    }

    /**
     * Third grid with four labels, its selection stored in select3.
     */
    private fun initRvView3() {
        listData3 = ArrayList()
        listData3?.add("随机")
        listData3?.add("简单")
        listData3?.add("中等")
        listData3?.add("难")

        adapter3 = object : EmptyAdapter<String>(context, R.layout.item_freedom_practice_select_type, listData3) {
            override fun convert(holder: ViewHolder, data: String, position: Int) {
                val tvType = holder.getView<TextView>(R.id.tv_type_content)
                tvType.text = data
                if (select3 == position) {
                    tvType.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
                } else {
                    tvType.setBackgroundResource(R.drawable.shape_gray_bg_3dp)
                }

                holder.itemView.setOnClickListener {
                    select3 = position
                    adapter3?.notifyDataSetChanged()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_type_3).adapter = adapter3

        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_type_3).layoutManager = layoutManager
    }

    /**
     * The four count labels map to positions 0 to 3 and the seek bar reports the same positions,
     * so both inputs go through selectTopicNumber.
     */
    private fun initTopicSeekBar() {
        requireView().findViewById<TextView>(R.id.tv_topic_number_5).setOnClickListener {
            selectTopicNumber(0)
        }
        requireView().findViewById<TextView>(R.id.tv_topic_number_10).setOnClickListener {
            selectTopicNumber(1)
        }
        requireView().findViewById<TextView>(R.id.tv_topic_number_20).setOnClickListener {
            selectTopicNumber(2)
        }
        requireView().findViewById<TextView>(R.id.tv_topic_number_50).setOnClickListener {
            selectTopicNumber(3)
        }

        requireView().findViewById<SeekBar>(R.id.seekBar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // This also fires for progress set in code, including from selectTopicNumber
                // itself; the equality check there keeps that from looping.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    selectTopicNumber(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }
            })

        // Applies the default of 10 and paints the labels, after the listener is attached.
        selectTopicNumber(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Snapshots the three indices and the count and requests a topic set; the result is sized and
     * then either refused, offered after a warning, or opened directly.
     */
    private fun newTopic() {
        val type1 = select1
        val type2 = select2
        val type3 = select3

        showLoadingDialog()
        DataManager.getInstance().freePracticeListTopic(type1, type2, type3, selectTopicNumber)
            .subscribe(object : DataHelper.OnResultListener<AutoPaperTopicBean> {
                override fun onSuccess(response: BaseResponse<AutoPaperTopicBean>) {
                    val stopics = response.data.stopics
                    val otopics = response.data.otopics

                    // Total topics returned across both lists, where a null or empty list adds 0.
                    var size = 0
                    if (stopics != null && stopics.isNotEmpty()) {
                        size = stopics.size
                    }
                    if (otopics != null && otopics.isNotEmpty()) {
                        size += otopics.size
                    }
                    // Closed before any dialog or navigation, so it is gone before a dialog
                    // appears or the activity is launched.
                    dismissLoadingDialog()
                    // Example: asking for 20 and getting 12 takes the middle branch; getting 20 or
                    // more opens the paper at once; getting none shows a dialog with no follow-up
                    // action.
                    if (size == 0) {
                        val dialog = CommonAlertDialog.getBuilder().setInfo("关小羽没有为你找到此类型题目，请重新选题")
                            .setButtonText("我知道了").build()
                        dialog.show(childFragmentManager, "CommonAlertDialogNoTopic")
                    } else if (size < selectTopicNumber) {
                        val dialog =
                            CommonAlertDialog.getBuilder().setInfo("关小羽只为你找到${size}题").setButtonText("做题")
                                .setButtonOnClick(object : CommonAlertDialog.OnClickListener {
                                    override fun onClick(dialog: CommonAlertDialog?) {
                                        dialog?.dismiss()
                                        // The stored exam for this data is deleted before the
                                        // activity opens; requireContext and requireActivity need
                                        // the fragment still attached when the button is pressed.
                                        execute {
                                            DBHelper.deleteExam(requireContext(), response.data)
                                            AutoPaperTopicActivity.newIntent(requireActivity(), response.data)
                                        }
                                    }
                                }).build()
                        dialog.show(childFragmentManager, "CommonAlertDialogNoTopic")
                    } else {
                        // Same delete-then-open order, but it uses the application context and
                        // activity?.let, so nothing opens if the fragment has lost its activity.
                        execute {
                            DBHelper.deleteExam(MyApplication.getContext(), response.data)
                            activity?.let {
                                AutoPaperTopicActivity.newIntent(it, response.data)
                            }
                        }
                    }
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

            })
    }

    /**
     * Moves the seek bar only when its progress differs, because setting progress calls back into
     * this method through onProgressChanged; the second call finds the values equal and stops.
     * Example: clicking the 20 label calls this with 2, progress is set, and the callback
     * re-enters with 2 and only recolors.
     */
    private fun selectTopicNumber(position: Int) {
        requireView().findViewById<SeekBar>(R.id.seekBar).apply {
            if (this.progress != position) {
                this.progress = position
            }
        }
        // All labels are reset to gray first, then only the chosen one is turned black below.
        requireView().findViewById<TextView>(R.id.tv_topic_number_5)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        requireView().findViewById<TextView>(R.id.tv_topic_number_10)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        requireView().findViewById<TextView>(R.id.tv_topic_number_20)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        requireView().findViewById<TextView>(R.id.tv_topic_number_50)
            .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        // A position outside 0 to 3 matches no branch, leaving every label gray and
        // selectTopicNumber unchanged.
        when (position) {
            0 -> {
                selectTopicNumber = 5
                requireView().findViewById<TextView>(R.id.tv_topic_number_5)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            }
            1 -> {
                selectTopicNumber = 10
                requireView().findViewById<TextView>(R.id.tv_topic_number_10)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            }
            2 -> {
                selectTopicNumber = 20
                requireView().findViewById<TextView>(R.id.tv_topic_number_20)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            }
            3 -> {
                selectTopicNumber = 50
                requireView().findViewById<TextView>(R.id.tv_topic_number_50)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            }
        }
    }
}
