/*
 * Shows a course's chapter tree as expandable rows where the user ticks sections that are not yet
 * downloaded, for bulk download as video or audio depending on type. Every selection change ends
 * in notifyChange, whether it comes from a section row, a chapter icon or selectAll. notifyChange
 * rebuilds selectList from the isSelect flags in listData, settles each chapter flag and the
 * select-all flag, redraws, and asks BulkDownloadActivity to refresh its file size. The host feeds
 * the tree through setDownloadData and reads getSelectList, getSelectFileSize and isSelectAll,
 * while doDownload hands the selected list to DownloadHelper and then closes the activity.
 */
package com.sellatia.cpa.ui.course.download

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.bean.course.CourseDownloadBean
import com.sellatia.cpa.util.DownloadHelper
import com.zhy.adapter.recyclerview.base.ViewHolder

class VideoSelectDownloadFragment: BaseRecycleFragment<CourseDownloadBean.Data>() {


    /**
     * Flipped by selectAll before it is applied, then overwritten by notifyChange from the actual
     * chapter flags whenever listData is not empty.
     */
    private var isSelectAll = false
    /**
     * Derived state that is null until initView, then cleared and refilled by each notifyChange
     * from section isSelect flags, so a list passed to setSelectList keeps its content only until
     * the next selection change.
     */
    private var selectList: MutableList<CourseDownloadBean.Data>? = null
    /**
     * Expected to be TYPE_VIDEO or TYPE_AUDEO; it picks which length field is shown and summed and
     * which manage-screen type doDownload passes on.
     */
    private var type = TYPE_VIDEO

    override fun getItemLayout(): Int {
        return R.layout.item_download_chapter
    }

    /**
     * item是否下载过
     */
    private fun isItemDownload(item: CourseDownloadBean.Data): Boolean {
        return item.isDownload
    }

    /**
     * Skips downloaded sections. For each other section it copies the chapter position, content
     * and id into that section, and gives selected ones type 2 for video or 1 for audio before
     * adding them. Example: two undownloaded sections both selected make the chapter selected, and
     * one of each leaves the chapter flag unchanged. A chapter whose sections are all downloaded
     * keeps both flags true, so it is set true then false and counts as not selected.
     */
    private fun notifyChange() {
        selectList?.clear()
        if (listData != null && listData!!.isNotEmpty()) {
            var isAll = true
            var isNone = true
            for (chapter in listData!!) {
                var isChapterAll = true
                var isChapterNone = true
                for (section in chapter.children) {
                    if (isItemDownload(section)) {
                        continue
                    }
                    section.parentPosition = chapter.position
                    section.parentContent = chapter.content
                    section.parentId = chapter.id
                    if (section.isSelect) {
                        if (type == TYPE_VIDEO) {
                            section.type = 2
                        } else if (type == TYPE_AUDEO) {
                            section.type = 1
                        }
                        selectList?.add(section)
                        isChapterNone = false
                    } else {
                        isChapterAll = false
                    }
                }
                if (isChapterAll) {
                    chapter.isSelect = true
                }
                if (isChapterNone) {
                    chapter.isSelect = false
                }
                if (!chapter.isSelect) {
                    isAll = false
                } else {
                    isNone = false
                }
            }
            // isSelectAll is true only when every chapter is selected; a mixed state clears it, so
            // the next selectAll toggle selects all.
            isSelectAll = isAll && !isNone
        }

        // Redraws every row so chapter icons match the recomputed flags, then the hosting activity
        // refreshes its file size.
        adapter?.notifyDataSetChanged()
        if (activity is BulkDownloadActivity){
            (activity as BulkDownloadActivity).refreshFileSize()
        }
    }

    /**
     * 选中全部
     */
    fun selectAll() {
        // Toggles first and pushes the new value into each chapter and its undownloaded sections.
        // With no chapters, notifyChange skips the recompute, so the toggled value stays.
        isSelectAll = !isSelectAll
        if (listData != null && listData!!.isNotEmpty()) {
            for (item in listData!!) {
                item.isSelect = isSelectAll
                onSelectChapter(item)
            }
        }
        notifyChange()
    }

    /**
     * 选择章
     */
    private fun onSelectChapter(chapter: CourseDownloadBean.Data) {
        // Downloaded sections keep their own flag, matching notifyChange, which skips them as
        // well.
        for (section in chapter.children) {
            if (isItemDownload(section)) {
                continue
            }
            section.isSelect = chapter.isSelect
        }
    }

