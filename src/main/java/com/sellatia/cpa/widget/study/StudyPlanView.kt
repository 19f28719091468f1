/*
 * A FrameLayout that inflates one layout holding a vertical list of study plan items for a single
 * pass year, and fills it from plan data. Every constructor inflates that layout and then builds
 * the adapter over listData, so both exist before any setter is called. setSeniors only stores the
 * senior's details. Item click handlers read those details later. setPlanData replaces the list
 * contents and fills the year header and its description. Because clicks read seniorsDetail when
 * they happen, setSeniors still takes effect when it is called after setPlanData.
 */
package com.sellatia.cpa.widget.study

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.checkLogin
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.bean.study.SeniorsDetail
import com.sellatia.cpa.ui.study.StudyPlanActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 学习规划
 */
class StudyPlanView : FrameLayout {

    /**
     * The same list instance is handed to the adapter, so setPlanData changes it in place instead
     * of building a new adapter.
     */
    var listData: MutableList<SeniorsDetail.PlansItem>? = null

    var adapter: EmptyAdapter<SeniorsDetail.PlansItem>? = null

    /**
     * 学霸信息
     */
    var seniorsDetail: SeniorsDetail? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_study_plan_year, this)
        initRvView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(context, R.layout.view_study_plan_year, this)
        initRvView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defInt: Int) : super(
        context, attributeSet, defInt
    ) {
        inflate(context, R.layout.view_study_plan_year, this)
        initRvView()
    }

    /**
     * Runs after inflate because it looks up rv_plans in the inflated layout.
     */
    private fun initRvView() {
        listData = ArrayList()
        adapter = object : EmptyAdapter<SeniorsDetail.PlansItem>(
            context, R.layout.item_seniors_plan, listData
        ) {
            override fun convert(
                holder: ViewHolder,
                data: SeniorsDetail.PlansItem,
                position: Int
            ) {
                val tvTitle = holder.getView<TextView>(R.id.tv_plan_title)
                val tvName = holder.getView<TextView>(R.id.tv_plan_name)
                val tvEx = holder.getView<TextView>(R.id.tv_plan_explain)
                val uavs = holder.getView<StudyUavsView>(R.id.saw_plan_uav)
                val tvPercent = holder.getView<TextView>(R.id.tv_study_percent)
                val tvUnit = holder.getView<TextView>(R.id.tv_study_percent_unit)

                tvName.text = data.name
                tvTitle.text = data.subject
                tvEx.text = data.explanation
                // A rate of 0 hides both the percent and the unit. A rate of 35 shows "35%" with
                // the unit. Both branches set visibility because holders are reused, and a holder
                // that last showed a 0 rate would otherwise stay hidden.
                if (data.rate == 0) {
                    tvPercent.visibility = GONE
                    tvUnit.visibility = GONE
                } else {
                    tvPercent.text = data.rate.toString() + "%"
                    tvPercent.visibility = VISIBLE
                    tvUnit.visibility = VISIBLE
                }
                uavs.setAvatarsList(data.avatarImgs)
                // seniorsDetail is read at tap time, not at bind time. Nothing happens unless
                // checkLogin returns true.
                holder.itemView.setOnClickListener {
                    if (checkLogin(context)) {
                        // The event is recorded before the plan screen is opened.
                        SellaTiaCollect.studyPlanView(context, data.name, data.id, seniorsDetail?.name,seniorsDetail?.id,"学霸")
                        StudyPlanActivity.newIntent(context, data.id, seniorsDetail?.id, seniorsDetail?.name)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_plans).apply {
            // The qualified name is needed because inside apply a plain adapter refers to the
            // RecyclerView's own property.
            adapter = this@StudyPlanView.adapter
            layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

    }

    fun setSeniors(seniorsDetail: SeniorsDetail?) {
        this.seniorsDetail = seniorsDetail
    }

    fun setPlanData(plan: SeniorsDetail.Plans) {
        // A null or empty plans list leaves the items already shown in place. Only the header and
        // description below are updated.
        if (plan.plans != null && plan.plans!!.isNotEmpty()) {
            listData?.apply {
                clear()
                addAll(plan.plans!!)
            }
            adapter?.notifyDataSetChanged()
        }

        //设置过考年份
        findViewById<TextView>(R.id.tv_plan_years).text = plan.type.toString() + "年过考"
        //过考年份简介
        if (StringUtils.isEmpty(plan.typeDescription)) {
            // When StringUtils.isEmpty reports the description empty, the view is hidden.
            findViewById<TextView>(R.id.tv_plan_years_des).apply {
                visibility = GONE
            }
        } else {
            // VISIBLE is set explicitly because an earlier call may have hidden this view.
            findViewById<TextView>(R.id.tv_plan_years_des).apply {
                visibility = VISIBLE
            }
            findViewById<TextView>(R.id.tv_plan_years_des).text = plan.typeDescription
        }
    }
}
