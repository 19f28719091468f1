/*
 * Shows a list of course data links that the user can select, and hands the selected items that
 * are not yet downloaded to a DownloadHelper for bulk download. Item clicks and selectAll both
 * change isSelect flags and then call notifyChange. notifyChange rebuilds selectList, recomputes
 * isSelectAll, redraws the list and asks a hosting BulkDownloadActivity to refresh its size
 * display from selectFileSize. initView must run before any selection, because it creates
 * selectList and downloadHelper. Items arrive only through setDownloadData, since requestData
 * loads nothing.
 */
package com.sellatia.cpa.ui.course.download

import android.widget.ImageView
import android.widget.TextView
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.utils.FileUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.bean.course.CourseDataBean
import com.sellatia.cpa.util.DownloadHelper
import com.zhy.adapter.recyclerview.base.ViewHolder

class CourseDataDownloadFragment : BaseRecycleFragment<CourseDataBean.Links>() {

    var downloadHelper: DownloadHelper? = null

    var isSelectAll = false
        private set

    var selectList: MutableList<CourseDataBean.Links>? = null

    fun selectAll() {
        // The toggle starts from the last computed flag, and notifyChange then recomputes it from
        // the items, so a list with only downloaded items ends false again.
        isSelectAll = !isSelectAll
        if (!listData.isNullOrEmpty()) {
            for (c in listData!!) {
                // Downloaded items get the flag too, but notifyChange skips them, so they never
                // enter selectList.
                c.isSelect = isSelectAll
            }
        }
        notifyChange()
    }

    private fun notifyChange() {
        // The selection is rebuilt from scratch on every change; while selectList is still null
        // before initView, nothing is collected.
        selectList?.clear()

        if (!listData.isNullOrEmpty()) {
            var isSelectAll = true
            var isSelectNo = true
            for (c in listData!!) {
                // Downloaded items count as neither selected nor unselected, so they do not stop
                // the list from counting as fully selected.
                if (c.isDownload) {
                    continue
                }
                if (c.isSelect) {
                    isSelectNo = false
                    selectList?.add(c)
                } else {
                    isSelectAll = false
                }
            }
            this.isSelectAll = isSelectAll
            // Applied after the all-selected check, so a list where every item is already
            // downloaded (both flags still true) ends with isSelectAll false. In a mixed selection
            // isSelectAll ends false.
            if (isSelectNo) {
                this.isSelectAll = false
            }
        }
        adapter?.notifyDataSetChanged()
        if (activity is BulkDownloadActivity) {
            //刷新获取数据大小
            val bulkDownloadActivity: BulkDownloadActivity = activity as BulkDownloadActivity
            bulkDownloadActivity.refreshFileSize()
        }
    }

    /**
     * 获取选中需要下载的文件总大小
     */
    val selectFileSize: Long
        get() {
            // Sums linkLength over the current selection, for example items of 1024 and 2048 give
            // 3072; a null or empty selection gives 0.
            var result = 0L
            if (!selectList.isNullOrEmpty()) {
                for (c in selectList!!) {
                    result += c.linkLength
                }
            }
            return result
        }

    /**
     * 批量下载
     */
    fun doDownload() {
        if (activity is BulkDownloadActivity) {
            val activity: BulkDownloadActivity = activity as BulkDownloadActivity
            // Both a known course and at least one selected, not yet downloaded item are needed
            // before anything starts.
            if (activity.course == null || selectList.isNullOrEmpty()) {
                showToast("请先选择需要下载的章节")
                return
            }
            execute {
                showLoadingDialog()
                downloadHelper?.downloadLinkList(activity.course!!, selectList!!)
                CourseDownloadManageActivity.newIntent(
                    requireContext(),
                    activity.course!!,
                    CourseDownloadManageActivity.TYPE_DATA
                )
                runOnUiThread {
                    // Leaving the activity is posted to the UI thread after the download has been
                    // started inside execute.
                    activity.onBackPressed()
                }
            }
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.item_course_data
    }

    override fun initView() {
        selectList = ArrayList()
        setRefreshAble(false)
        setLoadMoreAble(false)
        downloadHelper = DownloadHelper(requireContext())
    }

    override fun onItemConvert(holder: ViewHolder, data: CourseDataBean.Links, position: Int) {
        val ivFileType = holder.getView<ImageView>(R.id.iv_file_type)
        val tvFileName = holder.getView<TextView>(R.id.tv_download_file_name)
        val tvFileSize = holder.getView<TextView>(R.id.tv_download_file_size)
        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        tvFileName.text = data.name
        ivFileType.setImageResource(
            FileUtils.getResIconIDByFileDownloadUrl(
                data.link
            )
        )
        tvFileSize.text = DateUtils.getPrintSize(data.linkLength)
        // A downloaded item shows the yellow mark whatever its isSelect value; otherwise the icon
        // follows isSelect.
        if (data.isDownload) {
            ivSelect.setImageResource(R.mipmap.ic_select_yellow)
        } else if (data.isSelect) {
            ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
        } else {
            ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
        }
        holder.itemView.setOnClickListener {
            // Clicking a downloaded item still flips its flag, but notifyChange ignores it, so
            // neither the selection nor the size changes.
            data.isSelect = !data.isSelect
            notifyChange()
        }
    }

    override fun requestData(page: Int) {

    }

    fun setDownloadData(chapterTree: List<CourseDataBean.Links>) {
        setData(chapterTree)
    }

}
