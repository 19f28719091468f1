/*
 * Collects a help request's text for one study package and posts it as a study comment. newIntent
 * passes the package as a serializable extra, and initView reads it back and closes the screen if
 * it is absent. initView then wires the cancel and send buttons. On success the created comment is
 * posted as an event tagged "study_comment_add_new" and the screen closes.
 */
package com.sellatia.cpa.ui.study

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.StudyCommentBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.util.StringUtils


class AskHelpActivity : BaseActivity() {
    var packageBean: StudyPackageDetailBean? = null


    companion object {
        fun newIntent(context: Context, packageBean: StudyPackageDetailBean) {
            val intent = Intent(context, AskHelpActivity::class.java)
            // putExtra takes it as Serializable, which matches
            // getSerializableExtra in initView.
            intent.putExtra("packageBean", packageBean)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_ask_help
    }

    override fun initView() {
        // The cast to the nullable type turns a missing extra into null instead of throwing, so
        // the check below can end the screen.
        packageBean = intent.getSerializableExtra("packageBean") as StudyPackageDetailBean?
        if (packageBean == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_push).setOnClickListener {
            val input = findViewById<EditText>(R.id.et_input)
            val content = input.text.toString()
            // When StringUtils.isEmpty reports the text empty, a toast is shown and no request is
            // made.
            if (StringUtils.isEmpty(content)) {
                showToast("请输入求助内容")
                return@setOnClickListener
            }
            onSend(content)
        }
    }

    override fun loadData() {

    }

    private fun onSend(content: String) {
        showLoadingDialog()
        // packageBean is non-null here because initView finishes the activity, before any click
        // listener is set, when it is null.
        DataManager.getInstance().addStudyComment(2, packageBean!!.packageId, null, content).subscribe(object : DataHelper.OnResultListener<StudyCommentBean> {
            override fun onFail(errorCode: Int?, errorMsg: String?) {
                dismissLoadingDialog()
                showToast(errorMsg)
            }

            // The loading dialog is dismissed on both paths; on success the new comment is
            // broadcast before finish() closes the screen.
            override fun onSuccess(t: BaseResponse<StudyCommentBean>) {
                showToast(t.msg)
                dismissLoadingDialog()
                postEvent(t.data, "study_comment_add_new")
                finish()
            }
        })
    }

}
