/*
 * Binds each study package step into a list row: a cycling step icon, a numbered title, an
 * optional description and a lock marker. For type 1 steps with a chosen study, the row also shows
 * that study's teacher. Plan id and lock state come from the owning StudyPackageActivity. Row
 * clicks and re-select clicks go to listeners that receive this adapter and the step.
 */
package com.sellatia.cpa.ui.study

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder

class StudyPackageStepAdapter(val activity: StudyPackageActivity,context: Context, layoutId: Int, datas: MutableList<StudyPackageDetailBean.Step>) : EmptyAdapter<StudyPackageDetailBean.Step>(context, layoutId, datas) {

    override fun convert(holder: ViewHolder, data: StudyPackageDetailBean.Step, position: Int) {
        // The step object itself is changed here, so a step gets the activity's planId when it is
        // bound.
        data.planId = activity.planId
        val tvStepName = holder.getView<TextView>(R.id.tv_course_name)
        val tvCourseDes = holder.getView<TextView>(R.id.tv_course_des)
        val ivLock = holder.getView<ImageView>(R.id.iv_lock)
        val tvReSelect = holder.getView<TextView>(R.id.tv_re_select)
        val llTeacher = holder.getView<LinearLayout>(R.id.ll_teacher)
        val uavTeacher = holder.getView<UserAvatarView>(R.id.uav_teacher)
        val tvTeacherInstructors = holder.getView<TextView>(R.id.tv_teacher_instructors)
        val tvLearn = holder.getView<TextView>(R.id.tv_learn)
        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        // Icons repeat every four rows, and type 2 uses the _t set while any other type uses _v.
        // For example, position 5 gives 5 % 4 = 1, which shows ic_step_2.
        when (position % 4) {
            0 -> {
                if (data.type == 2) {
                    ivIcon.setImageResource(R.mipmap.ic_step_1_t)
                } else {
                    ivIcon.setImageResource(R.mipmap.ic_step_1_v)
                }
            }
            1 -> {
                if (data.type == 2) {
                    ivIcon.setImageResource(R.mipmap.ic_step_2_t)
                } else {
                    ivIcon.setImageResource(R.mipmap.ic_step_2_v)
                }
            }
            2 -> {
                if (data.type == 2) {
                    ivIcon.setImageResource(R.mipmap.ic_step_3_t)
                } else {
                    ivIcon.setImageResource(R.mipmap.ic_step_3_v)
                }
            }
            3 -> {
                if (data.type == 2) {
                    ivIcon.setImageResource(R.mipmap.ic_step_4_t)
                } else {
                    ivIcon.setImageResource(R.mipmap.ic_step_4_v)
                }
            }
        }

        // Numbers start at 1 and get a leading zero only below 10. Position 8 shows "09.",
        // position 9 shows "10." and position 99 shows "100.".
        if (position < 9) {
            tvStepName.text = "0" + (position + 1) + "." + data.name
        } else {
            tvStepName.text = "" + (position + 1) + "." + data.name
        }

        if (StringUtils.isEmpty(data.description)) {
            tvCourseDes.visibility = View.GONE
        } else {
            tvCourseDes.text = data.description
            tvCourseDes.visibility = View.VISIBLE
        }

        if (activity.isStepLock(data)) {
            ivLock.visibility = View.VISIBLE
        } else {
            ivLock.visibility = View.GONE
        }

        // The teacher row is shown only for type 1 steps that have a studyId. The re-select link
        // is made visible when the step offers more than one study.
        if (data.studyId != null && data.type == 1) {
            llTeacher.visibility = View.VISIBLE
            if (data.studyInfos != null && data.studyInfos.size > 1) {
                tvReSelect.visibility = View.VISIBLE
            }
            // The avatar and name come from the study whose studyId matches the step's, using its
            // first lecturer's avatar. A matching study with no lecturers sets neither.
            for (i in data.studyInfos.orEmpty()) {
                if (data.studyId == i.studyId) {
                    if (i.courseLecturers != null && !i.courseLecturers.isEmpty()) {
                        uavTeacher.setUserLogoUrl(i.courseLecturers[0].avatar)
                        tvTeacherInstructors.text = i.name
                    }
                }
            }
            tvReSelect.setOnClickListener(ReSelectClickListener(this, data))
        } else {
            llTeacher.visibility = View.GONE
            tvReSelect.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(ItemClickListener(this, data))
    }
}
