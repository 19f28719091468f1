/*
 * Lists the files downloaded for one course on three swipeable pages (audio, video and course
 * material) and lets the user select and delete them. Callers enter through the companion's
 * newIntent overloads, which open the screen with a course and a starting page, or open the
 * downloads list when no stored course exists. initView builds the pager first, then reads the
 * course from the intent and loads its downloaded sections, grouping them into chapters and
 * passing each list to its fragment on the UI thread. Select-all, delete and the delete-count
 * label act only on the page given by view_page.currentItem (0, 1 or 2), while the edit toggle
 * switches all three fragments at once.
 */
package com.sellatia.cpa.ui.course.download

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.db.download.ChapterDB
import com.sellatia.cpa.db.download.CourseDB
import com.sellatia.cpa.db.download.DownloadDataBase
import com.sellatia.cpa.db.download.SectionDB
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.util.DownloadHelper
import com.sellatia.cpa.util.ThreadPoolUtils
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_course_download_manage.*

class CourseDownloadManageActivity : BaseActivity() {

    companion object {

        /**
         * Looks up the stored course by id, exam type and subject type inside a ThreadPoolUtils
         * task, then passes the result, which may be null, to the nullable overload, so that
         * overload runs on the pool thread as well.
         */
        fun newIntent(context: Context, course: CourseDetailBean, type :Int) {
            ThreadPoolUtils.getInstance().execute {
                val courseDB = DownloadDataBase.getInstance(context).courseDao.getCourse(course.id,course.getExamType(),course.getSubjectType())
                newIntent(context, courseDB,type)
            }
        }

        /**
         * Opens the screen on the audio page.
         */
        fun newIntent(context: Context, course: CourseDB) {
            newIntent(context, course, TYPE_AUDIO)

        }
        /**
         * When the course is null, opens MyDownloadActivity with TYPE_OWN instead. Otherwise type
         * becomes the starting page index read by initTabLayout.
         */
        fun newIntent(context: Context, course: CourseDB?,type: Int) {
            if (course != null) {
                val intent = Intent(context, CourseDownloadManageActivity::class.java)
                intent.putExtra("course", course)
                intent.putExtra("type",type)
                context.startActivity(intent)
            } else {
                MyDownloadActivity.newIntent(context, MyDownloadActivity.TYPE_OWN)
            }
        }

        /**
         * These values equal the page indexes in the order initTabLayout adds them, so
         * setCurrentItem(type) opens the matching tab.
         */
        val TYPE_AUDIO = 0
        val TYPE_VIDEO = 1
        val TYPE_DATA = 2

    }

    // Audio and video use the same fragment class and differ only in the chapter list
    // getDownloadData gives each one.
    var audioDownloadFragment: VideoSelectDownloadManageFragment? = null
    var videoDownloadFragment: VideoSelectDownloadManageFragment? = null
    var courseDataDownloadManageFragment: CourseDataDownloadManageFragment? = null
    var adapter: FragmentPagerAdapter? = null


    // The order of items here fixes the page indexes 0, 1 and 2 that every currentItem check in
    // this class depends on.
    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem> = arrayListOf()
    // Tracks whether the bottom bar with select-all and delete is visible. tv_edit flips it
    // through showEditView.
    var editLayoutShowing = false
    var course: CourseDB? = null
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:layoutId")
        MonitorTime.start()
       return R.layout.activity_course_download_manage
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:initView")
        MonitorTime.start()
        // Must run before refreshData, because the download results are delivered to the fragment
        // fields created here.
        initTabLayout()
        // With no course in the intent, the name and the page data stay empty and only the
        // selection controls are refreshed.
        course = intent.getSerializableExtra("course") as CourseDB?
        course?.let {
            tv_course_name.text = it.courseName
            refreshData()
        }
        // Sets the initial delete label and select-all icon for the starting page.
        refreshFileSelect()

        iv_all_select.setOnClickListener {
            onSelectAllClick()
        }
        tv_all_select.setOnClickListener {
            onSelectAllClick()
        }

        tv_del.setOnClickListener {
            onDelClick()
        }

        tv_edit.setOnClickListener {
            showEditView(!editLayoutShowing)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:loadData")
    }

