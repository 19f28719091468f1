/*
 * Shows a dialog listing the courses offered for one step of a study package, with the course
 * already chosen for that step listed first. The step and package come in through the two-argument
 * constructor, and initView builds the list only when a step is present. Each row shows the
 * course's first lecturer, its joined tags, its name and duration, and a button labelled by
 * isSelect. Tapping an unchosen course first registers it on the server through addPackageStep. A
 * chosen course opens at once. goCoursePage records an analytics event, opens the page for the
 * course type, and closes the dialog.
 */
package com.sellatia.cpa.ui.study

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.ui.course.purchased.NetDiskCourseActivity
import com.sellatia.cpa.ui.course.purchased.OwnCourseActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.BaseAlertDialog
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

class SelectTeacherDialog : BaseAlertDialog {
    /**
     * Holds the step whose studyInfos fill the list; its studyId marks the chosen course.
     */
    var step: StudyPackageDetailBean.Step? = null
    var adapter: EmptyAdapter<StudyPackageDetailBean.StudyInfo>? = null
    var listData: MutableList<StudyPackageDetailBean.StudyInfo>? = null

    /**
     * Supplies the package name and subject type, which are only used for the analytics event.
     */
    var mStudyPackageDetailBean : StudyPackageDetailBean? = null

    constructor(studyPackageDetailBean: StudyPackageDetailBean?,step: StudyPackageDetailBean.Step) : super() {
        this.step = step
        this.mStudyPackageDetailBean = studyPackageDetailBean
    }

    /**
     * With this constructor step stays null, so initView returns early and no list is built.
     */
    constructor() : super()

    override fun initView() {
        step ?: return
        initRvView()
    }

    private fun initRvView(){
        // The list is rebuilt from scratch each time initView runs.
        listData = ArrayList()
        //除已选课程外的其余课程
        val set: MutableList<StudyPackageDetailBean.StudyInfo> = ArrayList()
        set.addAll(step!!.studyInfos)

        //遍历所有课程进行筛选，拿出已经选择的课程
        for (info in step!!.studyInfos) {
            // Moves the chosen course from the remainder to the front: for studyInfos [A, B, C]
            // where B matches step.studyId, listData becomes [B, A, C].
            if (isSelect(info)) {
                set.remove(info)
                listData?.add(info)
            }
        }
        //把当前方案课程循环添加到list最后，这个顺序为了排序，已选课程始终在最上面
        listData?.addAll(set)
        adapter = object : EmptyAdapter<StudyPackageDetailBean.StudyInfo>(context, R.layout.item_study_course_teacher, listData) {
            override fun convert(holder: ViewHolder, data: StudyPackageDetailBean.StudyInfo, position: Int) {
                val mIvTeacher = holder.getView<ImageView>(R.id.iv_teacher)
                val mTvTeacherName = holder.getView<TextView>(R.id.tv_teacher_name)
                val tvTags = holder.getView<TextView>(R.id.tv_tags)
                val tvCurriculumName = holder.getView<TextView>(R.id.tv_curriculum_name)
                val tvSelect = holder.getView<TextView>(R.id.tv_select)
                val mCourseTime = holder.getView<TextView>(R.id.tv_study_duration)
                //课程对应导师列表
                if (!data.courseLecturers.isNullOrEmpty()) {
                    // Only the first lecturer is shown. When the list is null or empty, this row's
                    // image and name are not set here.
                    Glide.with(requireContext())
                        .load(data.courseLecturers[0].avatar)
                        .into(mIvTeacher)
                    mTvTeacherName.text = data.courseLecturers[0].name
                }
                //课程标签列表
                if (!data.courseTags.isNullOrEmpty()) {
                    var tagsStr = ""
                    for (tag in data.courseTags) {
                        tagsStr += "," + tag.content
                    }
                    // The loop adds a comma before every tag, so the first character is dropped:
                    // tags "x" and "y" build ",x,y", which becomes "x,y".
                    tagsStr = if (tagsStr != "") tagsStr.substring(1) else tagsStr
                    tvTags.text = tagsStr
                }
                tvCurriculumName.text = data.name
                //课程时长，分钟转为小时
                mCourseTime.text = "" + DateUtil.min2H(data.studyDuration)
                //判断选中
                if (isSelect(data)) {
                    tvSelect.text = "已选"
                    tvSelect.setBackgroundResource(R.drawable.shape_gray_bg_3dp)
                } else {
                    tvSelect.text = "跟学"
                    tvSelect.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
                }
                //跟学逻辑：已选择的直接打开课程页，没选择的先请求选择，成功后再打开课程页
                tvSelect.setOnClickListener { onSelect(data) }
            }
        }
        // requireView means this must run after the dialog's view exists; the layout from layoutId
        // must contain rv_teacher.
        val rvTeacher = (requireView().findViewById<View>(R.id.rv_teacher) as RecyclerView?)
        rvTeacher!!.adapter = adapter
        rvTeacher.layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    //判断选择
    private fun onSelect(data: StudyPackageDetailBean.StudyInfo) {
        if (!isSelect(data)) {
            // step is non-null here, since rows exist only after initView passed its step check.
            // The server call links the tapped course to this step of the package.
            DataManager.getInstance().addPackageStep(step!!.packageId, step!!.id, data.studyId).subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    // The course page opens only after the server accepts the choice.
                    goCoursePage(data)
                }

                override fun onFail(errCode: Int?, msg: String?) {
                    // On failure only the message is shown, and the dialog stays open.
                    showToast(msg)
                }
            })
        } else {
            goCoursePage(data)
        }
    }

    //    统计打开方式跟课程类型
    private fun goCoursePage(data: StudyPackageDetailBean.StudyInfo) {
        var teacherName = ""
        var teacherIds = ""
        // A null lecturer list is treated as empty, and both strings then stay blank.
        for (lecturer in data.courseLecturers.orEmpty()) {
            teacherName += "/" + lecturer.name
            teacherIds += "/" + lecturer.id
        }
        if (teacherName.length > 0) {
            // Names and ids are joined with "/": lecturers X (id 3) and Y (id 7) give "X/Y" and
            // "3/7".
            teacherName = teacherName.substring(1)
        }
        if (teacherIds.length > 0) {
            teacherIds = teacherIds.substring(1)
        }
        // Type 1 opens the own-course page with the source label "自有". Any other type opens the
        // net-disk page and records "百度网盘", logging after the launch instead of before it.
        if (data.type == 1) {
            SellaTiaCollect.courseDetail(requireContext(),
                mStudyPackageDetailBean?.name,
                step?.packageId,
                data.name,
                data.studyId,
                mStudyPackageDetailBean?.subjectType,
                teacherName,
                teacherIds,
                "自有")
            OwnCourseActivity.newIntent(requireContext(), data.studyId, step?.packageId, step?.planId)
        } else {
            NetDiskCourseActivity.newIntent(requireContext(), data.studyId, step?.packageId, step?.planId)
            SellaTiaCollect.courseDetail(requireContext(),
                mStudyPackageDetailBean?.name,
                step?.packageId,
                data.name,
                data.studyId,
                mStudyPackageDetailBean?.subjectType,
                teacherName,
                teacherIds,
                "百度网盘")
        }
        //关闭对话框
        dismiss()
    }

    //判断课程是否已选择
    fun isSelect(data: StudyPackageDetailBean.StudyInfo): Boolean {
        // The course counts as chosen when its studyId equals the step's studyId. With no step the
        // left side is null.
        return step?.studyId == data.studyId
    }

    override fun layoutId(): Int {
        return R.layout.dialog_select_teacher
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
