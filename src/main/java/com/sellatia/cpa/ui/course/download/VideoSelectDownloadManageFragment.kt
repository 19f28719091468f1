/*
 * Shows downloaded course content as chapter rows, each holding one inflated row per section.
 * Outside edit mode, tapping a section plays it, pauses it or starts its download; in edit mode,
 * taps tick sections or whole chapters for a bulk action. Selection lives in the isSelect flags of
 * the ChapterDB and SectionDB objects themselves. notifyChange rebuilds selectList and the chapter
 * and all-selected flags from those flags, then redraws and tells the hosting
 * CourseDownloadManageActivity. initView must run before selection works, because it creates
 * selectList and binds the FileDownloader service.
 */
package com.sellatia.cpa.ui.course.download

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.baidunetdisk.download.DownloadViewHolder
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.widget.DownloadButton
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.db.download.ChapterDB
import com.sellatia.cpa.db.download.SectionDB
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo
import com.sellatia.cpa.ui.course.purchased.OwnCourseActivity
import com.sellatia.cpa.util.DownloadHelper
import com.sellatia.cpa.util.record.RecordKV
import com.sellatia.video.PlayVideoInfo
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File
import java.util.Timer

class VideoSelectDownloadManageFragment : BaseRecycleFragment<ChapterDB>() {

    /**
     * 编辑layout是否在显示
     */
     var editLayoutShowing: Boolean = false
    /**
     * 是否全选
     */
    private var isSelectAll: Boolean = false

    /***
     * 下载助手
     */
    var downloadHelper: DownloadHelper? = null


    /**
     * 记录选中列表
     */
    var selectList : MutableList< SectionDB>? = null

    /**
     * 记录定时器
     */
    var timer: Timer? = null

    /**
     * 下载器列表
     */
    var map =  HashMap<Long, DownloadViewHolder>()

    companion object {

    }


    /**
     * Builds the info for offline playback. Type 1 becomes audio with mediaType 2, type 2 becomes
     * video with mediaType 1, and any other type sets neither URL nor mediaType. The RecordKV key
     * is generated only after courseId and sectionId are set, so studyProgress is looked up for
     * this exact course and section.
     */
    private fun getCoursePlayInfo(data: SectionDB?): CoursePlayInfo? {
        if (data == null) {
            return null
        }
        val coursePlayInfo = CoursePlayInfo()
        coursePlayInfo.courseType = 0
        if (data.type == 1) {//音频
            coursePlayInfo.audioUrl = data.path
            coursePlayInfo.mediaType = 2
        } else if (data.type == 2) {//视频
            coursePlayInfo.videoUrl = data.path
            coursePlayInfo.mediaType = 1
        }
        val courseDownloadManageActivity = activity
        if (courseDownloadManageActivity is CourseDownloadManageActivity) {
            coursePlayInfo.courseId = courseDownloadManageActivity.course?.courseId
        }
        coursePlayInfo.sectionId = data.sectionId
        coursePlayInfo.name = data.sectionName
        val timeEntity =
            RecordKV.getTimeEntity(RecordKV.generateKey(coursePlayInfo))
        coursePlayInfo.studyProgress = timeEntity?.studyProgress
        return coursePlayInfo
    }

    private fun initDownloadService() {
        // The callback runs once the downloader service is connected. Rows bound before that are
        // redrawn, so their getStatus results come from the live service.
        FileDownloader.getImpl().bindService(Runnable {
            runOnUiThread {
                adapter?.notifyDataSetChanged()
            }
        })
    }

    private fun isFileDownloaded(data: SectionDB?): Boolean {
        if (data == null) {
            return false
        }

        val status = FileDownloader.getImpl().getStatus(data.url, data.path)
        // completed counts as downloaded. INVALID_STATUS means the downloader has no record, so
        // the check falls back to whether a file exists at path. Any other status returns false,
        // even when a partial file is on disk.
        if (status == FileDownloadStatus.completed) {
            return true
        } else if (status == FileDownloadStatus.INVALID_STATUS) {
            val filePath: String = data.path
            val file = File(filePath)
            return file.exists()
        }
        return false
    }

