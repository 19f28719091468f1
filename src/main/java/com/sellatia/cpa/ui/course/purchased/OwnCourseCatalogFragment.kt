/*
 * Shows the chapter-and-section catalog of one course inside OwnCourseActivity and lets the user
 * pick a lesson or practice to play. Loading runs in two steps. initView fetches the course
 * detail, whose success calls refresh(). requestData fetches the chapter tree only once that
 * detail is set, since it needs the exam type. Each chapter row inflates its section views by hand
 * on every bind, and any change to expand state or to the current section redraws the whole list
 * with notifyDataSetChanged. The current section lives in the host activity: this fragment reads
 * it through getNowSection and changes it through changeNowSection or showLastSection after
 * fetching the section detail.
 */
package com.sellatia.cpa.ui.course.purchased

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.course.CourseCatalogBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.mvp.bean.course.CourseSectionBean
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.zhy.adapter.recyclerview.base.ViewHolder

class OwnCourseCatalogFragment : BaseRecycleFragment<CourseCatalogBean.Data>() {
    companion object{
        /**
         * Stores the id under the same key that initView reads back. A fragment created without
         * this factory has no arguments, so courseId stays null and nothing is loaded.
         */
        fun newInstance(courseID: Long):OwnCourseCatalogFragment{
            val catalogFragment = OwnCourseCatalogFragment()
            val bundle = Bundle()
            bundle.putLong("courseId", courseID)
            catalogFragment.arguments = bundle
            return catalogFragment
        }
    }
    /**
     * Null only when the fragment has no arguments. Bundle.getLong returns 0 for a missing key, so
     * a bundle without the id still gives a non-null 0.
     */
    var courseId: Long? = null
    /**
     * Set by getCourseDetail. It gates requestData and supplies the bought flag used for the trial
     * badge.
     */
    var mCourseDetailBean: CourseDetailBean? = null
    /**
     * Replaced on every tree load. Its isBought decides playability through isHasBuyCourse, which
     * is a different flag from the detail bean's getIsBought.
     */
    var mCourseCatalogBean: CourseCatalogBean? = null

    override fun initView() {
        val extral = arguments
        courseId = extral?.getLong("courseId")
        // The whole tree arrives in one request, so paging and pull-to-refresh are off and the
        // page argument of requestData is ignored.
        setLoadMoreAble(false)
        setRefreshAble(false)
        if (courseId != null) {
            getCourseDetail(courseId!!)
        }

        map = java.util.HashMap()
    }