    /**
     * 选择小节
     */
    private fun onSelectSection(item: CourseDownloadBean.Data) {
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

    /**
     * 获取选中课件的文件大小
     */
    fun getSelectFileSize(): Long {
        // Sums appAudioLength for TYPE_AUDEO and appVideoLength for any other type over
        // selectList. For example, sizes 10 and 20 give 30, and a null or empty list gives 0.
        var fileSize: Long = 0
        if (selectList != null && selectList!!.isNotEmpty()) {
            for (section in selectList!!) {
                showLog(section.content + section.appAudioLength.toString())
                fileSize += if (type == TYPE_AUDEO) {
                    section.appAudioLength

                } else {
                    section.appVideoLength
                }
            }
        }
        return fileSize
    }

    fun getSelectList(): MutableList<CourseDownloadBean.Data>? {
        return selectList
    }

    fun getType(): Int {
        return type
    }

    fun isSelectAll(): Boolean {
        return isSelectAll
    }

    override fun initView() {
        // When arguments is null, TYPE_VIDEO is used; newInstance stores the value under this same
        // key.
        type = arguments?.getInt("type") ?: TYPE_VIDEO
        // Created here because notifyChange adds through a null-safe call and would collect
        // nothing into a null list.
        selectList = ArrayList()
        setRefreshAble(false)
        setLoadMoreAble(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemConvert(holder: ViewHolder, data: CourseDownloadBean.Data, position: Int) {
        val tvName = holder.getView<TextView>(R.id.tv_chapter_name)
        val ivArrow = holder.getView<ImageView>(R.id.iv_arrow)
        val ivSelect = holder.getView<ImageView>(R.id.iv_select)
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        val llTitle = holder.getView<View>(R.id.ll_title)

        tvName.text = data.content

        // Child rows are rebuilt on each bind; without clearing, a recycled holder would keep the
        // previous chapter's section views.
        llChild.removeAllViews()
        data.children.forEach { section ->

            val itemView = View.inflate(requireContext(),R.layout.item_download_section,null)
            val ivSelectItem = itemView.findViewById<ImageView>(R.id.iv_select)
            val tvNameItem = itemView.findViewById<TextView>(R.id.tv_section_name)
            val tvInfoItem = itemView.findViewById<TextView>(R.id.tv_section_info)
            val tvSizeItem = itemView.findViewById<TextView>(R.id.tv_section_size)
            val tvDownloaded = itemView.findViewById<TextView>(R.id.tv_downloaded)
            tvNameItem.text = section.content
            tvInfoItem.text = "${section.studyDuration}分钟"
            if (type == TYPE_VIDEO) {
                tvSizeItem.text = DateUtils.getPrintSize(section.appVideoLength)
            } else {
                tvSizeItem.text = DateUtils.getPrintSize(section.appAudioLength)
            }
            tvDownloaded.visibility = View.GONE
            // Downloaded sections show a fixed icon and the downloaded label, and their click
            // handler below returns at once.
            if (isItemDownload(section)) {
                ivSelectItem.setImageResource(R.mipmap.ic_select_yellow)
                tvDownloaded.visibility = View.VISIBLE
            } else{
                if (section.isSelect) {
                    ivSelectItem.setImageResource(R.mipmap.ic_wrong_book_export_selected)
                } else {
                    ivSelectItem.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                }
            }

            itemView.setOnClickListener {
                if (isItemDownload(section)) {
                    return@setOnClickListener
                }
                // The icon changes immediately, then notifyChange rebinds all rows and may flip
                // the chapter flag when this section was the last selected or unselected one.
                section.isSelect = !section.isSelect

                if (section.isSelect) {
                    ivSelectItem.setImageResource(R.mipmap.ic_wrong_book_export_selected)
                } else {
                    ivSelectItem.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                }

                notifyChange()
            }

            llChild.addView(itemView)

        }

        ivSelect.setOnClickListener {
            // Selecting a chapter also expands it so its newly selected sections are visible,
            // while deselecting leaves expansion as it is.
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
            ivArrow.setImageResource(R.mipmap.ic_expand_arrow_up)
        } else {
            llChild.visibility = View.GONE
            ivArrow.setImageResource(R.mipmap.ic_expand_arrow_down)
        }

        // Changes only expansion; selection flags and selectList stay as they are.
        llTitle.setOnClickListener {
            data.expand = !data.expand
            adapter?.notifyDataSetChanged()
        }
    }

    override fun requestData(pageNum: Int) {

    }

    /**
     * Replaces the tree without calling notifyChange, so selectList and isSelectAll keep their old
     * content until the next selection change.
     */
    fun setDownloadData(chapterTree: List<CourseDownloadBean.Data>) {
        setData(chapterTree)
    }

    fun setSelectList(selectList: MutableList<CourseDownloadBean.Data>?) {
        this.selectList = selectList
    }

    fun setType(type: Int) {
        this.type = type
    }

    /**
     * 执行下载
     */
    fun doDownload() {
        // The course is read from BulkDownloadActivity, so under any other host this method
        // returns without doing anything.
        val activity = activity
        if (activity !is BulkDownloadActivity)
            return
        if (activity.course == null) {
            showToast("请先选择需要下载的章节")
            return
        }
        if (selectList == null || selectList!!.isEmpty()) {
            showToast("请先选择需要下载的章节")
            return
        }
        // DownloadHelper receives the selected sections with the type and parent fields that
        // notifyChange filled in. The manage screen's newIntent gets the TYPE matching this
        // fragment, and the activity is closed through runOnUiThread.
        execute {
            showLoadingDialog()
            val helper = DownloadHelper(requireContext())
            helper.downloadSectionList(activity.course!!, selectList!!)
            if (type == VideoSelectDownloadFragment.TYPE_AUDEO) {
                CourseDownloadManageActivity.newIntent(
                    requireContext(),
                    activity.course!!,
                    CourseDownloadManageActivity.TYPE_AUDIO
                )
            } else if (type == VideoSelectDownloadFragment.TYPE_VIDEO) {
                CourseDownloadManageActivity.newIntent(
                    requireContext(),
                    activity.course!!,
                    CourseDownloadManageActivity.TYPE_VIDEO
                )
            }
            runOnUiThread {
                activity.onBackPressed()
            }
        }
    }

    companion object {
        /**
         * These values match the section.type codes written by notifyChange: 1 for audio and 2 for
         * video.
         */
        var TYPE_AUDEO = 1
        var TYPE_VIDEO = 2
        fun newInstance(type: Int):VideoSelectDownloadFragment{
            val bundle = Bundle()
            bundle.putInt("type", type)
            val fragment = VideoSelectDownloadFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
