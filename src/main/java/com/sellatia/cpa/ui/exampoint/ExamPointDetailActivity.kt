/*
 * Opens the detail screen for an exam point only after its detail has been fetched. newIntent
 * shows a loading dialog on a BaseActivity caller, requests the detail by examPointId, and on
 * success attaches the original list item. It then starts this activity with the result as the
 * Serializable extra "data", but only when the description is non-empty. initView reads that extra
 * back and fills the rating, text views and description section.
 */
package com.sellatia.cpa.ui.exampoint

import android.content.Context
import android.content.Intent
import android.view.View

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointBean
import com.sellatia.cpa.mvp.bean.ExamPointDetailBean
import com.sellatia.cpa.util.StringUtils

import kotlinx.android.synthetic.main.activity_exam_point_detail.*

class ExamPointDetailActivity : BaseActivity() {


    companion object {
        /**
         * Despite its name, newIntent returns nothing and starts the activity asynchronously
         * itself. Loading, toast and dismiss calls happen only when the context is a BaseActivity,
         * so any other context gets no feedback on failure.
         */
        fun newIntent(context: Context, data: ExamPointBean.Item) {
            if (context is BaseActivity) {
                context.showLoadingDialog()
            }

            DataManager.getInstance().getExamPointDetail(data.examPointId)
                .subscribe(object : DataHelper.OnResultListener<ExamPointDetailBean> {
                    override fun onFail(code: Int?, message: String?) {
                        if (context is BaseActivity) {
                            context.showToast(message)
                            context.dismissLoadingDialog()
                        }
                    }

                    override fun onSuccess(response: BaseResponse<ExamPointDetailBean>) {
                        if (context is BaseActivity) {
                            context.dismissLoadingDialog()
                        }
                        // The tapped list item is attached to the response before serialisation,
                        // so the detail screen receives it together with the fetched detail.
                        response.data.item = data
                        // When the description is empty, the request ends silently and no screen
                        // is opened.
                        if (!StringUtils.isEmpty(response.data.description)) {
                            val intent = Intent(context, ExamPointDetailActivity::class.java)
                            // The key "data" must match the one read by getSerializableExtra in
                            // initView.
                            intent.putExtra("data", response.data)
                            context.startActivity(intent)
                        }
                    }
                })
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_exam_point_detail
    }

    override fun loadData() {

    }

    var mExamPointDetailBean: ExamPointDetailBean? = null

    override fun initView() {
        // The cast is nullable; if the extra is missing, the run block is skipped and the views
        // keep their layout defaults.
        mExamPointDetailBean = intent.getSerializableExtra("data") as ExamPointDetailBean?
        setTitleText("李明")
        mExamPointDetailBean?.run {
            // The frequency becomes the star rating, so a frequency of 3 shows as 3.0 stars.
            rating_bar.rating = (frequency).toFloat()
            tv_exam_point_des.text = description
            tv_point_name.text = content
            tv_commit.text = "相关试题（${topicNum}题)"

            // Launches made through newIntent always carry a description, so this branch hides the
            // section only when the screen is opened some other way.
            if (StringUtils.isEmpty(description)) {
                ll_exam_point_des.visibility = View.GONE
            } else {
                ll_exam_point_des.visibility = View.VISIBLE
            }


            tv_commit.setOnClickListener {

            }
        }
    }
}
