/*
 * Edits the user's daily task goal, which is two practice counts. loadData fetches the current
 * goal, keeps the bean in mTaskGoalBean and prefills both fields from it. The confirm button
 * validates the fields, writes the counts into that same bean and sends it. Committing requires a
 * loaded bean: until one arrives, confirm only retries the fetch.
 */
package com.sellatia.cpa.ui.task

import android.view.View
import android.widget.EditText
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.task.TaskGoalBean
import com.sellatia.cpa.util.StringUtils

//Begin class AdjustTaskActivity
class AdjustTaskActivity : BaseActivity() {
//Begin property AdjustTaskActivity.mTaskGoalBean
    private var mTaskGoalBean: TaskGoalBean? = null
//End property AdjustTaskActivity.mTaskGoalBean

//Begin function AdjustTaskActivity.layoutId

    override fun layoutId(): Int {
        return R.layout.activity_adjust_task
    }
//End function AdjustTaskActivity.layoutId

//Begin function AdjustTaskActivity.initView

    override fun initView() {
        setTitleText("调整任务")
        // If the first fetch failed, mTaskGoalBean is still null. Tapping confirm then re-fetches
        // rather than committing, so the user must tap again once the fields are filled.
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            if (mTaskGoalBean == null) {
                getTaskGoal()
            } else {
                onCommit()
            }
        }
    }
//End function AdjustTaskActivity.initView

//Begin function AdjustTaskActivity.onCommit

    private fun onCommit() {
        val etQuickNote = findViewById<EditText>(R.id.et_quick_note)
        val quickNoteStr = etQuickNote.text.toString()
        // The fields are checked in order, and only the first empty one is reported.
        if (StringUtils.isEmpty(quickNoteStr)) {
            showToast("请输入速记本做题量")
            return
        }

        val etTopicNum = findViewById<EditText>(R.id.et_topic_num)
        val topicNumStr = etTopicNum.text.toString()
        if (StringUtils.isEmpty(topicNumStr)) {
            showToast("请输入做题量")
            return
        }

        // parseInt throws on non-numeric text or values outside the Int range, for example "12a"
        // or "3000000000". The catch below handles this case. The first count is already written
        // into the bean if only the second fails to parse.
        try {
            mTaskGoalBean?.qtopicDoneTopicNum = Integer.parseInt(quickNoteStr)
            mTaskGoalBean?.doneTopicNum = Integer.parseInt(topicNumStr)
            // The counts are stored before this check, so a rejected zero still remains in the
            // held bean.
            if (mTaskGoalBean?.qtopicDoneTopicNum == 0) {
                showToast("做题量不能为0")
                return
            }
            if (mTaskGoalBean?.doneTopicNum == 0) {
                showToast("做题量不能为0")
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("请输入正确的做题量")
            return
        }

        // Both callbacks dismiss this dialog.
        showLoadingDialog()

        // Sends the same bean object that was loaded, now carrying the edited counts.
        DataManager.getInstance().setDailyTaskGoal(mTaskGoalBean).subscribe(object : DataHelper.OnResultListener<Void?> {

            override fun onSuccess(request: BaseResponse<Void?>) {
                dismissLoadingDialog()
                // The toast shows the message from the server.
                showToast(request.msg)
                finish()
            }

            override fun onFail(code: Int?, msg: String?) {
                showToast(msg)
                dismissLoadingDialog()
            }
        })
    }
//End function AdjustTaskActivity.onCommit

//Begin function AdjustTaskActivity.loadData

    override fun loadData() {
        // No loading dialog is shown for this fetch. Only a failure produces a toast.
        getTaskGoal()
    }
//End function AdjustTaskActivity.loadData

//Begin function AdjustTaskActivity.getTaskGoal

    fun getTaskGoal() {
        DataManager.getInstance().dailyTaskGoal.subscribe(object : DataHelper.OnResultListener<TaskGoalBean> {

            override fun onSuccess(request: BaseResponse<TaskGoalBean>) {
                // Storing the bean is what switches the confirm button from retrying the fetch to
                // committing.
                setTaskGoalData(request.data);
            }

            // On failure mTaskGoalBean keeps its previous value.
            override fun onFail(code: Int?, msg: String?) {
                showToast(msg)
            }
        })
    }
//End function AdjustTaskActivity.getTaskGoal

//Begin function AdjustTaskActivity.setTaskGoalData

    private fun setTaskGoalData(data: TaskGoalBean) {
        // Keeps the bean so onCommit can edit it. The two Int counts are converted to text for the
        // fields.
        mTaskGoalBean = data
        val etQuickNote = findViewById<EditText>(R.id.et_quick_note)
        etQuickNote.setText("" + data.qtopicDoneTopicNum)

        val etTopicNum = findViewById<EditText>(R.id.et_topic_num)
        etTopicNum.setText("" + data.doneTopicNum)
    }
//End function AdjustTaskActivity.setTaskGoalData

//Begin function AdjustTaskActivity.getMTaskGoalBean

    fun getMTaskGoalBean(): TaskGoalBean? {
        return mTaskGoalBean
    }
//End function AdjustTaskActivity.getMTaskGoalBean

//Begin function AdjustTaskActivity.setMTaskGoalBean

    fun setMTaskGoalBean(mTaskGoalBean: TaskGoalBean?) {
        // Setting null sends the next confirm tap back to fetching the goal.
        this.mTaskGoalBean = mTaskGoalBean
    }
//End function AdjustTaskActivity.setMTaskGoalBean
}
//End class AdjustTaskActivity
