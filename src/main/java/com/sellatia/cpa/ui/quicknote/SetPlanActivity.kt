/*
 * Lets the user pick a study plan from a list fetched from the server and then commit it, cancel
 * an existing plan, or reset all topics to undone. initView reads the home data passed in the
 * intent, wires the three buttons, shows a notice when no plan is set yet, and calls refresh to
 * fetch the plan options through DataManager. setPlanInfoData fills two linked number pickers
 * whose shared index picks one entry of planNumList into select, and committing sends that entry's
 * topicNum. Commit and cancel close the screen on success, while a topic reset refetches the
 * options so the pickers are rebuilt.
 */
package com.sellatia.cpa.ui.quicknote

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.quicknote.QuickNoteHomeBean
import com.sellatia.cpa.mvp.bean.quicknote.QuickNotePlanInfoBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.dialog.CommonAlertDialog
import com.sellatia.cpa.util.dialog.CommonConfirmDialog


import kotlinx.android.synthetic.main.activity_set_plan.*

class SetPlanActivity : BaseActivity() {

    // Home data read from the intent in initView; hasSetPlan decides from it whether a plan
    // already exists.
    var mQuickNoteHomeBean: QuickNoteHomeBean? = null
    // Latest plan options; stays null until getPlanInfo succeeds, so an early commit tap passes
    // the remainNum check and onCommit then does nothing because select is also null.
    var mQuickNotePlanInfoBean: QuickNotePlanInfoBean? = null
    // Entry of planNumList at the pickers' current index, assigned only in updateSelectValue;
    // onCommit sends its topicNum.
    var select: QuickNotePlanInfoBean.Data? = null

    // Kept in a field so the dialog's own button handler can dismiss it; each call to
    // showNoticeInitTopicDialog replaces it.
    var showNoticeInitTopicDialog: CommonAlertDialog? = null

