package com.sellatia.cpa.util.dialog

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.sellatia.cpa.mvp.bean.ExamPointBean

/**
 * Asked when every topic of an exam point has been done: practise its wrong topics again, or a
 * random set. The choice goes to the OnClick set by the caller, which closes the dialog.
 */
class SelectExamPointTypeDialog : BaseBottomDialog() {

    interface OnClick {
        fun onErrorClick()
        fun onRandomClick()
    }

    private var onClick: OnClick? = null

    fun setOnClick(onClick: OnClick) {
        this.onClick = onClick
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val item = arguments?.getSerializable(ARG_ITEM) as ExamPointBean.Item?
        val layout = LinearLayout(requireContext())
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)

        val title = "${item?.examPointName ?: ""}\n本考点题目已全部做完，请选择练习方式"
        layout.addView(row(title, 14f, Color.GRAY, null))
        layout.addView(row("错题练习（${item?.otopicWrongNum ?: 0}题）", 16f, Color.BLACK) { onClick?.onErrorClick() })
        layout.addView(row("随机出题", 16f, Color.BLACK) { onClick?.onRandomClick() })
        layout.addView(row("取消", 16f, Color.GRAY) { dismiss() })
        return layout
    }

    private fun row(text: String, sizeSp: Float, color: Int, click: (() -> Unit)?): TextView {
        val padding = (16 * resources.displayMetrics.density).toInt()
        return TextView(requireContext()).apply {
            this.text = text
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(color)
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (click != null) {
                setOnClickListener { click() }
            }
        }
    }

    companion object {
        private const val ARG_ITEM = "item"

        fun newInstance(item: ExamPointBean.Item): SelectExamPointTypeDialog {
            val dialog = SelectExamPointTypeDialog()
            dialog.arguments = Bundle().apply { putSerializable(ARG_ITEM, item) }
            return dialog
        }
    }
}
