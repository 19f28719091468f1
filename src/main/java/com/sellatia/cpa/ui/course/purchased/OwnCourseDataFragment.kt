/*
 * Shows the downloadable materials and a description page for one course, whose ID arrives through
 * the fragment arguments. initView reads the ID, requests the course through DataManager and then
 * builds the RecyclerView adapter over listData. When the request succeeds, setCourseData stores
 * the course, loads its description into the web view and refills listData in place before
 * notifying the adapter. Tapping a row either asks the user to unlock the course or opens a
 * single-file download dialog built from the host OwnCourseActivity's course detail. Every
 * accessor and method records an info log entry and makes MonitorTime calls around its body.
 */
package com.sellatia.cpa.ui.course.purchased

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.utils.FileUtils
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.course.CourseDataBean
import com.sellatia.cpa.ui.course.download.MyDownloadActivity
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.DownloadSingleFileDialog
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_net_disk_course_data.*

class OwnCourseDataFragment : BaseFragment() {

    // Set from the arguments in initView: null when the fragment has no arguments bundle, and 0
    // when the bundle lacks the "courseID" key, because Bundle.getLong defaults to 0.
    var courseID : Long? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:setCourseID")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:setCourseID")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:getCourseID")
            MonitorTime.start()
            return field
        }
    // The rows are backed by the same instance that initRecyclerView passes to the adapter's
    // constructor. setCourseData therefore clears and refills this list instead of assigning a new
    // one.
    var listData: MutableList<CourseDataBean.Links>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:setListData")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:setListData")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:getListData")
            MonitorTime.start()
            return field
        }

    // initRecyclerView sets this to a new empty list, alongside listData.
    var selectData: MutableList<CourseDataBean.Links>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:setSelectData")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:setSelectData")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:getSelectData")
            MonitorTime.start()
            return field
        }


    // This stays null until the course request succeeds. Until then, every `course?.isBought == 0`
    // check is false: a free row shows no try-to-learn label, and tapping a paid row goes to the
    // download branch.
    var course : CourseDataBean? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:setCourse")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:setCourse")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:getCourse")
            MonitorTime.start()
            return field
        }

    var adapter: EmptyAdapter<CourseDataBean.Links>? = null
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:setAdapter")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:setAdapter")
        }
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:getAdapter")
            MonitorTime.start()
            return field
        }


    /*
    * 初始化view页面布局
    * */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:initView")
        MonitorTime.start()
        // `arguments?` yields null when there is no bundle, so the request below is skipped.
        courseID = arguments?.getLong("courseID")
        // The request starts before initRecyclerView runs. setCourseData reaches listData and
        // adapter only through safe calls, so the result fills the list only if initRecyclerView
        // has already run by then.
        courseID?.let {
            getCourseData(it)
        }
        // 设置 适配器
        initRecyclerView()
        // Opens the download list with the TYPE_OWN type, independent of the course shown here.
        tv_my_download.setOnClickListener {
            MyDownloadActivity.newIntent(requireContext(), MyDownloadActivity.TYPE_OWN)
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_net_disk_course_data
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:loadData")
    }

    private fun initRecyclerView() {
        LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:initRecyclerView")
        MonitorTime.start()
        showLog("initRecyclerView ")
        // Each call creates new lists, which replace any rows held before.
        listData = ArrayList<CourseDataBean.Links>()
        selectData = ArrayList<CourseDataBean.Links>()
        adapter = object : EmptyAdapter<CourseDataBean.Links>(
            context,
            R.layout.item_course_data,
            listData
        ) {
            // Binds one material row: its name, a file-type icon, a size text and the try-to-learn
            // label.
            override fun convert(holder: ViewHolder, data: CourseDataBean.Links, position: Int) {
                val ivFileType = holder.getView<ImageView>(R.id.iv_file_type)
                val tvFileName = holder.getView<TextView>(R.id.tv_file_name)
                val tvFileSize = holder.getView<TextView>(R.id.tv_file_size)
                val videoTag = holder.getView<ImageView>(R.id.iv_select)
                val tvTryToLearn = holder.getView<TextView>(R.id.tv_try_to_learn)

                // The selection icon is never shown in this list.
                videoTag?.visibility = View.GONE

                data.let {
                    tvFileName.setText(it.name)
                    // The icon is picked from the file's download URL, and the size text is
                    // formatted by DateUtils.getPrintSize from linkLength.
                    ivFileType.setImageResource(FileUtils.getResIconIDByFileDownloadUrl(it.link))
                    tvFileSize.setText(DateUtils.getPrintSize(it.linkLength))

                    // The label shows only for a free item in a course known to be unbought. With
                    // isFree=1 and isBought=0 it is visible; with isBought=1, or with course still
                    // null, it is gone.
                    if (it.isFree == 1 && course?.isBought == 0){
                        tvTryToLearn.visibility = View.VISIBLE
                    }else {
                        tvTryToLearn.visibility = View.GONE
                    }

                    // The listener is set again on every bind, so a recycled row always acts on
                    // its current item.
                    holder.itemView.setOnClickListener {
                        onDataClick(data);
                    }


                }
            }
        }
        adapter.let {
            // Registers layout_empty_view as the adapter's empty view; the convert callback leaves
            // it as inflated.
            it?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView{
                override fun convertEmptyView(holder: ViewHolder?) {

                }

            })
        }
        rv_data.adapter = adapter
        // A vertical list that is not reversed.
        rv_data.layoutManager = RecyclerViewNoBugLinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )

        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:initRecyclerView")
    }

    private fun onDataClick(data: CourseDataBean.Links) {
        LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:onDataClick")
        MonitorTime.start()
        // Nothing happens unless the host activity is an OwnCourseActivity.
        activity.let {
            if (it is OwnCourseActivity){
                // The lock dialog is shown only when the course is known to be unbought and the
                // item is not free. "Later" just closes the dialog, and "Unlock" finishes the host
                // activity.
                if (course?.isBought == 0 && data.isFree == 0){
                    val dialog = CommonConfirmDialog.getBuilder()
                        .setTitle("你还未拥有该课程的资料权限")
                        .setInfo("购买此学习包，可解锁此学习包内课程的资料权限")
                        .setLeftButtonText("稍后解锁")
                        .setLeftButtonOnClick { }
                        .setRightButtonText("前往解锁")
                        .setRightButtonColor(R.color.text_black)
                        .setRightButtonOnClick { _ -> it.finish() }
                        .build()
                    dialog.show(childFragmentManager, "showNotBuyCourseDialogCourse")
                } else {
                    // Otherwise (bought course, free item, or course not loaded yet), the download
                    // dialog opens only if the activity has a course detail; the inner `it` is
                    // that detail, not the activity.
                    it.mCourseDetailBean?.let {
                        val dialog = DownloadSingleFileDialog(requireContext(), it, data)
                        dialog.show()
                    }
                }
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:onDataClick")
    }


    private fun setCourseData(data: CourseDataBean) {
        LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:setCourseData")
        MonitorTime.start()
        // The course is stored before the adapter is notified, so rows rebound by
        // notifyDataSetChanged read the new isBought value.
        this.course = data

        // The description field is loaded into the web view as a URL.
        webview_data.loadUrl(data.description)

        listData?.clear()
        listData?.addAll(data.links)
        adapter?.notifyDataSetChanged()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:setCourseData")
    }


    private fun getCourseData(courseId: Long) {
        LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:getCourseData")
        MonitorTime.start()
        // On failure, the server message is shown as a toast and the list keeps its current rows.
        // On success, the response's data goes to setCourseData.
        DataManager.getInstance().getByCourseId(courseId).subscribe(object :
            DataHelper.OnResultListener<CourseDataBean> {
            override fun onFail(code: Int?, message: String?) {
               showToast(message)
            }

            override fun onSuccess(response: BaseResponse<CourseDataBean>) {
                setCourseData(response.data)
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:getCourseData")
    }


    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO,"/OwnCourseDataFragment","method:onDestroyView")
        MonitorTime.start()
        // Only delegates to the base class; no listeners or views are released here.
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/course/purchased/OwnCourseDataFragment","method:onDestroyView")
    }

    companion object{

        /**
         * This factory is the way to pass the ID: it stores the ID under the "courseID" key that
         * initView reads. A fragment created without it has no arguments, so it fetches nothing.
         */
        fun newInstance(courseID : Long) : OwnCourseDataFragment {
            var bundle = Bundle()
            bundle.putLong("courseID",courseID)
            var f = OwnCourseDataFragment()
            f.arguments = bundle
            return f
        }
    }
}