    private fun notifyChange() {
        // selectList is cleared and refilled on every call, in tree order, so it always mirrors
        // the isSelect flags. Before initView it is null and stays null.
        selectList?.clear()
        if (listData != null && listData!!.isNotEmpty()) {

            var chapterSelectAll = true
            var chapterSelectNone = true
            for (chapterDB in listData!!) {  //  遍历列表
                var sectionSelectAll = true
                var sectionSelectNone = true
                for (sectionDB in chapterDB.children) {
                    if (sectionDB.isSelect) {
                        selectList?.add(sectionDB)
                        sectionSelectNone = false
                    } else {
                        sectionSelectAll = false
                    }
                }
                // A chapter becomes selected only when all its sections are selected, and
                // unselected when none are; a mixed chapter keeps its previous flag. Example:
                // three sections with two ticked, chapter previously true, stays true. A chapter
                // with no children passes both checks and ends up false.
                if (sectionSelectAll) {
                    chapterDB.isSelect = true
                }
                if (sectionSelectNone) {
                    chapterDB.isSelect = false
                }

                if (!chapterDB.isSelect) {
                    chapterSelectAll = false
                } else {
                    chapterSelectNone = false
                }
            }
            // One level up, isSelectAll is true only when every chapter is selected. An empty
            // listData skips the whole block and leaves isSelectAll unchanged.
            isSelectAll = chapterSelectAll && !chapterSelectNone
        }
        adapter?.notifyDataSetChanged()
        // The host is told after every rebuild so it can react to the new selectList and
        // isSelectAll.
        if (activity is CourseDownloadManageActivity) {
            (activity as CourseDownloadManageActivity?)!!.refreshFileSelect()
        }

    }

    private fun onFileItemClick(holder: DownloadViewHolder, data: SectionDB) {
        showLog(
            "onFileItemClick status = " + FileDownloader.getImpl()
                .getStatus(data.url, data.path)
        )
        // getStatus is queried again for each branch; a completed or on-disk file opens, a running
        // task pauses, and anything else starts a download.
        if (isFileDownloaded(data)) {//已下载
            openFile(data)
        } else if (FileDownloader.getImpl()
                .getStatus(data.url, data.path) == FileDownloadStatus.progress
        ) {//下载中
            // The pause id comes from the same url and path used to create the task, so it targets
            // this section's download.
            FileDownloader.getImpl()
                .pause(FileDownloadUtils.generateId(data.url, data.path))
        } else {//下载
            FileDownloader.getImpl().create(data.url)
                .setPath(data.path)
                .setListener(holder.downloadListener)
                .start()
        }
    }

    /**
     * Copies the chapter's flag down to every section. Callers run notifyChange afterwards so that
     * selectList and isSelectAll catch up.
     */
    private fun onSelectChapter(chapter: ChapterDB) {
        for (section in chapter.children) {
            section.isSelect = chapter.isSelect
        }

    }

    private fun onSelectSection(item: SectionDB) {
        // Adds or removes a single item so selectList matches its flag without creating
        // duplicates.
        if (selectList?.contains(item) == true) {
            if (!item.isSelect) {
                selectList?.remove(item)
            }
        } else {
            if (item.isSelect) {
                selectList?.add(item)
            }
        }

    }

    private fun openFile(data: SectionDB) {
        val info = PlayVideoInfo()
        if (data.type == 1) {//音频
            info.audioUrl = data.path
        } else {//视频
            info.videoUrl = data.path
        }
        // Needs the fragment attached, since activity is unwrapped with !!. Playback uses the
        // CoursePlayInfo built from the section.
        OwnCourseActivity.newIntentOffline(
            activity!!,
            getCoursePlayInfo(data)
        )
        val activity = activity
        if (activity is CourseDownloadManageActivity) {
            // The play event is reported only when the host is CourseDownloadManageActivity, the
            // source of the course fields.
            SellaTiaCollect.coursePlayWay(
                activity, null, null, activity.course?.getCourseName(),
                activity.course?.getId(), activity.course?.getSubjectType(), "缓存", "自有",
                data.sectionId
            )
        }
    }


    override fun getItemLayout(): Int {
        return R.layout.item_download_chapter
    }


    /**
     * 当前选中的小节
     */
    fun getSelectSection(): MutableList<SectionDB>? {
        return selectList
    }


    override fun initView() {
        getArguments()
        // selectList must exist before any notifyChange call, or selections would be dropped
        // silently.
        selectList = ArrayList()
        setRefreshAble(false) // 不允许下拉刷新
        setLoadMoreAble(false) // 不允许加载更多
        downloadHelper = DownloadHelper(requireContext())
        initDownloadService()
        overLoad()
    }


    /**
     * 是否全选
     */
    fun isSelectAll(): Boolean {
        return isSelectAll
    }


