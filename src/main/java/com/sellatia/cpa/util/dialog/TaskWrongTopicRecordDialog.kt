/*
 * Shows a dialog that lists each subject of a task with its count of wrong topics, and opens
 * wrong-topic practice for a chosen row. The task arrives as a Serializable argument from
 * newInstance. initView first builds the list and adapter, then fills the shared list from that
 * argument and refreshes it. Tapping a row whose subject resolves fetches that row's topics
 * through DataManager. On success the result goes to WrongTopicActivity and the dialog closes; on
 * failure the message is shown as a toast.
 */
package com.sellatia.cpa.util.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.getSubjectBySubjectType
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.task.TaskBean
import com.sellatia.cpa.ui.wrongbook.WrongTopicActivity
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

class TaskWrongTopicRecordDialog: BaseAlertDialog() {
    /**
     * Backing list shared with the adapter; rows are added to this same instance, so it must not
     * be replaced after initRvView.
     */
    var listData: MutableList<TaskBean.WrongTopicInfo>? = null
    var adpter: EmptyAdapter<TaskBean.WrongTopicInfo>? = null
    companion object {
        fun newInstance(data: TaskBean): TaskWrongTopicRecordDialog {
            val bundle = Bundle()
            // The key "data" must match the one read back in initView.
            bundle.putSerializable("data", data)
            val dialog = TaskWrongTopicRecordDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_task_wrong_topic_record
    }

    override fun initView() {
        // Must run before the argument is read, because it creates listData and the adapter; while
        // listData is still null, the addAll below would do nothing.
        initRvView()
        val data: TaskBean? = arguments?.getSerializable("data") as TaskBean?
        if (data== null || data.wrongTopicInfos.isNullOrEmpty()) {
            // A missing task, or one with no wrong-topic entries, closes the dialog without
            // showing any rows.
            dismiss()
            return
        }else {
            listData?.addAll(data.wrongTopicInfos)
        }
        adpter?.notifyDataSetChanged()
    }

    private fun initRvView() {
        listData = ArrayList<TaskBean.WrongTopicInfo>()
        adpter = object : EmptyAdapter<TaskBean.WrongTopicInfo>(
            context,
            R.layout.item_select_wrong_topic_subject,
            listData
        ) {
            override fun convert(holder: ViewHolder?, data: TaskBean.WrongTopicInfo, position: Int) {
                val textView = holder!!.getView<TextView>(R.id.tv_content)
                val subject = getSubjectBySubjectType(MyApplication.getContext().selectExamType, data.subjectType)
                // The label is the subject description followed by the count in brackets, so
                // description Tax with num 4 gives Tax(4).
                textView.text = subject?.dictCodeDescription + "(" + data.num + ")"
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Rows whose subject type does not resolve for the current exam type
                        // ignore taps.
                        if (subject != null) {
                            goWrongTopicPage(data)
                        }
                    }
                })
            }
        }
        val rvWrongTopicSubject = requireView().findViewById<RecyclerView>(R.id.rv_wrong_topic_subject)
        rvWrongTopicSubject.setAdapter(adpter)
        requireView().findViewById<RecyclerView>(R.id.rv_wrong_topic_subject)
            .setLayoutManager(RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false))
    }


    fun goWrongTopicPage(data: TaskBean.WrongTopicInfo) {
        // The subject is resolved again here from the exam type and the row, and is stored as the
        // app's selected subject before the request is made.
        val subject = getSubjectBySubjectType(MyApplication.getContext().selectExamType, data.subjectType)
        if (subject != null) {
            MyApplication.getContext()?.selectSubject = subject
        }


        DataManager.getInstance().continuePractice(data.topicIds, null)
            .subscribe(object : DataHelper.OnResultListener<ExamPointTopicBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<ExamPointTopicBean>) {
                    // The dialog may already be detached when the response arrives; the page is
                    // then not opened.
                    val ctx = context ?: return
                    WrongTopicActivity.newIntent(ctx, null, response.data, null, data.recentlyWrongStudyDate)
                    dismiss()
                }

            })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }



}