    /**
     * 初始化 TabLayout
     */
    private fun initTabLayout() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:initTabLayout")
        MonitorTime.start()
        // A missing extra opens the audio page.
        val type = intent.getIntExtra("type", TYPE_AUDIO)
        fragmentList.clear()
        audioDownloadFragment = VideoSelectDownloadManageFragment()
        videoDownloadFragment = VideoSelectDownloadManageFragment()
        courseDataDownloadManageFragment = CourseDataDownloadManageFragment()
        fragmentList.add(FragmentPagerAdapter.PageItem("音频", audioDownloadFragment!!))
        fragmentList.add(FragmentPagerAdapter.PageItem("视频", videoDownloadFragment!!))
        fragmentList.add(FragmentPagerAdapter.PageItem("资料", courseDataDownloadManageFragment!!))
        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)

        // A limit of 4 is more than the three pages, so every fragment stays attached and can
        // receive edit-mode and data updates while off screen.
        view_page.offscreenPageLimit = 4
        view_page.adapter = adapter

        view_page.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The delete count and select-all icon describe only the current page, so they are
            // recomputed whenever the page changes.
            override fun onPageSelected(position: Int) {
               refreshFileSelect()
            }
        })
        tab_layout.setViewPager(view_page)
        view_page.setCurrentItem(type)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:initTabLayout")
    }

    /**
     * 显示编辑布局
     */
    private fun showEditView(isSHow: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:showEditView")
        MonitorTime.start()
        // Updates the flag first so that the tv_edit click handler inverts the new state next
        // time.
        editLayoutShowing = isSHow
        if (editLayoutShowing) {
            tv_edit.text = "取消"
            cl_bottom.visibility = View.VISIBLE
        } else {
            tv_edit.text = "编辑"
            cl_bottom.visibility = View.GONE
        }
        // All three fragments switch edit mode, not just the visible one, so their state stays
        // consistent when the user swipes.
        audioDownloadFragment?.showEditLayout(isSHow)
        videoDownloadFragment?.showEditLayout(isSHow)
        courseDataDownloadManageFragment?.showEditLayout(isSHow)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:showEditView")
    }

    private fun onSelectAllClick() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:onSelectAllClick")
        MonitorTime.start()
        // Any page index other than 0, 1 or 2 does nothing.
        if(view_page.currentItem == 0){
            audioDownloadFragment?.selectAll()
        }else if(view_page.currentItem == 1){
            videoDownloadFragment?.selectAll()
        }else if(view_page.currentItem == 2){
            courseDataDownloadManageFragment?.selectAll()
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:onSelectAllClick")
    }
    /**
     * 删除选中
     */
    private fun onDelClick() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:onDelClick")
        MonitorTime.start()
        // Starts as an empty list and is replaced by the current fragment's selection, which can
        // be null if that fragment is null. Null or empty shows a toast and deletes nothing.
        var delSections:MutableList<SectionDB>? = mutableListOf()
        if(view_page.currentItem == 0){
            delSections = audioDownloadFragment?.getSelectSection()
        }else if(view_page.currentItem == 1){
            delSections = videoDownloadFragment?.getSelectSection()
        }else if(view_page.currentItem == 2){
            delSections = courseDataDownloadManageFragment?.selectSection
        }
        if (delSections.isNullOrEmpty()) {
            showToast("请先选择需要删除的文件")
        } else {
            // Inside execute, deletes through DownloadHelper, empties the list, posts
            // on_del_course_file with the course, and then reloads through refreshData. course!!
            // expects a course to have come from the intent.
            execute {
                showLoadingDialog()
                DownloadHelper(this).delSection(this, delSections)
                delSections?.clear()
                showToast("删除成功")
                dismissLoadingDialog()
                postEvent(course!!, "on_del_course_file")
                refreshData()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:onDelClick")
    }
    // Does nothing when no course was passed in.
    private fun refreshData(){
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:refreshData")
        MonitorTime.start()
        this.course?.let {
            getDownloadData(it.id)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:refreshData")
    }
    /**
     * 获取下载音频视频等
     */
    fun getDownloadData(courseId: Long) {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:getDownloadData")
        MonitorTime.start()
        execute {
            val downloadSection = DownloadDataBase.getInstance(this).sectionDao.getSectionByCourseId(courseId)
            showLog("getDownloadData = $courseId$downloadSection")
            var audioChapterList:MutableList<ChapterDB> = mutableListOf()
            var videoChapterList:MutableList<ChapterDB> = mutableListOf()
            var dataList: MutableList<SectionDB> = mutableListOf()
            val audioSectionMap = hashMapOf<Long, ChapterDB>()
            val videoSectionMap = hashMapOf<Long, ChapterDB>()
            downloadSection.forEach {
                if(it.type == 1){
                    if (audioSectionMap.containsKey(it.chapterId)) {
                        audioSectionMap[it.chapterId]?.children?.add(it)
                    } else {
                        val audioChapter = ChapterDB()
                        audioChapter.chapterId = it.chapterId
                        audioChapter.chapterName = it.chapterName
                        audioChapter.courseDBId = it.courseDBId
                        audioChapter.children = mutableListOf()
                        audioChapter.children?.add(it)
                        audioChapter.position = it.chapterPosition
                        audioChapter.expand = true
                        audioSectionMap[it.chapterId] = audioChapter
                    }
                }else if(it.type == 2){
                    if (videoSectionMap.containsKey(it.chapterId)) {
                        videoSectionMap[it.chapterId]?.children?.add(it)
                    } else {
                        val videoChapter = ChapterDB()
                        videoChapter.chapterId = it.chapterId
                        videoChapter.chapterName = it.chapterName
                        videoChapter.courseDBId = it.courseDBId
                        videoChapter.children = mutableListOf()
                        videoChapter.children?.add(it)
                        videoChapter.position = it.chapterPosition
                        videoChapter.expand = true
                        videoSectionMap[it.chapterId] = videoChapter
                    }
                }
                else if(it.type == 3){
                    dataList.add(it)
                }
            }
            // HashMap keys have no fixed order, so children and then chapters are sorted using the
            // natural ordering of SectionDB and ChapterDB.
            if(!audioSectionMap.isEmpty()){
                audioSectionMap.keys.forEach {
                    val audioChapter = audioSectionMap[it]
                    audioChapter?.children?.sort()
                    audioChapterList.add(audioChapter!!)
                }
                audioChapterList.sort()
            }
            if(!videoSectionMap.isEmpty()){
                videoSectionMap.keys.forEach {
                    val videoChapter = videoSectionMap[it]
                    videoChapter?.children?.sort()
                    videoChapterList.add(videoChapter!!)
                }
                videoChapterList.sort()
            }
            // Reverses the material list from the order the DAO returned.
            dataList.reverse()
            // Fragments are updated on the UI thread, and refreshFileSelect then recounts
            // selections against the new data.
            runOnUiThread {
                audioDownloadFragment?.setChapterData(audioChapterList)
                videoDownloadFragment?.setChapterData(videoChapterList)
                courseDataDownloadManageFragment?.setData(dataList)
                refreshFileSelect()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:getDownloadData")
    }

    /**
     * 刷新删除按钮和全选状态
     */
    fun refreshFileSelect() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:refreshFileSelect")
        MonitorTime.start()
        var selectSize = getSelectFileNumber()
        if (selectSize == null || selectSize == 0) {
            tv_del.text = "删除"
        } else {
            tv_del.text = "删除(${selectSize})"
        }

        if (isSelectAll()) {
            iv_all_select.setImageResource(R.mipmap.ic_wrong_book_export_selected)
        } else {
            iv_all_select.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDownloadManageActivity", "method:refreshFileSelect")
    }
    /**
     * 当前fragment是否是全选状态
     */
   fun isSelectAll(): Boolean {
       LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:isSelectAll")
       MonitorTime.start()
        var isAll: Boolean? = null
        if(view_page.currentItem == 0){
            isAll = audioDownloadFragment?.isSelectAll()
        }else if(view_page.currentItem == 1){
            isAll = videoDownloadFragment?.isSelectAll()
        }else if(view_page.currentItem == 2){
            isAll = courseDataDownloadManageFragment?.isSelectAll
        }
       return isAll ?: false
    }

    // Returns the selection count for the current page, or null for an index outside 0 to 2 or a
    // null fragment. refreshFileSelect treats null the same as zero.
    private fun getSelectFileNumber(): Int? {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDownloadManageActivity", "method:getSelectFileNumber")
        MonitorTime.start()
        return if(view_page.currentItem == 0){
            audioDownloadFragment?.getSelectSection()?.size
        }else if(view_page.currentItem == 1){
            videoDownloadFragment?.getSelectSection()?.size
        }else if(view_page.currentItem == 2){
            courseDataDownloadManageFragment?.selectSection?.size
        } else{
            null
        }
    }





}