    override fun onDestroy() {
        super.onDestroy()
        if (timer != null) {
            timer!!.cancel()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onItemConvert(
        holder: ViewHolder,
        data: ChapterDB,
        position: Int
    ) {
        val chapterName = holder.getView<TextView>(R.id.tv_chapter_name)
        val ivExpand = holder.getView<ImageView>(R.id.iv_expand)
        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        val flGroup = holder.getView<View>(R.id.fl_group)
        chapterName.setText(data.chapterName)
        // The recycled chapter row is cleared and its section views are rebuilt on every bind.
        llChild.removeAllViews()
        for (item in data.children) {
            val view = View.inflate(
                requireContext(),
                R.layout.item_download_manager_section,
                null
            )
            val ivSelect = view.findViewById<ImageView>(R.id.iv_select)
            val tvSectionName = view.findViewById<TextView>(R.id.tv_section_name)
            val tv_duration = view.findViewById<TextView>(R.id.tv_duration)
            val tv_file_size = view.findViewById<TextView>(R.id.tv_file_size)
            val tvStatus = view.findViewById<TextView>(R.id.tv_status)
            val downloadButton = view.findViewById<DownloadButton>(R.id.download_button)

            tv_duration.text = item.studyDuration.toString() + "分钟"
            tvSectionName.text = item.sectionName
            tv_file_size.text = DateUtils.getPrintSize(item.fileSize)
            downloadButton.visibility = View.VISIBLE
            tvStatus.visibility = View.VISIBLE
            var downloadViewHolder: DownloadViewHolder?
            if (map.containsKey(item.id)) {
                downloadViewHolder = map[item.id]
                downloadViewHolder?.setViews(tv_file_size, tvStatus, downloadButton)
            } else {

                downloadViewHolder =
                 DownloadViewHolder(tv_file_size, tvStatus, downloadButton)
                map[item.id] = downloadViewHolder
                downloadViewHolder?.setUrlAndPath(item.url,item.path)
            }

            if (editLayoutShowing) {
                ivSelect.visibility = View.VISIBLE
            } else {
                ivSelect.visibility = View.GONE
            }
            if (item.isSelect) {
                ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
            } else {
                ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
            }
            // In edit mode the icon is flipped at once and notifyChange then re-derives the
            // chapter state. downloadViewHolder is non-null here because it was either found in
            // map or just created.
            view.setOnClickListener {
                if (editLayoutShowing) { // 编辑模式下切换小节选中状态
                    item.isSelect = !item.isSelect
                    if (item.isSelect) {
                        ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
                    } else {
                        ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                    }
                    notifyChange()
                    return@setOnClickListener
                } else {
                    onFileItemClick(downloadViewHolder!!, item)
                }

            }
            llChild.addView(view)
        }
        ivSelect.setVisibility(if (editLayoutShowing) View.VISIBLE else View.GONE)

        // Selecting a chapter also expands it so the ticked sections show. The flag then cascades
        // to the sections, and notifyChange may override it; for example, a chapter with no
        // sections reverts to unselected.
        ivSelect.setOnClickListener {
            // 章节选择事件
            data.isSelect = !data.isSelect
            if (data.isSelect) {
                data.expand = true
            }
            onSelectChapter(data)
            notifyChange()
        }

        if (data.isSelect) {
            ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
        } else {
            ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
        }

        if (data.expand) {
            llChild.visibility = View.VISIBLE
            ivExpand.setImageResource(R.mipmap.ic_expand_arrow_up)
        } else {
            llChild.visibility = View.GONE
            ivExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
        }

        // Expand state is stored on the ChapterDB, so it survives redraws; the whole list is
        // refreshed.
        flGroup.setOnClickListener {
            data.expand = !data.expand
            adapter?.notifyDataSetChanged()
        }
    }


    override fun requestData(page: Int) {}

    /**
     * 编辑模式全选事件
     */
    fun selectAll() {
        // The flag is toggled rather than read from the data, and notifyChange then recomputes it
        // from the chapters. With an empty list, only the toggle applies.
        isSelectAll = !isSelectAll
        if (listData != null && !listData!!.isEmpty()) {
            for (chapterDB in listData!!) {
                chapterDB.isSelect = isSelectAll
                onSelectChapter(chapterDB)
            }
        }
        notifyChange()
    }

    fun setChapterData(chapterTree: List<ChapterDB>) {
        showLog("setChapterData " + chapterTree)
        setData(chapterTree)
        // Selection is recomputed from whatever flags the new tree already carries.
        notifyChange()
    }


    fun showEditLayout(editLayoutShowing: Boolean) {
        this.editLayoutShowing = editLayoutShowing
        // Leaving edit mode only hides the tick icons; the isSelect flags and selectList are kept.
        adapter?.notifyDataSetChanged()
    }

}
