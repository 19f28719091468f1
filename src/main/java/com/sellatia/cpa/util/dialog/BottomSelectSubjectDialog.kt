/*
 * Shows a full-width bottom sheet that lists the subjects of the exam type held in
 * MyApplication.context.selectExamType, and each row toggles its own isSelect flag. onViewCreated
 * builds listData from those children, binds it to the RecyclerView through an EmptyAdapter, and
 * wires the cancel and confirm buttons. Row taps check getSelectSubject so that at least one
 * subject stays selected. Confirm writes listData back as the exam type's children and posts the
 * exam type on EventBus under the tag refresh_select_subject, while cancel only dismisses.
 */
package com.sellatia.cpa.util.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.simple.eventbus.EventBus

/**
 * 底部选择科目对话框
 */
class BottomSelectSubjectDialog : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window: Window? = dialog.window
        // Clearing the decor view padding lets the window content reach the screen edges, so the
        // MATCH_PARENT width below fills the screen.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // The attributes are assigned back so that the window applies the new width and bottom
        // gravity.
        window?.attributes = layoutParams
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_bottom_subject_select, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both fields stay null until onViewCreated fills them, and getSelectSubject returns an empty
     * list while listData is null.
     */
    var listData: MutableList<ExamTypeBean.Subject> ?= null
    var adpter: EmptyAdapter<ExamTypeBean.Subject>? = null

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listData = mutableListOf()

        // 复制当前考试类型下的科目列表
        MyApplication.context.selectExamType.children.forEach {
            // Each child becomes a new Subject built from it, and the rows read and toggle
            // isSelect on these entries.
            listData?.add(ExamTypeBean.Subject(it))
        }

        adpter = object : EmptyAdapter<ExamTypeBean.Subject>(context, R.layout.item_bottom_select_dialog_list, listData) {
            override fun convert(holder: ViewHolder, data: ExamTypeBean.Subject, position: Int) {
                holder.let { lastViewHolder ->
                    data.let {
                        val tvContent = lastViewHolder.getView<TextView>(R.id.tv_content)
                        val ivSelectFlag = lastViewHolder.getView<ImageView>(R.id.iv_select)
                        tvContent.text = it.dictCodeDescription
                        // Selected rows show the check icon and yellow text, and the other rows
                        // hide the icon and use black text.
                        if (it.isSelect) {
                            ivSelectFlag.visibility = View.VISIBLE
                            tvContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_yellow))
                        } else {
                            it.isSelect = false
                            ivSelectFlag.visibility = View.GONE
                            tvContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                        }

                        lastViewHolder.itemView.setOnClickListener {
                            val selectSubjectList = getSelectSubject()
                            // This blocks deselecting the last selected subject. With only A
                            // selected, tapping A shows the toast, while tapping B selects it too
                            // and leaves A and B selected. With nothing selected the size is 0, so
                            // any tap selects that row.
                            if (selectSubjectList.size == 1 && selectSubjectList[0].dictCode == data.dictCode) {
                                showToast("请至少选择一个科目")
                            } else {
                                data.isSelect = !data.isSelect
                                // The whole list is rebound so that the tapped row's icon and
                                // colour follow the flipped flag.
                                adpter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_content).run {
            adapter = adpter
        }

        requireView().findViewById<RecyclerView>(R.id.rv_content).run {
            layoutManager = RecyclerViewNoBugLinearLayoutManager(this@BottomSelectSubjectDialog.context, RecyclerView.VERTICAL, false)
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).run {
            setOnClickListener {
                // Cancel dismisses without writing listData back, so selectExamType.children are
                // not replaced.
                dismiss()
            }
        }

        requireView().findViewById<TextView>(R.id.tv_confirm).run {
            setOnClickListener {
                // 这里要通知页面刷新
                val cacheExamType = MyApplication.context.selectExamType
                // listData, with its current isSelect flags, replaces the exam type's children
                // before the refresh event goes out, so subscribers receive the new selection.
                cacheExamType.children = listData
                MyApplication.context.selectExamType = cacheExamType

                EventBus.getDefault().post(cacheExamType, "refresh_select_subject")
                dismiss()
            }
        }
    }

    /**
     * Collects the subjects whose isSelect is true into a new list, keeping list order, and
     * returns an empty list when listData is null or empty.
     */
    fun getSelectSubject(): MutableList<ExamTypeBean.Subject> {
        val data = mutableListOf<ExamTypeBean.Subject>()
        if (this.listData == null || this.listData.isNullOrEmpty()) {
            return data
        }

        // 筛选
        listData?.forEach {
            if (it.isSelect) {
                data.add(it)
            }
        }

        return data
    }
}