    companion object {
        /**
         * Starts the screen itself rather than returning an Intent; data travels under the key
         * data and is read back with getSerializableExtra.
         */
        fun newIntent(context: Context, data: QuickNoteHomeBean) {
            context.startActivity(Intent(context, SetPlanActivity::class.java).apply {
                putExtra("data", data)
            })
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_set_plan
    }

    override fun loadData() {

    }

    override fun initView() {
        initPickerView()
        // Must be read before hasSetPlan runs below; a missing extra leaves it null, which
        // hasSetPlan treats as no plan.
        mQuickNoteHomeBean = intent.getSerializableExtra("data") as QuickNoteHomeBean?
        tv_commit.setOnClickListener {
            // With no undone topics left, the tap shows the reset notice instead of committing.
            if (mQuickNotePlanInfoBean?.remainNum == 0) {
                showNoticeInitTopicDialog()
            } else onCommit()
        }
        tv_cancel.setOnClickListener {
            showCancelPlanDialog()
        }
        tv_init.setOnClickListener {
            showClearTopicDialog()
        }
        // The cancel button is shown only when a plan already exists.
        if (!hasSetPlan()) {
            showSetPlanNoticeDialog()
            tv_cancel.visibility = View.GONE;
        } else tv_cancel.visibility = View.VISIBLE;
        // The fetch is asynchronous, so the pickers stay empty and select stays null until it
        // succeeds.
        refresh()
    }

    // Both pickers share the same index, so moving one scrolls the other along
    private fun initPickerView() {
        // newVal is used directly as an index into planNumList, which works because
        // setPlanInfoData sets each picker's range from 0 to the list size minus one.
        number_picker_day.setOnValueChangedListener { picker, oldVal, newVal ->
            number_picker_topic.smoothScrollToValue(newVal)
            updateSelectValue(newVal)
        }
        number_picker_topic.setOnValueChangedListener { picker, oldVal, newVal ->
            number_picker_day.smoothScrollToValue(newVal)
            updateSelectValue(newVal)
        }
    }

    private fun onCommit() {
        if (select != null) {
            showLoadingDialog()
            // Only the chosen entry's topicNum is sent; on failure the screen stays open and shows
            // the server message.
            DataManager.getInstance().setSuggestPlan(select!!.topicNum)
                .subscribe(object : DataHelper.OnResultListener<Void?> {
                    override fun onFail(code: Int?, msg: String?) {
                        dismissLoadingDialog()
                        showToast(msg)
                    }

                    override fun onSuccess(response: com.sellatia.cpa.mvp.BaseResponse<Void?>) {
                        dismissLoadingDialog()
                        showToast(response.msg)
                        finish()
                    }
                })
        }
    }

    fun refresh() {
        getPlanInfo()
    }

    // A plan counts as set when targetNum is positive or remainDays is 0; for example targetNum 0
    // with remainDays 3 counts as not set, and null home data also counts as not set.
    fun hasSetPlan(): Boolean {
        return if (mQuickNoteHomeBean != null) {
            if (mQuickNoteHomeBean!!.targetNum > 0 || mQuickNoteHomeBean!!.remainDays == 0) {
                true
            } else false
        } else false
    }

    private fun setPlanInfoData(data: QuickNotePlanInfoBean) {
        mQuickNotePlanInfoBean = data
        // The subject name is looked up in appModel by the response's subjectType; if no subject
        // matches, the ?. lookup yields null, which is printed into the text.
        tv_total_number.text =
            "${appModel.getSubjectByType(data.subjectType)?.dictCodeDescription}科目未做题数：${data.remainNum}题"
        // Raised after every successful fetch with nothing undone, including the refetch after a
        // reset if the count is still 0.
        if (data.remainNum == 0) {
            showNoticeInitTopicDialog()
        }
        val displayedValues = ArrayList<String>()
        val displayedValues2 = ArrayList<String>()
        // Defaults to 0; when several entries are marked recommend the last one wins, so flags
        // false, true, true leave index at 2.
        var index = 0
        data.planNumList.indices.forEach { i ->
            displayedValues.add("${data.planNumList[i].topicNum}")
            displayedValues2.add("${data.planNumList[i].dayNum}")
            if (data.planNumList[i].recommend) {
                index = i
            }
        }
        showLog("setPlan recommend = $index")
        showLog(displayedValues.toString())
        showLog(displayedValues2.toString())
        number_picker_day.minValue = 0
        number_picker_topic.minValue = 0
        // Both pickers get parallel arrays of equal length, so position i shows the topicNum and
        // dayNum of the same entry.
        number_picker_topic.setDisplayedValuesAndPickedIndex(
            displayedValues.toTypedArray(),
            index,
            true
        )
        number_picker_day.setDisplayedValuesAndPickedIndex(
            displayedValues2.toTypedArray(),
            index,
            true
        )
        number_picker_day.maxValue = displayedValues2.size - 1
        number_picker_topic.maxValue = displayedValues.size - 1
        number_picker_day.smoothScrollToValue(index)
        number_picker_topic.smoothScrollToValue(index)
        // Called directly so select and the labels match the starting index without depending on
        // the change listeners.
        updateSelectValue(index)
    }

    fun getPlanInfo() {
        // A failure only shows a toast and leaves the pickers and select as they were.
        DataManager.getInstance().suggestPlan
            .subscribe(object : DataHelper.OnResultListener<QuickNotePlanInfoBean> {
                override fun onFail(code: Int?, msg: String?) {
                    showToast(msg)
                }

                override fun onSuccess(response: BaseResponse<QuickNotePlanInfoBean>) {
                    setPlanInfoData(response.data)
                }
            })
    }

    private fun showNoticeInitTopicDialog() {
        showNoticeInitTopicDialog = CommonAlertDialog.getBuilder()
            .setTitle("提示")
            .setInfo("当前科目的题已经全部做过了，请先将题目初始化后再设置计划")
            .setButtonText("题目初始化")
            .setButtonColor(ContextCompat.getColor(this, R.color.text_blue))
            .setButtonOnClick(object : CommonAlertDialog.OnClickListener {
                override fun onClick(dialog: CommonAlertDialog?) {
                    // Opens the reset confirmation before closing this notice.
                    showClearTopicDialog()
                    showNoticeInitTopicDialog?.dismiss()
                }
            })
            .build();
        showNoticeInitTopicDialog?.show(supportFragmentManager, "showNoticeInitTopicDialog")
    }

    // Shown only when no plan exists; the left button leaves the screen, while the right button's
    // handler does nothing.
    fun showSetPlanNoticeDialog() {
        val title = SpannableStringBuilder()
        val colorText = SpannableStringBuilder()
        title.append("设置计划后是")
        colorText.append("本科目所有题目随机出题！")
        // The phrase is built in its own builder so the orange span runs from 0 to its length
        // before it is appended to the title.
        colorText.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.text_orange
                )
            ), 0, colorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        title.append(colorText)
        title.append("\n建议一轮学习之后再设置计划，学习效果会更好哦~")
        CommonConfirmDialog.getBuilder()
            .setLeftButtonColor(R.color.text_black)
            .setLeftButtonText("返回上一页")
            .setLeftButtonOnClick(View.OnClickListener { finish() })
            .setRightButtonColor(R.color.text_black)
            .setRightButtonText("我知道了")
            .setRightButtonOnClick(View.OnClickListener {

            })
            .setTitle("提示")
            .setInfo(title)
            .build().show(supportFragmentManager, "showSetPlanNoticeDialog")
    }

    private fun showCancelPlanDialog() {
        val title = SpannableStringBuilder()
        val colorText = SpannableStringBuilder()
        title.append("确定取消")
        // Uses appModel.selectSubject for the name, not the subjectType from the fetched plan
        // data.
        colorText.append(appModel.selectSubject.dictCodeDescription)
        colorText.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.text_orange
                )
            ), 0, colorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        title.append(colorText)
        title.append("科目的速记计划吗？")
        CommonConfirmDialog.getBuilder()
            .setLeftButtonColor(R.color.text_black)
            .setLeftButtonText("取消")
            .setLeftButtonOnClick(View.OnClickListener { })
            .setRightButtonColor(R.color.text_black)
            .setRightButtonText("确定")
            .setRightButtonOnClick(View.OnClickListener {
                doCancelPlan()
            })
            .setTitle("提示")
            .setInfo(title)
            .build().show(supportFragmentManager, "showCancelPlanDialog")
    }

    // On success the screen closes; on failure it stays open with the server message.
    private fun doCancelPlan() {
        showLoadingDialog()
        DataManager.getInstance().cancelPlan()
            .subscribe(object : DataHelper.OnResultListener<Void?> {
                override fun onFail(code: Int?, msg: String?) {
                    dismissLoadingDialog()
                    showToast(msg)
                }

                override fun onSuccess(response: com.sellatia.cpa.mvp.BaseResponse<Void?>) {
                    dismissLoadingDialog()
                    showToast(response.msg)
                    finish()
                }
            })
    }

    private fun showClearTopicDialog() {
        val title = SpannableStringBuilder()
        val colorText = SpannableStringBuilder()
        title.append("初始化会将所有题目置为未做过状态，可以重新再刷一遍，掌握程度也会清空\n")
        colorText.append("注：不会影响记忆卡的内容\n")
        colorText.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    R.color.text_orange
                )
            ), 0, colorText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        title.append(colorText)
        CommonConfirmDialog.getBuilder()
            .setLeftButtonColor(R.color.text_black)
            .setLeftButtonText("取消")
            .setLeftButtonOnClick(View.OnClickListener { })
            .setRightButtonColor(R.color.text_black)
            .setRightButtonText("确定")
            .setRightButtonOnClick(View.OnClickListener {
                doInitTopic()
            })
            .setTitle("提示")
            .setInfo(title)
            .build().show(supportFragmentManager, "showClearTopicDialog")
    }

    // Unlike commit and cancel, a successful reset keeps the screen open and refetches plan info,
    // so remainNum and both picker lists reflect the reset.
    private fun doInitTopic() {
        showLoadingDialog()
        DataManager.getInstance().initializeTopic()
            .subscribe(object : DataHelper.OnResultListener<Void?> {
                override fun onFail(code: Int?, msg: String?) {
                    dismissLoadingDialog()
                    showToast(msg)
                }

                override fun onSuccess(response: com.sellatia.cpa.mvp.BaseResponse<Void?>) {
                    dismissLoadingDialog()
                    showToast(response.msg)
                    refresh()
                }
            })
    }

    private fun updateSelectValue(index: Int) {
        showLog("setPlan updateSelectValue = $index")
        // index must lie within planNumList, which the pickers' range guarantees; if plan info is
        // still null, select becomes null and the labels are left unchanged.
        select = mQuickNotePlanInfoBean?.planNumList?.get(index)
        showLog("setPlan select = ${select?.dayNum}")
        select?.let {
            // An entry with zero days shows no completion date and hides the recommend icon
            // whatever its recommend flag says.
            if (it.dayNum == 0) {
                iv_recommend.visibility = View.INVISIBLE
                tv_complete_time.text = "计划所需天数：${it.dayNum}天   "
            } else {
                // completeDate is formatted with the pattern yyyy.MM.dd after the day count.
                tv_complete_time.text =
                    "计划所需天数：${it.dayNum}天   计划完成时间：${
                        DateUtil.getDateString(
                            it.completeDate,
                            "yyyy.MM.dd"
                        )
                    }"
                if (it.recommend) {
                    iv_recommend.visibility = View.VISIBLE
                } else {
                    iv_recommend.visibility = View.INVISIBLE
                }
            }
        }
        // Logs whether the recommend icon ended up visible for this index.
        showLog("setPlan updateSelectValue = ${iv_recommend.visibility == View.VISIBLE}")
    }
}