    private fun getCourseDetail(id: Long) {
        DataManager.getInstance().getCourseDetail(id)
            .subscribe(object : DataHelper.OnResultListener<CourseDetailBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<CourseDetailBean>) {
                    mCourseDetailBean = response.data
                    // Only after this assignment can requestData proceed, because it does nothing
                    // while the detail is null.
                    refresh()
                }

            })
    }

    override fun getItemLayout(): Int {
        return R.layout.item_own_course_catalog_chapter
    }

    override fun onItemConvert(holder: ViewHolder, data: CourseCatalogBean.Data, position: Int) {
        val mTvChapterName = holder.getView<TextView>(R.id.tv_chapter_name)
        val mIvExpand = holder.getView<ImageView>(R.id.iv_expand)
        val mLlChild = holder.getView<LinearLayout>(R.id.ll_child)
        val mRlChapter = holder.getView<View>(R.id.rl_chapter)

        mTvChapterName.text = data.content

        // The trial badge shows only for items marked learnable while the detail says the course
        // is not bought. While the detail is still null the comparison is false, so no badge
        // shows. Bounds must be set because setCompoundDrawables draws nothing without them.
        if (data.isCanLearn == 1 && mCourseDetailBean?.getIsBought() == 0) {
            val drawable = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_try_to_learn)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvChapterName.setCompoundDrawables(null, null, drawable, null)
        } else {
            mTvChapterName.setCompoundDrawables(null, null, null, null)
        }
        if (mLlChild != null) {
            // Holders are recycled, so section views from an earlier bind are removed before
            // re-adding; otherwise sections would pile up across binds.
            mLlChild.removeAllViews()
        }
        if (data.children != null && data.children.isNotEmpty()) {
            for (d in data.children) {
                var v: View? = null
                // Type 1 builds a lesson row and type 2 a practice row; any other type adds no
                // view.
                when (d.type) {
                    1 -> {
                        v = getCourseChildView(d)
                    }
                    2 -> {
                        v = getPracticeChildView(d)
                    }
                    else -> {
                    }
                }
                if (v != null) {
                    mLlChild.addView(v)
                }
            }
        }
        if (data.expand) {
            mLlChild.visibility = View.VISIBLE
            mIvExpand.setImageResource(R.mipmap.ic_expand_arrow_up)
        } else {
            mLlChild.visibility = View.GONE
            mIvExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
        }

        mRlChapter.setOnClickListener {
            // The flag lives on the data object, so it survives rebinds. notifyDataSetChanged
            // rebinds every row, which re-inflates all section views. Expanding a chapter without
            // sections still flips the flag and shows a toast.
            data.expand = !data.expand
            if (data.expand && (data.children == null || data.children.isEmpty())) {
                showToast("暂无内容，正在积极准备中")
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun requestData(page: Int) {
        if (mCourseDetailBean != null) {
            // Sends the course id together with the exam type taken from the detail.
            DataManager.getInstance()
                    .selfCourseTree(courseId, mCourseDetailBean!!.getExamType())
                    .subscribe(object : DataHelper.OnResultListener<CourseCatalogBean> {
                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                        }

                        override fun onSuccess(response: BaseResponse<CourseCatalogBean>) {
                            setCourseCatalogData(response.data)
                        }

                    })
        }
    }

    var map: MutableMap<Int, Int>? = null

    /**
     * 获取课程章节item
     */
    private fun getCourseChildView(data: CourseCatalogBean.Data): View { //课程
        val v = View.inflate(requireContext(), R.layout.item_own_course_catalog_section_course, null)
        val mTvSectionName = v.findViewById<TextView>(R.id.tv_section_name)
        val mTvDuration = v.findViewById<TextView>(R.id.tv_duration)
        val mTvStatus = v.findViewById<TextView>(R.id.tv_status)
        val mTvLastLearn = v.findViewById<TextView>(R.id.tv_last_learn)
        val playIcon = v.findViewById<ImageView>(R.id.iv_playing)

        mTvSectionName.text = data.content
        mTvDuration.text = (data.studyDuration?.toInt()).toString() + "分钟"

        // Finished takes precedence over the percentage. Otherwise 0 hides the label, and a value
        // such as 40 shows the prefix followed by 40%.
        if (data.isFinished == 1) {
            mTvStatus.visibility = View.VISIBLE
            mTvStatus.text = getString(R.string.str_study_complet)
        } else {
            if (data.studyPercent == 0) {
                mTvStatus.visibility = View.GONE
            } else {
                mTvStatus.visibility = View.VISIBLE
                mTvStatus.text = "已学习" + data.studyPercent + "%"
            }
        }

        if (data.isCanLearn == 1 && mCourseDetailBean?.getIsBought() == 0) {
            val drawable = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_try_to_learn)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvSectionName.setCompoundDrawables(null, null, drawable, null)
        } else {
            mTvSectionName.setCompoundDrawables(null, null, null, null)
        }

        // The highlight and the play icon follow the activity's current section, matched by
        // equality. Outside OwnCourseActivity getNowSection is null, so nothing is highlighted.
        if (data == getNowSection()) {
            mTvSectionName.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))
            playIcon.visibility = View.VISIBLE
        } else {
            mTvSectionName.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            playIcon.visibility = View.GONE
        }

        v.setOnClickListener { onSectionClick(data) }
        return v
    }

    /**
     * Treats the sections of all chapters as one flat ordered list and returns the one after
     * selectSection, crossing into the next chapter when needed. For example, with chapters [a, b]
     * and [c], the section after b is c. Returns null when the selection is last, is not found, or
     * either input is null; chapters with no children are skipped.
     */
    fun getNextSection(selectSection: CourseCatalogBean.Data?): CourseCatalogBean.Data? {
        if (listData != null && selectSection != null) {
            var isFind = false
            for (d in listData!!) {
                if (d.children != null && d.children.isNotEmpty()) {
                    for (s in d.children) {
                        if (isFind) {
                            return s
                        }
                        if (s == selectSection) {
                            isFind = true
                        }
                    }
                }
            }
        }
        return null
    }

    private fun getNowSection(): CourseCatalogBean.Data? {
        val activity = activity
        return if (activity is OwnCourseActivity) {
            (activity as OwnCourseActivity).nowSection
        } else null
    }

    private fun onSectionClick(data: CourseCatalogBean.Data) {
        setSelectSection(data)
    }

    /**
     * 课程测试解析播放
     */
    fun playExplanationAfterClass(data: CourseCatalogBean.Data) {
        // Follows the same flow as setSelectSection but skips the playability check and passes
        // true as the last argument of changeNowSection. It is reached only from the explain link
        // of a finished practice.
        DataManager.getInstance().getSectionDetail(data.id)
            .subscribe(object : DataHelper.OnResultListener<CourseSectionBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<CourseSectionBean>) {
                    if (activity is OwnCourseActivity) {
                        (activity as OwnCourseActivity).changeNowSection(data, response.data, true)
                    }
                    adapter?.notifyDataSetChanged()
                }

            })
    }

    /**
     * 练习
     */
    private fun getPracticeChildView(data: CourseCatalogBean.Data): View { //练习
        val v = View.inflate(requireContext(), R.layout.item_own_course_catalog_section_practice, null)
        val mTvSectionName = v.findViewById<TextView>(R.id.tv_section_name)
        val mTvPractice = v.findViewById<TextView>(R.id.tv_practice)
        val mSDifficulty = v.findViewById<RatingBar>(R.id.s_difficulty)
        val mTvExplain = v.findViewById<TextView>(R.id.tv_explain)

        // An unfinished practice hides both the rating and the explain link, and the link gets a
        // click listener only in the finished branch. mastery is written directly as the rating's
        // progress.
        if (data.isFinished == 0) {
            mSDifficulty.visibility = View.GONE
            mTvExplain.visibility = View.GONE
        } else {
            mSDifficulty.visibility = View.VISIBLE
            if (data.isConfigExplanation == 1) {
                mTvExplain.visibility = View.VISIBLE
            } else {
                mTvExplain.visibility = View.GONE
            }
            mSDifficulty.progress = data.mastery
            mTvExplain.setOnClickListener {
                playExplanationAfterClass(data)
            }
        }

        if (data.isCanLearn == 1 && mCourseDetailBean?.getIsBought() == 0) {
            val drawable = ContextCompat.getDrawable(requireContext(), R.mipmap.ic_try_to_learn)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvSectionName.setCompoundDrawables(null, null, drawable, null)
        } else {
            mTvSectionName.setCompoundDrawables(null, null, null, null)
        }

        if (data == getNowSection()) {
            mTvSectionName.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))
        } else {
            mTvSectionName.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        }

        mTvSectionName.text = data.content
        // Shows the practice's question count followed by a suffix.
        mTvPractice.text = data.topicNum.toString() + "题"
        v.setOnClickListener { onSectionClick(data) }
        return v
    }

    private val isPlaying: Boolean
        get() = getNowSection() != null

    /**
     * True when the catalog says the course is bought or the item itself is learnable. Before the
     * first tree load mCourseCatalogBean is null, so the bought part is false.
     */
    private fun isSectionCanPlay(data: CourseCatalogBean.Data): Boolean {
        return isHasBuyCourse || data.isCanLearn == 1
    }

    /**
     * For a playable section, fetches its detail and then hands both to the activity with false as
     * the last argument. It then redraws the list so the highlight moves. On failure only a toast
     * shows and the current section is unchanged. A section that cannot be played opens the
     * purchase dialog instead.
     */
    fun setSelectSection(data: CourseCatalogBean.Data) {
        if (isSectionCanPlay(data)) {
            DataManager.getInstance().getSectionDetail(data.id)
                .subscribe(object : DataHelper.OnResultListener<CourseSectionBean> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }

                    override fun onSuccess(response: BaseResponse<CourseSectionBean>) {
                        if (activity is OwnCourseActivity) {
                            (activity as OwnCourseActivity).changeNowSection(data, response.data, false)
                        }
                        adapter?.notifyDataSetChanged()
                    }

                })
        } else {
            showNotBuyCourseDialog(data)
        }
    }

    /**
     * 弹窗提示购买
     */
    private fun showNotBuyCourseDialog(data: CourseCatalogBean.Data) {
        // Returns when the fragment is detached, since the dialog needs a context and the
        // childFragmentManager.
        if (context == null) {
            return
        }
        val dialog: CommonConfirmDialog
        // Type 1 gets lesson wording and type 2 practice wording; any other type shows no dialog.
        // The left button's handler is empty, the right button closes the host activity, and both
        // variants use the same tag.
        if (data.type == 1) {
            dialog = CommonConfirmDialog.getBuilder()
                .setTitle("你还未拥有该课程的听课权限")
                .setInfo("购买此学习包，可解锁此学习包内课程的听课权限")
                .setLeftButtonText("稍后解锁")
                .setLeftButtonOnClick(object : View.OnClickListener {
                    override fun onClick(v: View) {}
                })
                .setRightButtonText("前往解锁")
                .setRightButtonColor(R.color.text_black)
                .setRightButtonOnClick(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        finishActivity()
                    }
                })
                .build()
            dialog.show(childFragmentManager, "showNotBuyCourseDialogCourse")
        } else if (data.type == 2) {
            dialog = CommonConfirmDialog.getBuilder()
                .setTitle("你还未拥有该课程的做题权限")
                .setInfo("购买此学习包，可解锁此学习包内课程的做题权限")
                .setLeftButtonText("稍后解锁")
                .setLeftButtonOnClick(object : View.OnClickListener {
                    override fun onClick(v: View) {}
                })
                .setRightButtonText("前往解锁")
                .setRightButtonColor(R.color.text_black)
                .setRightButtonOnClick(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        finishActivity()
                    }
                })
                .build()
            dialog.show(childFragmentManager, "showNotBuyCourseDialogCourse")
        }
    }

    /**
     * 通知主界面改变视频
     */
    fun showLastSection(lastStudySection: CourseCatalogBean.LastStudySection, section: CourseCatalogBean.Data) { //加载视频
        // Before the activity receives the fetched detail, its mediaType is overwritten with the
        // one from the resume record.
        DataManager.getInstance().getSectionDetail(section.id)
            .subscribe(object : DataHelper.OnResultListener<CourseSectionBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }

                override fun onSuccess(response: BaseResponse<CourseSectionBean>) {
                    if (activity is OwnCourseActivity) {
                        response.data.mediaType = lastStudySection.mediaType
                        (activity as OwnCourseActivity).showLastSection(section, response.data)
                    }
                    adapter?.notifyDataSetChanged()
                }

            })
    }

    /**
     * 判断是否拥有该课程
     */
    val isHasBuyCourse: Boolean
        get() = mCourseCatalogBean != null && mCourseCatalogBean!!.isBought == 1

    /**
     * Two paths. On the first load (list still empty, tree non-empty) it picks the section to
     * resume and expands its chapter. On later loads it only carries each chapter's expand flag
     * over to the new objects by id. A null chapterTree is treated as empty by the else branch's
     * loop.
     */
    private fun setCourseCatalogData(data: CourseCatalogBean) {
        // Assigned first, so a lastStudySection written below through mCourseCatalogBean is the
        // same object later read as data.lastStudySection.
        mCourseCatalogBean = data
        if (listData.isNullOrEmpty() && (data.chapterTree != null && data.chapterTree.size > 0)) {
            // With no server resume point, the first chapter is expanded. If that chapter's first
            // section is playable, a resume record pointing at it is created; otherwise there is
            // no resume point.
            if (mCourseCatalogBean!!.lastStudySection == null && listData.isNullOrEmpty() && data.chapterTree[0].children != null && data.chapterTree[0].children.isNotEmpty()) {
                data.chapterTree[0].expand = true
                if (data.chapterTree[0].children != null && data.chapterTree[0].children.size > 0) {
                    if (isSectionCanPlay(data.chapterTree[0].children[0])) {
                        val section = CourseCatalogBean.LastStudySection()
                        section.sectionId = data.chapterTree[0].children[0].id
                        mCourseCatalogBean!!.lastStudySection = section
                    }
                }
            }
            val activity = activity
            if (activity is OwnCourseActivity) {
                // A section id handed over by the activity overrides any resume point and is then
                // cleared, so it applies to this first load only. For example, with server resume
                // section 17 and activity id 42, section 42 is loaded.
                if ((activity as OwnCourseActivity).sectionId != null) {
                    val section = CourseCatalogBean.LastStudySection()
                    section.sectionId = (activity as OwnCourseActivity).sectionId!!
                    mCourseCatalogBean!!.lastStudySection = section
                    (activity as OwnCourseActivity).sectionId = null
                }
            }
            //设置目录
            for (d in data.chapterTree) {
                if (listData!!.contains(d)) {
                    val oldData = listData!![listData!!.indexOf(d)]
                    d.select = oldData.select
                    d.expand = oldData.expand
                }
                // A chapter with null children is treated as having no sections.
                for (s in d.children.orEmpty()) {
                    // When nothing is playing, the chapter holding the resume section is expanded
                    // and that section is loaded. When something is playing, only the chapter of
                    // the current section is expanded and playback is not replaced.
                    if (getNowSection() == null) {
                        if (s.id == if (data.lastStudySection == null) null else data.lastStudySection!!.sectionId) {
                            d.expand = true
                            showLastSection(data.lastStudySection, s)
                        }
                    } else {
                        if (getNowSection() == s) {
                            d.expand = true
                        }
                    }
                }
            }
            setData(data.chapterTree)
        } else {
            // Later loads keep each chapter's expand flag by matching ids against the old list;
            // for example, chapter 5 stays open if it was open before. select is not carried over
            // here, and the current section's chapter is not auto-expanded.
            for (d in data.chapterTree.orEmpty()) {
                for (oldD in listData!!) {
                    if (d.id == oldD.id) {
                        d.expand = oldD.expand
                    }
                }
            }
            setData(data.chapterTree)
        }
    }

    private fun finishActivity() {
        // Does nothing when the fragment is detached from its activity.
        if (activity != null) {
            activity!!.finish()
        }
    }

}
