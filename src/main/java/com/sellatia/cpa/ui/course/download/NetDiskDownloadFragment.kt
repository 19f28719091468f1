/*
 * Acts as the net disk page of MyDownloadActivity, passing that activity's delete, select-all and
 * edit-mode commands on to download_view. Each command is skipped when download_view is null. The
 * fragment listens to BaiduNetDiskManager events from initView to onDestroy. A "select_file" event
 * makes the hosting activity recount the selection and relabel its delete button. download_view is
 * released in onDestroyView and again in onDestroy.
 */
package com.sellatia.cpa.ui.course.download

import android.util.Log

import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.model.EventListener
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.fragment_net_disk_download.*

class NetDiskDownloadFragment: BaseFragment(), EventListener {
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_net_disk_download
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:initView")
        MonitorTime.start()

        // Paired with unregisterEventListener in onDestroy; both calls must stay so the manager
        // stops delivering events to this fragment after it is destroyed.
        BaiduNetDiskManager.getInstance().registerEventListener(this)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:loadData")
        MonitorTime.start()

        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:loadData")
    }
    /**
     * 删除所选文件
     */
    fun delAllSelect() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:delAllSelect")
        MonitorTime.start()
        // Null-checked so that a call made while the fragment has no view does nothing and does
        // not crash.
        val downloadView = download_view
        if (downloadView != null) {
            downloadView.delAllSelectFile()
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:delAllSelect")
    }

    /**
     * 全选
     */
    fun selectAll(selectAll: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:selectAll")
        MonitorTime.start()
        val downloadView = download_view
        if (downloadView != null) {
            downloadView.selectAll(selectAll)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:selectAll")
    }

    /**
     * 获取所选择的文件的数量
     */
    fun getSelectFileNumber(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:getSelectFileNumber")
        MonitorTime.start()
        // Returns 0 when the view is null or the selected list is null or empty, and otherwise the
        // list size; for example, 3 selected files give 3, which the activity turns into "删除(3)".
        var number = 0
        val downloadView = download_view
        var selectFileList: List<FileModel>? = null
        if (downloadView != null) {
            selectFileList = downloadView.getSelectFileList()
        }
        if (selectFileList == null || selectFileList.isEmpty()) {
            number = 0
        } else {
            number = selectFileList.size
        }
        return number
    }

    /**
     * 是否显示编辑栏
     */
    fun showEditLayout(show: Boolean) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:showEditLayout")
        MonitorTime.start()
        val downloadView = download_view
        if (downloadView != null) {
            // The activity's edit mode maps straight onto showSelectFile: true shows the selection
            // controls and false hides them.
            downloadView.showSelectFile(show)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:showEditLayout")
    }

    /**
     * 刷新选择的数量
     */
    fun noticeRefreshFileSelect() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:noticeRefreshFileSelect")
        MonitorTime.start()

        val activity = activity
        // The type check also rules out null, so only a MyDownloadActivity host is asked to
        // refresh; any other host is ignored.
        if (activity != null && activity is MyDownloadActivity) {
            activity.refreshFileSelect()
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:noticeRefreshFileSelect")
    }

    override fun onBaiduEvent(code: String?, value: Any?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:onBaiduEvent")
        MonitorTime.start()

        // Only the "select_file" code is acted on; the value is never read, and every other code
        // is ignored.
        when (code) {
            "select_file" -> noticeRefreshFileSelect()
            else -> {
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:onBaiduEvent")
    }

    override fun onDestroy() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:onDestroy")
        MonitorTime.start()

        // The parent's onDestroy runs first, then the view is released, then the listener is
        // removed.
        super.onDestroy()
        val downloadView = download_view
        if (downloadView != null) {
            downloadView.release()
        }
        BaiduNetDiskManager.getInstance().unregisterEventListener(this)
        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:onDestroy")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskDownloadFragment", "method:onDestroyView")
        MonitorTime.start()

        // Releases the view before super.onDestroyView so this happens while download_view can
        // still be reached.
        val downloadView = download_view
        if (downloadView != null) {
            downloadView.release()
        }
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/course/download/NetDiskDownloadFragment","method:onDestroyView")
    }
}
