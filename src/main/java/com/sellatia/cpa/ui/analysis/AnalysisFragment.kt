/*
 * Shows one topic's analysis: exam-point chips, the resolve text, an optional video/audio player,
 * the user's note with inline editing and saving, and child comment and Q&A fragments. newInstance
 * puts the topic into the arguments, and initView reads it back and wires everything up. The
 * exam-point adapter is built on an empty list before setTopicData fills that same list in place.
 * Saving a note first copies the edit box into topic.note, then sends topic.note through
 * DataManager. The host calls onSelect and unSelected as this page gains or loses selection, and
 * unSelected also pauses the video.
 */
package com.sellatia.cpa.ui.analysis

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.ui.analysis.comment.CommentFragment
import com.sellatia.cpa.ui.analysis.qa.AnalysisQAListFragment
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ExamPointDetailDialog
import com.sellatia.cpa.video.VideoFragment
import com.sellatia.cpa.widget.MyEditTextView
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlin.properties.Delegates

class AnalysisFragment : BaseFragment() {

    /**
     * Binds listExamPoint by reference, so refilling that list and notifying the adapter is how
     * new points appear.
     */
    var adapter: EmptyAdapter<TopicAnalysis.ExamPoint>? = null
    /**
     * Created in initView, cleared and refilled by setTopicData, and set to null in onDestroy.
     */
    var listExamPoint: MutableList<TopicAnalysis.ExamPoint>? = null

    var mAnalysisQAListFragment: AnalysisQAListFragment? = null
    var mCommentFragment:CommentFragment? = null
    var videoFragment:VideoFragment? = null

    /**
     * The notNull delegate throws IllegalStateException if this is read before initView or
     * setTopicData assigns it.
     */
    var topic: TopicAnalysis by Delegates.notNull()

