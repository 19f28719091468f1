/*
 * Lets the user pick a course's audio, video and data items for bulk download, shown as three
 * ViewPager pages. initView builds the pages, reads the "type" and "course" extras, wires the
 * buttons and calls refreshData. refreshData fetches the course's download listing through
 * DataManager. setCourseDownloadBean then picks a starting page, flags items that already have
 * rows in the local download database, and hands each list to its fragment. Select-all, download,
 * size display and my-download navigation all branch on the current page index 0, 1 or 2, so the
 * page order set in initTabLayout must match those indexes. Most members record each call through
 * LogSaveManager and call MonitorTime.start.
 */
package com.sellatia.cpa.ui.course.download

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.db.download.CourseDB
import com.sellatia.cpa.db.download.DownloadDataBase
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.mvp.bean.course.CourseDownloadBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

import kotlinx.android.synthetic.main.activity_bulk_download.*

import org.simple.eventbus.Subscriber

/**
 * Screen state lives in public properties. The three fragment properties stay null until
 * initTabLayout assigns them, so every dispatch to them uses safe calls.
 */
class BulkDownloadActivity : BaseActivity() {

    /**
     * Comes from the "course" extra in initView. While it is null, refreshData does nothing and
     * goMyDownloadPage returns early. setCourseDownloadBean dereferences it with !!, which holds
     * when it is reached through refreshData.
     */
    var course: CourseDetailBean? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:setCourse")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:setCourse")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getCourse")
            MonitorTime.start()
            return field
        }

    /**
     * Requested starting page index, matching TYPE_AUDIO, TYPE_VIDEO and TYPE_DATA. initView
     * overwrites it from the "type" extra and keeps 0 when the extra is absent.
     */
    var type = 0
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:setType")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:setType")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getType")
            MonitorTime.start()
            return field
        }


    /**
     * Audio and video both use VideoSelectDownloadFragment. They are told apart only by the
     * constant passed to newInstance in initTabLayout.
     */
    var audioDownloadFragment: VideoSelectDownloadFragment? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:setAudioDownloadFragment")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:setAudioDownloadFragment")
        }

        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getAudioDownloadFragment")
            MonitorTime.start()
            return field
        }
    var videoDownloadFragment: VideoSelectDownloadFragment? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:setVideoDownloadFragment")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:setVideoDownloadFragment")
        }

        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getVideoDownloadFragment")
            MonitorTime.start()
            return field
        }
    var courseDataDownloadFragment: CourseDataDownloadFragment? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:setCourseDataDownloadFragment")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:setCourseDataDownloadFragment")
        }

        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getCourseDataDownloadFragment")
            MonitorTime.start()
            return field
        }


    var adapter: FragmentPagerAdapter? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:setAdapter")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:setAdapter")
        }

        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getAdapter")
            MonitorTime.start()
            return field
        }

    /**
     * The order of entries decides the page indexes that every current-item check in this class
     * relies on.
     */
    private var fragmentList: MutableList<FragmentPagerAdapter.PageItem> = ArrayList() //数据

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_bulk_download
    }

    /**
     * Holds the last listing passed to setCourseDownloadBean. Each refresh replaces it with the
     * new response.
     */
    var mCourseDownloadBean: CourseDownloadBean? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:setMCourseDownloadBean")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:setMCourseDownloadBean")
        }

        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getMCourseDownloadBean")
            MonitorTime.start()
            return field
        }

    /**
     * initTabLayout runs first so the fragments and adapter exist before refreshFileSize and the
     * click handlers query them. The extras are read before refreshData because refreshData skips
     * loading while course is null.
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:initView")
        MonitorTime.start()
        //初始化Tab
        initTabLayout()
        type = intent.getIntExtra("type", type)
        // The nullable cast leaves course null when the extra is missing, instead of failing.
        course = intent.getSerializableExtra("course") as CourseDetailBean?
        refreshFileSize()

        // The icon and the text beside it both trigger the same select-all action.
        iv_all_select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSelectAllClick()
            }
        })

        tv_all_select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onSelectAllClick()
            }
        })

        // Download is gated by canDownload, inside onDownloadClick.
        tv_download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onDownloadClick()
            }
        })

        tv_my_download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goMyDownloadPage()
            }
        })


        // Starts the network load for the course read above.
        refreshData()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:initView")
    }


    /**
     * 刷新文件大小
     */
    fun refreshFileSize() {
        // Updates the size label and the select-all icon for the current page only. It is called
        // at startup and on every page change.
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:refreshFileSize")
        MonitorTime.start()
        val selectFileSize = getSelectFileSize()
        val sdAvailableSize = AppUtils.getAvailableSize()
        // A null size, from a missing fragment or a page outside 0..2, is printed as 0.
        tv_sd_size.setText(DateUtils.getPrintSize(selectFileSize ?: 0L))
        // The icon follows isSelectAll, which falls back to false when the fragment gives no
        // answer.
        if (isSelectAll()) {
            iv_all_select.setImageResource(R.mipmap.ic_wrong_book_export_selected)
        } else {
            iv_all_select.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:refreshFileSize")
    }


    /**
     * 初始化 Tab
     */
    private fun initTabLayout() {
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:initTabLayout")
        MonitorTime.start()
        // Clearing keeps the list at exactly three pages even if this runs again.
        fragmentList.clear()


        // Storing the new instances in the properties is what lets the select, download and size
        // methods reach the live fragments.
        audioDownloadFragment = VideoSelectDownloadFragment.newInstance(VideoSelectDownloadFragment.TYPE_AUDEO)
        videoDownloadFragment = VideoSelectDownloadFragment.newInstance(VideoSelectDownloadFragment.TYPE_VIDEO)
        courseDataDownloadFragment = CourseDataDownloadFragment()

        //设置tab名
        fragmentList.add(FragmentPagerAdapter.PageItem("音频", audioDownloadFragment))
        // Index 0 is audio, 1 is video and 2 is data, matching the TYPE constants in the companion
        // object.
        fragmentList.add(FragmentPagerAdapter.PageItem("视频", videoDownloadFragment))
        fragmentList.add(FragmentPagerAdapter.PageItem("资料", courseDataDownloadFragment))

        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)

        // A limit of 4 exceeds the three pages, so ViewPager keeps every page alive and selections
        // survive switching tabs.
        view_page.setOffscreenPageLimit(4)
        view_page.adapter = adapter
        view_page.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The shown size and select-all state depend on which page is current, so both are
            // recomputed here.
            override fun onPageSelected(position: Int) {
                refreshFileSize()
            }
        })
        // The tab strip is bound only after the adapter is set, so it reads the three page titles.
        tab_layout.setViewPager(view_page)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:initTabLayout")
    }


    /**
     * 重新加载数据
     */
    fun refreshData() {

        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:refreshData")
        MonitorTime.start()
        // Does nothing when course is null. Otherwise passes the course id to getDownloadData.
        course?.let {
            course -> //为空则终止运行
            getDownloadData(course.id)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:refreshData")
    }

    /**
     * 获取下载数据
     */
    fun getDownloadData(courseId: Long) {

        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getDownloadData")
        MonitorTime.start()
        val apiService = DataManager.getInstance()

        // The result arrives through the DataHelper listener. On success the response payload goes
        // to setCourseDownloadBean; on failure the server message is shown as a toast.
        apiService.courseDownload(courseId).subscribe(object : DataHelper.OnResultListener<CourseDownloadBean> {
            override fun onSuccess(response: BaseResponse<CourseDownloadBean>) {
                setCourseDownloadBean(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

        })

        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:getDownloadData")
    }


    /**
     * 设置数据
     */
    private fun setCourseDownloadBean(mCourseDownloadBean: CourseDownloadBean) {
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:setCourseDownloadBean")
        MonitorTime.start()
        this.mCourseDownloadBean = mCourseDownloadBean
        // Example: with type 0 and an audioChapterTree that is null or empty, the pager opens page
        // 1, video. With type 2 it opens page 2 directly.
        if (type == 0) {
            if (mCourseDownloadBean.audioChapterTree.isNullOrEmpty()) {
                view_page.setCurrentItem(1)
            } else {
                view_page.setCurrentItem(type)
            }
        } else {
            view_page.setCurrentItem(type)
        }

        //判断 是否已经下载了
        execute {
            val courseDao = DownloadDataBase.getInstance(this).courseDao
            val sectionDao = DownloadDataBase.getInstance(this).sectionDao
            // The course!! calls require course to be non-null at this point.
            val mCourseDB = courseDao.getCourse(course!!.id, course!!.examType, course!!.subjectType)
            val audioChapterTree = mCourseDownloadBean.audioChapterTree
            for (chapterTree in audioChapterTree.orEmpty()) {
                val children = chapterTree.children
                for (section in children) {
                    // Audio sections are looked up with kind code 1.
                    if (mCourseDB != null && sectionDao.getSectionByCourseIdAndSectionId(mCourseDB.id, section.id, 1) != null) {
                        section.isDownload = true
                    }
                }
            }
            val videoChapterTree = mCourseDownloadBean.videoChapterTree
            // Unlike the audio tree, the video tree and links are iterated without orEmpty.
            for (chapterTree in videoChapterTree) {
                val children = chapterTree.children
                for (section in children) {
                    // Video sections use kind code 2.
                    if (mCourseDB != null && sectionDao.getSectionByCourseIdAndSectionId(mCourseDB.id, section.id, 2) != null) {
                        section.isDownload = true
                    }
                }
            }
            val links = mCourseDownloadBean.links
            for (item in links) {
                // Data links use kind code 3.
                if (mCourseDB != null && sectionDao.getSectionByCourseIdAndSectionId(mCourseDB.id, item.id, 3) != null) {
                    item.isDownload = true
                }
            }

            // The lists go to the fragments only after flagging, so their items already carry
            // isDownload. A null audio tree becomes an empty list.
            audioDownloadFragment?.setDownloadData(mCourseDownloadBean.audioChapterTree.orEmpty())
            videoDownloadFragment?.setDownloadData(mCourseDownloadBean.videoChapterTree)
            courseDataDownloadFragment?.setDownloadData(mCourseDownloadBean.links)
        }

        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:setCourseDownloadBean")
    }


    /**
     * 全选
     */
    private fun onSelectAllClick() {
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:onSelectAllClick")
        MonitorTime.start()
        // Acts only on the current page's fragment. Any index other than 0, 1 or 2 does nothing.
        if (view_page.getCurrentItem() == 0) {
            audioDownloadFragment?.selectAll()
        } else if (view_page.getCurrentItem() == 1) {
            videoDownloadFragment?.selectAll()
        } else if (view_page.getCurrentItem() == 2) {
            courseDataDownloadFragment?.selectAll()
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:onSelectAllClick")
    }


    /**
     * 点击下载
     */
    private fun onDownloadClick() {
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:onDownloadClick")
        MonitorTime.start()
        // Starts downloading only when the free space exceeds the current page's selected size.
        if (canDownload()) {
            if (view_page.getCurrentItem() == 0) {
                audioDownloadFragment?.doDownload()
            } else if (view_page.getCurrentItem() == 1) {
                videoDownloadFragment?.doDownload()
            } else if (view_page.getCurrentItem() == 2) {
                courseDataDownloadFragment?.doDownload()
            }
        } else {
            // Shown when canDownload fails, and no download starts.
            showToast("可使用空间不足！")
        }

        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:onDownloadClick")
    }



    /**
     * 前往我的下载页
     */
    private fun goMyDownloadPage() {
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:goMyDownloadPage")
        MonitorTime.start()
        // Returns early because the manage screen needs a non-null course.
        if (course == null) {
            MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:goMyDownloadPage")
            return
        }

        // This local type shadows the property. It maps the current page to the manage screen's
        // type and defaults to audio.
        var type = CourseDownloadManageActivity.TYPE_AUDIO
        if (view_page.getCurrentItem() == 0) {
            type = CourseDownloadManageActivity.TYPE_AUDIO
        } else if (view_page.getCurrentItem() == 1) {
            type = CourseDownloadManageActivity.TYPE_VIDEO
        } else if (view_page.getCurrentItem() == 2) {
            type = CourseDownloadManageActivity.TYPE_DATA
        }
        // Passes the course and the mapped type to CourseDownloadManageActivity.newIntent.
        CourseDownloadManageActivity.newIntent(this,course!!,type)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:goMyDownloadPage")
    }




    /**
     * 判断是否 可使用空间大于文件空间
     */
    private fun canDownload(): Boolean { // 空间是否够用
        // Compares with strict greater-than. Example: 500 bytes available with 500 selected gives
        // false. A null selection counts as 0, so any positive free space passes.
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:canDownload")
        MonitorTime.start()
        val selectFileSize = getSelectFileSize()
        val sdAvailableSize = AppUtils.getAvailableSize()
        return sdAvailableSize > (selectFileSize ?: 0L)
    }


    /**
     * 获取文件大小
     */
    private fun getSelectFileSize(): Long? {
        // Returns the current page fragment's selected size. The result is null when that fragment
        // is absent or the page is outside 0..2.
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:getSelectFileSize")
        MonitorTime.start()
        var size: Long? = null
        if (view_page.getCurrentItem() == 0) {
            return audioDownloadFragment?.getSelectFileSize()
        } else if (view_page.getCurrentItem() == 1) {
            return videoDownloadFragment?.getSelectFileSize()
        } else if (view_page.getCurrentItem() == 2) {
            return courseDataDownloadFragment?.selectFileSize
        }
        return size
    }


    /**
     * 判断是否全选
     */
    fun isSelectAll(): Boolean {
        // A missing fragment yields null, which is reported as false.
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:isSelectAll")
        MonitorTime.start()
        var isSelectAll: Boolean? = null
        if (view_page.getCurrentItem() == 0) {
            isSelectAll = audioDownloadFragment?.isSelectAll()
        } else if (view_page.getCurrentItem() == 1) {
            isSelectAll = videoDownloadFragment?.isSelectAll()
        } else if (view_page.getCurrentItem() == 2) {
            isSelectAll = courseDataDownloadFragment?.isSelectAll
        }
        return isSelectAll ?: false
    }

    /**
     * Only logs and times. Loading starts from initView through refreshData.
     */
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:loadData")
    }

    /**
     * EventBus subscriber for the tag "on_del_course_file". When the deleted files belong to the
     * shown course, it reloads so the downloaded flags are recomputed.
     */
    @Subscriber(tag = "on_del_course_file")
    fun onDelCourseFile(course: CourseDB) {

        LogSaveManager.getInstance().record(Log.INFO, "/BulkDownloadActivity", "method:onDelCourseFile")
        MonitorTime.start()
        if (course.courseId == this.course?.id) {
            refreshData()
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/BulkDownloadActivity", "method:onDelCourseFile")
    }


    companion object {
        /**
         * These values equal the pager indexes set up in initTabLayout.
         */
        const val TYPE_AUDIO = 0
        const val TYPE_VIDEO = 1
        const val TYPE_DATA = 2


        /**
         * 传入课程
         */
        fun newIntent(context: Context, course: CourseDetailBean, type: Int) {
            // Starts this activity with the course as a Serializable extra, which initView reads
            // back with getSerializableExtra. The type selects the starting page.
            val intent = Intent(context, BulkDownloadActivity::class.java)
            intent.putExtra("course", course)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

}
