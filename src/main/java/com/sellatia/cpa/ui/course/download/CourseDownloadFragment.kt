/*
 * Lists the downloaded courses stored on the device and lets the user select and delete them.
 * requestData reads the course table from the download database and hands it to the base list, and
 * onItemConvert binds each row. The editLayoutShowing flag, set through showEditLayout, decides
 * whether a tap toggles a course's isSelect flag or opens its management page. Selection changes
 * go through notifyChange, which redraws the list and tells a hosting MyDownloadActivity to
 * update. delAllSelect deletes every selected course and then calls refresh.
 */
package com.sellatia.cpa.ui.course.download

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.db.download.CourseDB
import com.sellatia.cpa.db.download.CourseDao
import com.sellatia.cpa.db.download.DownloadDataBase
import com.sellatia.cpa.util.DownloadHelper
import com.zhy.adapter.recyclerview.base.ViewHolder

class CourseDownloadFragment : BaseRecycleFragment<CourseDB>() {

    /**
     * Read through isInSelect and changed here only by showEditLayout; it controls both the select
     * icon's visibility and what a row tap does.
     */
    var editLayoutShowing = false // 编辑框是否显示

    private var selectList: MutableList<CourseDB>?= null

    override fun requestData(page: Int) {
        // The database query runs inside execute, and the whole table goes to setData; page is not
        // used, because initView turns off load-more and refresh.
        execute {
            val database =  DownloadDataBase.getInstance(context)
            val dao: CourseDao = database.courseDao
            val dbs = dao.allCourse
            setData(dbs)
        }
    }

    override fun initView() {
        selectList = mutableListOf()
        setLoadMoreAble(false)
        setRefreshAble(false)
    }

    override fun getItemLayout(): Int {
        return R.layout.item_download_own_course
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemConvert(holder: ViewHolder, data: CourseDB, position: Int) {
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        tvName.text = data.courseName
        // The select icon is shown only in edit mode, while its selected or unselected image
        // always follows the course's own isSelect flag.
        if (isInSelect) {
            ivSelect.visibility = View.VISIBLE
        } else {
            ivSelect.visibility = View.GONE
        }
        if (data.isSelect) {
            ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
        } else {
            ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
        }
        holder.itemView.setOnClickListener {
            if (isInSelect) {
                // Selection is stored on the CourseDB objects themselves, so flipping the flag and
                // redrawing is enough for getSelectFileNumber and delAllSelect to see it.
                data.isSelect = !data.isSelect
                notifyChange()
            } else {
                goCourseDownloadPage(data)
            }
        }
    }

    /**
     * 跳转到下载课程内部动态管理页面
     * @param data 数据
     */
    private fun goCourseDownloadPage(data: CourseDB) {
        CourseDownloadManageActivity.newIntent(requireContext(), data)
    }

    /**
     * 全选
     * @param isSelectAll boolean
     */
    fun selectAll(isSelectAll: Boolean) {
        // With a missing or empty list there is nothing to mark, so no redraw happens.
        if (listData.isNullOrEmpty()) {
            return
        }
        for (db in listData!!) {
            db.isSelect = isSelectAll
        }
        notifyChange()
    }

    fun getSelectList() = selectList
    fun setSelectList(select: MutableList<CourseDB>?){
        selectList = select
    }
    /**
     * 编辑状态改变
     * @param isShow boolean
     */
    fun showEditLayout(isShow: Boolean) {
        editLayoutShowing = isShow
        adapter?.notifyDataSetChanged()
    }

    /**
     * 获取选中的文件数量
     * @return 数量
     */
    fun getSelectFileNumber():Int {
        // Counts the rows whose isSelect is set; for example, three flagged rows out of five gives
        // 3.
        var number = 0
        for (data in listData!!) {
            if (data.isSelect) {
                number++
            }
        }
        return number
    }

    val isInSelect: Boolean
        get() = editLayoutShowing

    /**
     * 删除所有选中的内容
     */
    fun delAllSelect() {
        execute {
            // Each selected course is removed through DownloadHelper while a loading dialog is
            // shown, and refresh is called only after every deletion has been issued.
            showLoadingDialog()
            for (data in listData!!) {
                if (data.isSelect) {
                    delCourse(data)
                }
            }
            dismissLoadingDialog()
            refresh()
        }
    }

    /**
     * 删除单个课程
     */
    private fun delCourse(entity: CourseDB) {
        val courseDB = entity
        val downloadHelper = DownloadHelper(requireContext())
        downloadHelper.delCourse(requireContext(),courseDB)
    }

    /**
     * 刷新
     */
    private fun notifyChange() {
        adapter?.notifyDataSetChanged()
        // Only a MyDownloadActivity host is told to update its selection display; any other host
        // gets just the list redraw.
        if (activity is MyDownloadActivity) {
            (activity as MyDownloadActivity).refreshFileSelect()
        }
    }
}