    override fun initView() {
        // Requires creation through newInstance, since a missing "topic" argument makes this
        // non-null cast throw.
        topic = arguments?.getSerializable("topic") as TopicAnalysis
        // The list must exist before initExamPointRvView, because the adapter captures this exact
        // instance.
        listExamPoint = arrayListOf()
        initExamPointRvView()

        setTopicData(topic)

        // Runs after setTopicData, so a topic with only an audioUrl gets its video section hidden
        // there and shown again here.
        initVideoFragment(topic.videoUrl,topic.audioUrl)

        requireView().findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener {
            //编辑内容
            showNoteEdit()
        }

        // hideNoteEdit must run before saveNote, because it is what copies the edited text into
        // topic.note, which saveNote sends.
        requireView().findViewById<LinearLayout>(R.id.ll_save).setOnClickListener {
            //保存编辑
            hideNoteEdit()
            saveNote()
        }

        // Limits the note to 2000 characters.
        requireView().findViewById<MyEditTextView>(R.id.et_my_node).maxLength = 2000

        addCommentFragment()
        addQAListFragment()

        requireView().findViewById<TextView>(R.id.tv_go_qun).setOnClickListener {
            // Shows a toast only when goWeiXinAddQun returns false.
            if (!AppUtils.goWeiXinAddQun(requireContext(),topic.subjectType)){
                showToast("启动微信失败，请检查后重试")
            }
        }

        // The group button is shown only while appModel.isShowGoWXAddQun is true.
        if (appModel.isShowGoWXAddQun){
            requireView().findViewById<TextView>(R.id.tv_go_qun).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tv_go_qun).visibility = View.GONE
        }
    }

    /**
     * 添加评论组件
     */
    private fun addCommentFragment() {
        // An existing instance is reused, but it is still passed to replace on every call.
        if (mCommentFragment == null){
            // Only OTopicAnalysis and STopicQuestionDTOS topics get a comment fragment, so for any
            // other subtype fl_comment stays empty.
            if (topic is OTopicAnalysis){
                mCommentFragment = CommentFragment.newInstance(topic as OTopicAnalysis)
            }else if (topic is STopicAnalysis.STopicQuestionDTOS){
                mCommentFragment = CommentFragment.newInstance(topic as STopicAnalysis.STopicQuestionDTOS)
            }
        }
        mCommentFragment?.let {
            childFragmentManager.beginTransaction().replace(R.id.fl_comment, it).commit()
        }

    }

    /**
     * 添加答疑组件
     */
    private fun addQAListFragment() {
        // Follows the same reuse and subtype rules as addCommentFragment, using the fl_analysis_qa
        // container.
        if (mAnalysisQAListFragment == null){
            if (topic is OTopicAnalysis){
                mAnalysisQAListFragment = AnalysisQAListFragment.newInstance(topic as OTopicAnalysis)
            }else if (topic is STopicAnalysis.STopicQuestionDTOS){
                mAnalysisQAListFragment = AnalysisQAListFragment.newInstance(topic as STopicAnalysis.STopicQuestionDTOS)
            }
        }
        mAnalysisQAListFragment?.let {
            childFragmentManager.beginTransaction().replace(R.id.fl_analysis_qa, it).commit()
        }

    }

    /**
     * 初始化视频组件
     */
    private fun initVideoFragment(videoUrl: String?, audioUrl: String?) {
        // The section is hidden only when both URLs are empty; if either one is present, a new
        // VideoFragment is created and placed in fl_video.
        if (StringUtils.isEmpty(videoUrl) && StringUtils.isEmpty(audioUrl)){
            requireView().findViewById<LinearLayout>(R.id.ll_video_analysis).visibility = View.GONE
        }else {
            requireView().findViewById<LinearLayout>(R.id.ll_video_analysis).visibility = View.VISIBLE
            videoFragment = VideoFragment.newInstance(videoUrl,audioUrl)
            childFragmentManager.beginTransaction().replace(
                    R.id
                            .fl_video, videoFragment!!).commit()
        }
    }

    /**
     * 保存笔记
     */
    private fun saveNote() {
        // The defaults stay qType 1 with both ids 0 when no branch matches, and the first matching
        // branch wins. For example, a STopicQuestionDTOS sends its stopicId and squestionId with
        // qType 2.
        var qType = 1
        var stopicId = 0L
        var squestionId = 0L
        if (topic is OTopicAnalysis){
            stopicId = (topic as OTopicAnalysis).topicId
            qType = 1
        }else if (topic is STopicAnalysis){
            stopicId = (topic as STopicAnalysis).stopicId
            qType = 2
        }else if (topic is STopicAnalysis.STopicQuestionDTOS){
            stopicId = (topic as STopicAnalysis.STopicQuestionDTOS).stopicId
            squestionId = (topic as STopicAnalysis.STopicQuestionDTOS).squestionId
            qType = 2
        }
        // The exam type and subject codes come from appModel, and the note text comes from
        // getNoteStr.
        DataManager.getInstance().insertUserNote(
                appModel.selectExamType.dictCode,
                appModel.selectSubject.dictCode,
                stopicId,
                squestionId,
                qType,
                getNoteStr())
                .subscribe(object : DataHelper.OnResultListener<Int?> {
                    override fun onSuccess(response: BaseResponse<Int?>) {
                        showToast("保存成功")
                    }

                    override fun onFail(code: Int?, message: String?) {
                        // Shows the server's failure message directly as the toast text.
                        showToast(message)
                    }

                })
    }

    /**
     * Returns topic.note, which only changes in hideNoteEdit (or when setTopicData swaps the
     * topic), not on every keystroke.
     */
    private fun getNoteStr(): String {
       return topic.note
    }

    /**
     * 显示编辑笔记内容
     */
    private fun showNoteEdit() {
        requireView().findViewById<LinearLayout>(R.id.ll_edit).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_save).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_my_node).visibility = View.GONE
        requireView().findViewById<MyEditTextView>(R.id.et_my_node).visibility = View.VISIBLE

        // Loads the current note into the edit box and puts the cursor at its end. Any exception
        // from focus or the keyboard is swallowed by the catch below.
        requireView().findViewById<MyEditTextView>(R.id.et_my_node).setText(topic.note)
        try {
            requireView().findViewById<MyEditTextView>(R.id.et_my_node).requestFocus()
            requireView().findViewById<MyEditTextView>(R.id.et_my_node).setSelection(topic.note.length)
            showKeyboard()
        }catch (e:Exception){

        }
    }

    /**
     * 隐藏笔记编辑，并显示内容
     */
    private fun hideNoteEdit() {
        requireView().findViewById<LinearLayout>(R.id.ll_edit).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_save).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.tv_my_node).visibility = View.VISIBLE
        requireView().findViewById<MyEditTextView>(R.id.et_my_node).visibility = View.GONE

        // Writes the edited text back into the topic object this fragment holds, so a later
        // showNoteEdit reopens with it.
        topic.note = requireView().findViewById<MyEditTextView>(R.id.et_my_node).text.toString()
        requireView().findViewById<TextView>(R.id.tv_my_node).text =topic.note
        // The label reads str_edit when a note exists and str_add when the note is empty.
        if (!StringUtils.isEmpty(topic.note)){
            requireView().findViewById<TextView>(R.id.tv_edit).setText(R.string.str_edit)
        }else{
            requireView().findViewById<TextView>(R.id.tv_edit).setText(R.string.str_add)
        }
        // Exceptions from hiding the keyboard are ignored.
        try {
            hideKeyboard()
        }catch (e:Exception){

        }

    }

    private fun initExamPointRvView() {
        adapter = object : EmptyAdapter<TopicAnalysis.ExamPoint>(context, R.layout.item_analysis_exam_point, listExamPoint) {
            override fun convert(holder: ViewHolder, data: TopicAnalysis.ExamPoint, position: Int) {
                val tv_exam_point = holder.getView<TextView>(R.id.tv_exam_point)
                val iv_right_icon = holder.getView<ImageView>(R.id.iv_right_icon)
                showLog("convert ${data.examPointContent}")
                tv_exam_point.text = data.examPointContent

                // Only points with a description show the arrow and open ExamPointDetailDialog.
                // The others get an empty listener, so a recycled holder does not keep an earlier
                // dialog click.
                if (!StringUtils.isEmpty(data.description)){
                    iv_right_icon.visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        val dialog = ExamPointDetailDialog(data)
                        dialog.show(childFragmentManager, "ExamPointDetailDialog")
                    }
                }else{
                    iv_right_icon.visibility = View.GONE
                    holder.itemView.setOnClickListener {  }
                }

            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_exam_point).adapter = adapter
        // Uses a 28-column grid where each chip spans its text length plus 4, capped at 28. For
        // example, two 6-character points take 10 spans each and share a row, while a third would
        // need 30 and wraps. A 30-character point takes the full 28.
        val gridLayoutManager = GridLayoutManager(context, 28)
        gridLayoutManager.spanSizeLookup = object :GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // When the list is null, as after onDestroy, each item falls back to 0 + 4 = 4
                // spans.
                val spanCount:Int = (listExamPoint?.get(position)?.examPointContent?.length ?: 0) +4
                return if (spanCount > 28){
                    28
                }else{
                    spanCount
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_exam_point).layoutManager = gridLayoutManager
    }

    override fun layoutId(): Int {
        return R.layout.fragment_analysis
    }

    /**
     * Does nothing, because all data comes from the topic argument in initView.
     */
    override fun loadData() {

    }

    /**
     * Rebinds the exam-point chips when this page becomes selected.
     */
    fun onSelect() {
        showLog("AnalysisFragment onSelect")
        adapter?.notifyDataSetChanged()
    }

    fun unSelected() {
        showLog("AnalysisFragment unSelected")
        // Pauses playback when the page is left, if a VideoFragment was created.
        videoFragment?.pauseVideo()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Can be called again to swap in another topic: it replaces topic, clears and refills the exam
     * points, and redraws the note and analysis views.
     */
    fun setTopicData(topic: TopicAnalysis) {
        this.topic = topic
        // Hides the section based on videoUrl alone, ignoring audioUrl.
        if (StringUtils.isEmpty(topic.videoUrl)){
            requireView().findViewById<LinearLayout>(R.id.ll_video_analysis).visibility = View.GONE
        }

        // When the note is empty, tv_my_node keeps whatever text it already had.
        if (!StringUtils.isEmpty(topic.note)){
            requireView().findViewById<TextView>(R.id.tv_edit).setText(R.string.str_edit)
            requireView().findViewById<TextView>(R.id.tv_my_node).text =topic.note
        }else{
            requireView().findViewById<TextView>(R.id.tv_edit).text =getString(R.string.str_add)
        }

        //设置解析内容
        requireView().findViewById<ShowTopicView>(R.id.stv_analysis).setTopicContent(topic.resolve)

        listExamPoint?.clear()
        if (topic is OTopicAnalysis){
            // Requires the topic's exam-point list to be non-null, because !! throws otherwise.
            listExamPoint?.addAll((topic as OTopicAnalysis).otopicExamPointDTOs!!)
        }else if (topic is STopicAnalysis.STopicQuestionDTOS){
            listExamPoint?.addAll((topic as STopicAnalysis.STopicQuestionDTOS).stopicQuestionPointDTOS!!)
        }
        // The whole exam-point block is hidden when no points were added, including for topic
        // subtypes that match neither branch.
        if (listExamPoint.isNullOrEmpty()){
            requireView().findViewById<LinearLayout>(R.id.ll_exam_point)?.visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_exam_point)?.visibility = View.VISIBLE
        }

        // The adapter is notified only after a 1000 ms delay, not right after the list is
        // refilled.
        requireView().findViewById<RecyclerView>(R.id.rv_exam_point)?.postDelayed({
            adapter?.notifyDataSetChanged()
        },1000)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
    }



    override fun onDestroy() {
        super.onDestroy()
        // Drops the list so the span lookup falls back to 4 spans per item.
        listExamPoint = null
    }

    companion object {

        /**
         * Stores the topic as Serializable under "topic", the key initView reads back.
         */
        fun newInstance(topic: TopicAnalysis): AnalysisFragment {
            val args = Bundle()
            args.putSerializable("topic", topic)
            val fragment = AnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }


}
