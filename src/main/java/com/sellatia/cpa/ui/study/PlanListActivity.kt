/*
 * Shows a paged list of study plans, one row per plan, built on a list base class. The base class
 * calls requestData with a page number, and each reply's list goes back through setData.
 * onItemConvert binds each row and wires its taps. Tapping the avatar or the teacher name opens
 * that senior's detail page, and tapping the row opens the plan itself.
 */
package com.sellatia.cpa.ui.study

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.task.HomePlanBean
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder

class PlanListActivity : BaseRecycleActivity<HomePlanBean>() {

    override fun getItemLayout(): Int {
        return R.layout.item_plan_list
    }

    override fun initView() {
        super.initView()
        setTitleText("全部计划")
    }

    override fun onItemConvert(holder: ViewHolder, data: HomePlanBean, position: Int) {
        val mIvAvatar = holder.getView<UserAvatarView>(R.id.iv_avatar)
        val mTvStudyNum = holder.getView<TextView>(R.id.tv_study_num)
        val mTvPlanName = holder.getView<TextView>(R.id.tv_plan_name)
        val mTvTeacher = holder.getView<TextView>(R.id.tv_study_teacher)

        mIvAvatar.setUserLogoUrl(data.seniorAvatar)
        // The count is shown before a fixed suffix, so a studyNumber of 12 displays as "12人已学".
        mTvStudyNum.text = data.studyNumber.toString() + "人已学"
        mTvPlanName.text = data.planName
        mTvTeacher.text = data.seniorName

        mIvAvatar.setOnClickListener {
            // Inside run, seniorId is the row item's own field, and this@PlanListActivity supplies
            // the activity as the context.
            data?.run {
                SeniorsDetailActivity.newIntent(this@PlanListActivity, seniorId)
            }
        }
        mTvTeacher.setOnClickListener {
            data?.run {
                SeniorsDetailActivity.newIntent(this@PlanListActivity, seniorId)
            }
        }

        // This looks up cl_root inside this row, so each row's container opens that row's plan.
        var root = holder.itemView.findViewById<ConstraintLayout>(R.id.cl_root)
        root?.setOnClickListener {
            data?.run {
                StudyPlanActivity.newIntent(this@PlanListActivity, planId, seniorId, seniorName)
            }
        }

        // The whole row view also opens the plan, with the same three values the cl_root listener
        // passes.
        holder.itemView.setOnClickListener {
            StudyPlanActivity.newIntent(this@PlanListActivity, data.planId, data.seniorId, data.seniorName)
        }
    }

    override fun requestData(page: Int) {
        // The page size is fixed at 20, and only the page number varies between calls.
        DataManager.getInstance().planList(page, 20).subscribe(object:
            DataHelper.OnResultListener<ListBean<HomePlanBean>> {
            override fun onSuccess(response: BaseResponse<ListBean<HomePlanBean>>) {
                // Only the inner list of the response reaches the base class, and any other
                // ListBean fields are ignored here.
                setData(response.data.list)
            }

            override fun onFail(errCode: Int?, msg: String?) {
                showToast(msg)
                // On failure the server message is shown and overLoad is called, which the success
                // path does not do here.
                overLoad()
            }

        })
    }
}
