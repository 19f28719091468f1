/*
 * Lists a course's downloadable data sections and lets the user open, download or pause each file,
 * or, in edit mode, pick sections for a batch action. onItemConvert binds each row and reuses one
 * DownloadViewHolder per section id from map, so a section's download views and listener follow it
 * across row rebinds. A row click either goes to onFileItemClick, which asks FileDownloader for
 * the section's status, or toggles the section's isSelect flag and calls notifyChange.
 * notifyChange rebuilds selectList, recomputes isSelectAll and asks CourseDownloadManageActivity
 * to refresh; selectList stays null, and collects nothing, until initView creates it. Every method
 * and accessor records an INFO entry with LogSaveManager and starts MonitorTime.
 */
package com.sellatia.cpa.ui.course.download

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.sellatia.baidunetdisk.download.DownloadViewHolder
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.widget.DownloadButton
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.db.download.SectionDB
import com.sellatia.cpa.util.DownloadHelper
import com.sellatia.cpa.util.FileUtils
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File

class CourseDataDownloadManageFragment : BaseRecycleFragment<SectionDB>() {
    /**
     * Created in initView from requireContext(), so it is null before the view is initialised.
     */
    var downloadHelper: DownloadHelper? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:getDownloadHelper")
            MonitorTime.start()
            return field
        }
        set(downloadHelper) {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:setDownloadHelper")
            MonitorTime.start()
            field = downloadHelper
            MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:setDownloadHelper")
        }

    /**
     * When true, rows show the select icon and a click toggles selection instead of opening or
     * downloading the file. Change it through showEditLayout so the list is redrawn; setting it
     * directly leaves visible rows stale until their next rebind.
     */
    var editLayoutShowing = false
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:getEditLayoutShowing")
            MonitorTime.start()
            return field
        }
        set(editLayoutShowing) {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:setEditLayoutShowing")
            MonitorTime.start()
            field = editLayoutShowing
            MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:setEditLayoutShowing")
        }

    /**
     * Written only by selectAll, which flips it, and by notifyChange, which recomputes it from the
     * rows.
     */
    var isSelectAll = false
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:isSelectAll")
            MonitorTime.start()
            return field
        }
        private set

    /**
     * Rebuilt in place by notifyChange from the rows whose isSelect is true, in list order; while
     * it is null, notifyChange skips collecting.
     */
    var selectList: MutableList<SectionDB>? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:getSelectList")
            MonitorTime.start()
            return field
        }
        set(selectList) {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:setSelectList")
            MonitorTime.start()
            field = selectList
            MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:setSelectList")
        }

    /**
     * One DownloadViewHolder per SectionDB.id, created on the first bind of that section and
     * reused on later binds, so the listener given to a download stays tied to the section rather
     * than to whichever row view it was first bound to.
     */
    var map = HashMap<Long, DownloadViewHolder>()
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:getMap")
            MonitorTime.start()
            return field
        }
        set(map) {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:setMap")
            MonitorTime.start()
            field = map
            MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:setMap")
        }

    /**
     * A completed status counts as downloaded. INVALID_STATUS, which FileDownloader returns when
     * it has no task record for this url and path, falls back to whether a file exists at path, so
     * a file already on disk still counts. Any other status, such as in progress or paused, and a
     * null section give false.
     */
    private fun isFileDownloaded(sectionDB: SectionDB?): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:isFileDownloaded")
        MonitorTime.start()
        if (sectionDB == null) {
            return false
        }
        return if (FileDownloader.getImpl().getStatus(sectionDB.url, sectionDB.path) == FileDownloadStatus.completed) {
            true
        } else if (FileDownloader.getImpl().getStatus(sectionDB.url, sectionDB.path) == FileDownloadStatus.INVALID_STATUS) {
            val file = File(sectionDB.path)
            file.exists()
        } else {
            false
        }
    }

    /**
     * Walks listData once: for example, three rows with only the second selected leave selectList
     * holding that row, with allSelect false and noSelect false, so isSelectAll becomes false. The
     * clear comes first because selectList is the same instance selectSection hands out, so
     * callers see the new contents rather than an appended list.
     */
    private fun notifyChange() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:notifyChange")
        MonitorTime.start()
        if (selectList != null) {
            selectList!!.clear()
        }
        var allSelect = true
        var noSelect = true
        if (!listData.isNullOrEmpty()) {
            for (sectionDB in listData!!) {
                if (sectionDB.isSelect) {
                    if (selectList != null) {
                        selectList!!.add(sectionDB)
                    }
                    noSelect = false
                } else {
                    allSelect = false
                }
            }
            // isSelectAll is true only when every item is selected. A partial selection clears it,
            // so the next selectAll() toggle selects all. With an empty list the flag stays as it
            // was.
            isSelectAll = allSelect && !noSelect
        }
        // Redraws all rows so their select icons match isSelect, then, if the host is
        // CourseDownloadManageActivity, calls its refreshFileSelect.
        adapter?.notifyDataSetChanged()
        val fragmentActivity: FragmentActivity? = activity
        if (fragmentActivity is CourseDownloadManageActivity) {
            fragmentActivity.refreshFileSelect()
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:notifyChange")
    }

    /**
     * Reached only outside edit mode. A downloaded file opens through FileUtils.openFile;
     * otherwise a download in progress is paused, and any other state, including paused or failed,
     * starts a task with the section holder's listener.
     */
    private fun onFileItemClick(downloadViewHolder: DownloadViewHolder, sectionDB: SectionDB) {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:onFileItemClick")
        MonitorTime.start()
        if (isFileDownloaded(sectionDB)) {
            FileUtils.openFile(requireContext(), sectionDB.path, sectionDB.sectionName)
        } else {
            if (FileDownloader.getImpl().getStatus(sectionDB.url, sectionDB.path) == FileDownloadStatus.progress) {
                // The id is generated from the same url and path that create(...).setPath(...)
                // uses below, so it names the task that branch starts.
                FileDownloader.getImpl().pause(FileDownloadUtils.generateId(sectionDB.url, sectionDB.path))
            } else {
                FileDownloader.getImpl().create(sectionDB.url).setPath(sectionDB.path).setListener(downloadViewHolder.downloadListener as FileDownloadListener?).start()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:onFileItemClick")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:onDestroyView")
    }

    override fun onDestroy() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:onDestroy")
        MonitorTime.start()
        super.onDestroy()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:onDestroy")
    }

    /**
     * Hands the rows to the base class; each SectionDB's isSelect flag as given decides its icon,
     * while selectList is not rebuilt until the next notifyChange.
     */
    fun setDownloadData(dataList: List<SectionDB>) {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:setDownloadData")
        MonitorTime.start()
        setData(dataList)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:setDownloadData")
    }

    fun doDownload() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:doDownload")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:doDownload")
    }

    /**
     * Returns selectList itself, not a copy, so its contents change with each later notifyChange.
     */
    val selectSection: MutableList<SectionDB>?
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:getSelectSection")
            MonitorTime.start()
            return selectList
        }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:requestData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:requestData")
    }

    /**
     * Binds one row: the time field is always hidden, the size text is formatted from fileSize,
     * and the download button and status stay visible in both modes.
     */
    override fun onItemConvert(holder: ViewHolder, data: SectionDB, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:onItemConvert")
        MonitorTime.start()
        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        val tvSectionName = holder.getView<TextView>(R.id.tv_section_name)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvSize = holder.getView<TextView>(R.id.tv_size)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        tvTime.visibility = View.GONE
        val downloadButton = holder.getView<DownloadButton>(R.id.download_button)
        tvSectionName.text = data.sectionName
        val fileSize = data.fileSize.toLong()
        tvSize.text = DateUtils.getPrintSize(fileSize)
        downloadButton.visibility = View.VISIBLE
        tvStatus.visibility = View.VISIBLE
        var downloadViewHolder: DownloadViewHolder? = null
        // A known section rebinds its existing holder to this row's views; an unknown one gets a
        // new holder built on these views, stored under data.id and given the section's url and
        // path.
        if (map.containsKey(data.id)) {
            downloadViewHolder = map[data.id]
            downloadViewHolder?.setViews(tvSize, tvStatus, downloadButton)
        } else {
            downloadViewHolder = DownloadViewHolder(tvSize, tvStatus, downloadButton)
            map[data.id] = downloadViewHolder
            downloadViewHolder?.setUrlAndPath(data.url, data.path)
        }

        if (editLayoutShowing) {
            ivSelect.visibility = View.VISIBLE
        } else {
            ivSelect.visibility = View.GONE
        }
        if (data.isSelect) {
            ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
        } else {
            ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
        }
        // Non-null here because both branches above assign it, which the !! in the click handler
        // depends on.
        val finalDownloadViewHolder = downloadViewHolder
        // The listener reads editLayoutShowing at click time, not at bind time, so switching edit
        // mode changes what a click does even before the row is rebound.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (editLayoutShowing) {
                    // The icon is set on the captured ivSelect at once; notifyChange then redraws
                    // every row as well.
                    data.isSelect = !data.isSelect
                    if (data.isSelect) {
                        ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
                    } else {
                        ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                    }
                    notifyChange()
                } else {
                    onFileItemClick(finalDownloadViewHolder!!, data)
                }
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:onItemConvert")
    }

    /**
     * Row layout whose iv_select, tv_section_name, tv_time, tv_size, tv_status and download_button
     * views onItemConvert looks up.
     */
    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_download_manager_section
    }

    /**
     * Flips isSelectAll, copies it to every row, then lets notifyChange recompute it. Example:
     * with two of three rows selected the flag is false, so a call selects all three and the flag
     * ends true; a second call clears all three, notifyChange finds noSelect true, and the flag
     * stays false. With no rows the flag still flips here.
     */
    fun selectAll() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:selectAll")
        MonitorTime.start()
        isSelectAll = !isSelectAll
        if (!listData.isNullOrEmpty()) {
            for (sectionDB in listData!!) {
                sectionDB.isSelect = isSelectAll
            }
        }
        notifyChange()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:selectAll")
    }

    /**
     * Redraws rows so each shows or hides its select icon; rows keep their isSelect flags when
     * edit mode is turned off.
     */
    fun showEditLayout(editLayoutShowing: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:showEditLayout")
        MonitorTime.start()
        this.editLayoutShowing = editLayoutShowing
        adapter?.notifyDataSetChanged()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:showEditLayout")
    }

    /**
     * selectList is assigned first so later notifyChange calls can collect selections; refresh and
     * load-more are turned off because requestData fetches nothing and rows arrive through
     * setDownloadData.
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/CourseDataDownloadManageFragment", "method:initView")
        MonitorTime.start()
        selectList = ArrayList()
        setRefreshAble(false)
        setLoadMoreAble(false)
        downloadHelper = DownloadHelper(requireContext())
        overLoad()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/CourseDataDownloadManageFragment", "method:initView")
    }
}
