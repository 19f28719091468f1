/*
 * Shows the downloadable files of one course, fetched by course ID, and lets the user tick files
 * for a bulk download or tap a single file to open it or download it alone. initView reads the ID
 * from the arguments, starts the fetch and builds the list. setCourseData refills listData in
 * place, and the adapter reads from that list. Ticking a row flips isSelect on that Links object,
 * and noticeChange then rebuilds selectData, shows or hides the bottom bar and refreshes the total
 * size.
 */
package com.sellatia.cpa.ui.course.purchased

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.utils.FileUtils
import com.sellatia.baidunetdisk.widget.DownloadSingleFileDialog
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.course.CourseDataBean
import com.sellatia.cpa.mvp.bean.course.CourseDataBean.Links
import com.sellatia.cpa.ui.course.download.MyDownloadActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

class NetDiskCourseDataFragment : BaseFragment() {

    /**
     * Created over listData itself, so changes made to that list show up after
     * notifyDataSetChanged.
     */
    var adapter: EmptyAdapter<Links>? = null

    var courseID: Long? = null

    var listData: MutableList<Links>? = null

    var mCourseDataBean: CourseDataBean? = null

    /**
     * Holds the rows of listData whose isSelect is true. noticeChange rebuilds it from scratch,
     * and both the size total and the bulk download read from it.
     */
    var selectData: MutableList<Links>? = null

    /**
     * An empty selection returns without starting anything. Otherwise the whole selected list goes
     * to downloadFileList in one call.
     */
    private fun downloadSelectData() {
        if (selectData != null && selectData!!.isEmpty()) {
            return
        }
        BaiduNetDiskManager.getInstance().downLoadModel.downloadFileList(selectData!!)
    }

    /**
     * On failure the server message is shown as a toast. On success the payload goes to
     * setCourseData.
     */
    private fun getCourseData(l: Long) {
        DataManager.getInstance().getByCourseId(l).subscribe(object : DataHelper.OnResultListener<CourseDataBean> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }

            override fun onSuccess(response: BaseResponse<CourseDataBean>) {
                setCourseData(response.data)
            }
        })
    }

    /**
     * Adds up linkLength over the selection. For example, files of 1048576 and 524288 bytes give
     * 1572864. A null or empty selection gives 0.
     */
    private fun getSelectFileSize(): Long {
        if (selectData == null || selectData!!.isEmpty()) {
            return 0
        }
        var s = 0L
        for (data in selectData!!) {
            s += data.linkLength
        }
        return s
    }

    private fun initRecyclerView() {
        showLog("initRecyclerView ")
        listData = mutableListOf<Links>()
        selectData = mutableListOf<Links>()
        adapter = object : EmptyAdapter<Links>(context, R.layout.item_course_data, listData) {
            override fun convert(holder: ViewHolder, data: Links, position: Int) {
                val ivFileType = holder.getView<ImageView>(R.id.iv_file_type)
                val tvFileName = holder.getView<TextView>(R.id.tv_file_name)
                val tvFileSize = holder.getView<TextView>(R.id.tv_file_size)
                val ivSelect = holder.getView<ImageView>(R.id.iv_select)
                tvFileName.text = data.name
                ivFileType.setImageResource(FileUtils.getResIconIDByFileDownloadUrl(data.link))
                tvFileSize.text = DateUtils.getPrintSize(data.linkLength)
                // The tap changes the flag on the data object itself. noticeChange then redraws
                // every row, which runs this binding again and picks the matching tick icon below.
                ivSelect.setOnClickListener {
                    data.isSelect = !data.isSelect
                    noticeChange()
                }
                if (data.isSelect) {
                    ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
                } else {
                    ivSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
                }
                // If the file is already downloaded at its url and path, it opens. Otherwise the
                // single-file dialog is shown, and an analytics event is sent only when the host
                // activity is NetDiskCourseActivity.
                holder.itemView.setOnClickListener {
                    //再次判断下是否已经下载
                    if (BaiduNetDiskManager.getInstance().downLoadModel.isDownloaded(data.url, data.path)) {
                        BaiduNetDiskManager.getInstance().openFile(data)
                    } else {
                        DownloadSingleFileDialog(requireContext(), data).show()
                        if (activity is NetDiskCourseActivity) {
                            SellaTiaCollect.courseDetailOper(requireContext(), "资料下载", mCourseDataBean?.courseName, courseID, data.name, (activity as NetDiskCourseActivity).crouse?.subjectType)
                        }
                    }
                }
            }
        }
        adapter?.setEmptyView(R.layout.layout_empty_view) { holder -> }
        requireView().findViewById<RecyclerView>(R.id.rv_data).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_data).layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Uses view?. so this does nothing once the fragment's view is gone.
     */
    private fun refreshFileSize() {
        view?.findViewById<TextView>(R.id.tv_file_size)?.text = (DateUtils.getPrintSize(getSelectFileSize()))
    }

    /**
     * The description is passed to the WebView as a URL. The links replace the list contents in
     * place, so this expects initRecyclerView to have created listData and adapter already. While
     * they are null, the safe calls add nothing.
     */
    private fun setCourseData(data: CourseDataBean) {
        mCourseDataBean = data
        requireView().findViewById<WebView>(R.id.webview_data).loadUrl(data.description)
        listData?.clear()
        listData?.addAll(data.links)
        adapter?.notifyDataSetChanged()
    }

    override fun initView() {
        // With no arguments the ID stays null, no fetch is made and the list stays empty. If
        // arguments exist but lack the key, Bundle.getLong returns 0, and that 0 is fetched.
        courseID = if (arguments != null) requireArguments().getLong("courseID") else null
        if (courseID != null) {
            getCourseData(courseID!!)
        }
        initRecyclerView()
        requireView().findViewById<TextView>(R.id.tv_download).setOnClickListener {
            // Stops with a toast when free space is below the selected total. For example, 1 GB
            // free against 2 GB selected blocks the download. Otherwise the download starts and
            // the net download screen opens.
            if (AppUtils.getAvailableSize() < getSelectFileSize()) {
                showToast("可使用空间不足！")
                return@setOnClickListener
            }
            downloadSelectData()
            MyDownloadActivity.newIntent(requireContext(), MyDownloadActivity.TYPE_NET)
        }
        requireView().findViewById<TextView>(R.id.tv_my_download).setOnClickListener {
            MyDownloadActivity.newIntent(requireContext(), MyDownloadActivity.TYPE_NET)
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_net_disk_course_data
    }

    override fun loadData() {}

    /**
     * Rescans every row for isSelect rather than tracking single toggles, so the selection always
     * matches the flags. It returns early if the list was never created.
     */
    fun noticeChange() {
        if (listData == null) {
            return
        }
        selectData?.clear()
        for (data in listData!!) {
            if (data.isSelect) {
                selectData?.add(data)
            }
        }

        // The bottom bar, with its size and download button, is visible only while at least one
        // file is ticked.
        if (selectData.isNullOrEmpty()) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.VISIBLE
        }

        refreshFileSize()

        adapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores the ID under the "courseID" key, which initView reads back.
         */
        fun newInstance(courseID: Long): NetDiskCourseDataFragment {
            val args = Bundle()
            args.putLong("courseID", courseID)
            val fragment = NetDiskCourseDataFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
