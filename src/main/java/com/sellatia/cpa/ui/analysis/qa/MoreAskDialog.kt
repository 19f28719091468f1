/*
 * A bottom dialog that posts a follow-up question on an existing item. The caller supplies the
 * topic and the item through setItemData, and a times value through setTimesBean. onViewCreated
 * limits input to 300 characters, wires the commit button and shows a times value that was already
 * set. doCommit sends the text, the item's id and the teacher checkbox state to appendQA, then
 * clears the field and closes the dialog on success.
 */
package com.sellatia.cpa.ui.analysis.qa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.qa.QADetailBean
import com.sellatia.cpa.mvp.bean.analysis.qa.QAItemBean
import com.sellatia.cpa.mvp.bean.analysis.qa.QuestionTimesBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.BaseBottomDialog
import com.sellatia.cpa.widget.MyEditTextView

class MoreAskDialog : BaseBottomDialog() {
    var topicInfo: QADetailBean.TopicInfo? = null
    /**
     * Kept so the number can be shown once the view is created, even if setTimesBean ran before
     * onViewCreated.
     */
    private var timesBean: QuestionTimesBean? = null
    var questionInfo: QAItemBean? = null

    fun setItemData(topicInfo: QADetailBean.TopicInfo?, data: QAItemBean) {
        this.topicInfo = topicInfo
        questionInfo = data
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(context, R.layout.dialog_qa_more_ask, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MyEditTextView>(R.id.et_qa_content).setMaxLength(300)

        requireView().findViewById<TextView>(R.id.tv_qa_commit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                doCommit()
            }
        })

        // Covers setTimesBean being called before the view existed. When it is called afterwards,
        // setTimesBean writes the number itself.
        timesBean?.apply {
            requireView().findViewById<TextView>(R.id.tv_qa_number)?.apply { text = "${times}" }
        }

    }

    /**
     * Reads the checkbox straight from the view, so it works only while the view exists. A checked
     * box gives 1 and an unchecked box gives 0.
     */
    fun getIsAppendSameManager(): Int {
        val checkBox = requireView().findViewById<CheckBox>(R.id.cb_teacher)
        return if (checkBox.isChecked) {
            1
        } else {
            0
        }
    }

    private fun doCommit() {
        val viewById = requireView().findViewById<MyEditTextView>(R.id.et_qa_content)
        val content = viewById.text.toString()
        // Empty text stops here with a toast, and no request is sent.
        if (StringUtils.isEmpty(content)) {
            showToast("请输入问题")
            return
        }
        DataManager.getInstance().appendQA(questionInfo?.id, getIsAppendSameManager(), content).subscribe(object : DataHelper.OnResultListener<Void?>{
            override fun onFail(code: Int?, message: String?) {
                // On failure the dialog stays open and keeps the typed text, so the user can send
                // it again.
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<Void?>) {
                // The view is looked up again in the callback and is gone if the dialog was
                // closed or recreated since the click; the field is cleared before dismissing.
                val root = view ?: return
                val etQaContent = root.findViewById<MyEditTextView>(R.id.et_qa_content)
                etQaContent.setText("")
                dismiss()
            }

        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setTimesBean(timesBean: QuestionTimesBean) {
        this.timesBean = timesBean
        // Before the view exists this line does nothing, and onViewCreated later shows the stored
        // value instead.
        view?.findViewById<TextView>(R.id.tv_qa_number)?.apply { text = "${timesBean.times}" }
    }


}
