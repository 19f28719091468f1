/*
 * Shows a course's network-disk file catalogue and lets the user play, download and check in on
 * it. The catalogue itself is a BaiduNetDiskView, and the host activity does the actual playback.
 * initView registers the fragment with the BaiduNetDiskManager singleton and wires all view
 * callbacks; onDestroyView releases the view and unregisters. loadData fetches check-in progress
 * into mClockProgressBean, which showClockDialog later reads. Visibility of the cl_course_clock
 * panel follows the auth state and is set in initView, setClockProgress and onBaiduEvent.
 */
package com.sellatia.cpa.ui.course.purchased

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.bean.VideoAdBean
import com.sellatia.baidunetdisk.model.EventListener
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.widget.BaiduNetDiskView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.course.ClockProgressBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.ui.course.download.MyDownloadActivity
import com.sellatia.cpa.util.AppUtils
import com.sellatia.video.VideoManager

import org.simple.eventbus.Subscriber

/**
 * 网盘课程目录
 */
class NetDiskCourseCatalogFragment : BaseFragment(), EventListener {

    /**
     * Read from the "courseID" argument in initView; it stays null only when the fragment has no
     * arguments.
     */
    var courseID: Long? = null
    /**
     * Holds the last progress returned by the server and is null until the first successful
     * response; showClockDialog takes its chapterName from here.
     */
    var mClockProgressBean: ClockProgressBean? = null
    var mCourseDetailBean: CourseDetailBean? = null
    /**
     * Inflated without a parent and handed to BaiduNetDiskView as the content shown before
     * authorization; setCourseData loads the course detail into its WebView.
     */
    var notLoginNetDiskView: View? = null

    companion object {
        /**
         * The id is stored under the same "courseID" key that initView reads back.
         */
        fun newInstance(courseID: Long): NetDiskCourseCatalogFragment {
            val fragment = NetDiskCourseCatalogFragment()
            val args = Bundle()
            args.putLong("courseID", courseID)
            fragment.arguments = args
            return fragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.fragment_netdisk_course_catalog
    }

    override fun initView() {
        // Paired with unregisterEventListener in onDestroyView, so onBaiduEvent only fires while
        // this fragment has a view.
        BaiduNetDiskManager.getInstance().registerEventListener(this)
        courseID = arguments?.getLong("courseID")
        // If setCourseData runs before this line, the null check there skips loading the course
        // detail.
        notLoginNetDiskView = View.inflate(requireContext(), R.layout.fragment_netdisk_course_catalog_not_auth, null)
        notLoginNetDiskView?.findViewById<View?>(R.id.tv_login_baidu)?.setOnClickListener {
            // 消息埋点
            SellaTiaCollect.courseDetailOper(
                    requireContext(),
                    "登录百度网盘",
                    mCourseDetailBean?.name,
                    this.courseID,
                    null,
                    mCourseDetailBean?.subjectType
            )
            // The result of the auth request arrives later as the "auth_success" code in
            // onBaiduEvent.
            BaiduNetDiskManager.getInstance().requestAuthInfo()
        }
        // Sets the initial state from auth alone; setClockProgress later also hides the panel when
        // chapterName is null.
        if (!BaiduNetDiskManager.isAuth())
            requireView().findViewById<ConstraintLayout>(R.id.cl_course_clock).visibility = View.GONE
        else requireView().findViewById<ConstraintLayout>(R.id.cl_course_clock).visibility = View.VISIBLE
        requireView().findViewById<BaiduNetDiskView>(R.id.baiduNetDiskView).setNotAuthView(notLoginNetDiskView!!)
        requireView().findViewById<BaiduNetDiskView>(R.id.baiduNetDiskView).setSelectVideoOrAudioListener(object : BaiduNetDiskView.SelectVideoOrAudioListener {
            override fun isCanPlay(ext: String): Boolean {
                return VideoManager.isCanPlay(ext)
            }

            // The ad bean is not passed on, because playAd takes no arguments. Like the other
            // callbacks here, it does nothing when the host is not NetDiskCourseActivity.
            override fun playVideoAd(adBean: VideoAdBean) {
                val activity = activity
                if (activity is NetDiskCourseActivity) {
                    activity.playAd()
                }
            }

            override fun playVideo(videoUrl: String) {
                val activity = activity
                if (activity is NetDiskCourseActivity) {
                    activity.playVideo(videoUrl)
                }
            }

            override fun playAudio(audioUrl: String) {
                val activity = activity
                if (activity is NetDiskCourseActivity) {
                    activity.playAudio(audioUrl)
                }
            }

        })
        requireView().findViewById<BaiduNetDiskView>(R.id.baiduNetDiskView).setViewEventListener(object : BaiduNetDiskView.ViewEventListener {
            override fun onChangeDownloadView(show: Boolean) {
                if (show) {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.GONE
                }
            }

            override fun showToast(str: String) {
                this@NetDiskCourseCatalogFragment.showToast(str)
            }

        })
        requireView().findViewById<TextView>(R.id.tv_download).setOnClickListener {
            // If free space is smaller than the total size of the selected files, it shows a toast
            // and returns, so nothing is downloaded and no navigation happens.
            if (AppUtils.getAvailableSize() < requireView().findViewById<BaiduNetDiskView>(R.id.baiduNetDiskView).getSelectFileSize()) {
                showToast("可使用空间不足！")
                return@setOnClickListener
            }
            requireView().findViewById<BaiduNetDiskView>(R.id.baiduNetDiskView).downLoadSelectFile()
            // Pauses the playing video before the download screen opens.
            postEvent(true, "tag_pause_video")
            MyDownloadActivity.newIntent(requireContext(), MyDownloadActivity.TYPE_NET)
        }
        requireView().findViewById<TextView>(R.id.tv_my_download).setOnClickListener {
            postEvent(true, "tag_pause_video")
            MyDownloadActivity.newIntent(requireContext(), MyDownloadActivity.TYPE_NET)
        }
        // 设置打卡
        requireView().findViewById<TextView>(R.id.tv_go_clock).setOnClickListener {
            // 消息埋点
            SellaTiaCollect.courseDetailOper(
                    requireContext(),
                    "百度网盘打卡",
                    mCourseDetailBean?.name,
                    this.courseID,
                    null,
                    mCourseDetailBean?.subjectType
            )
            showClockDialog()
        }
    }

    /**
     * Does nothing when courseID is null.
     */
    override fun loadData() {
        // 刷新打卡进度
        courseID?.let { getClockProgress(it) }
    }

    /**
     * 获取打卡进度
     */
    private fun getClockProgress(courseId: Long) {
        DataManager.getInstance().clockInSchedule(courseId)
                .subscribe(object : DataHelper.OnResultListener<ClockProgressBean> {
                    override fun onSuccess(response: BaseResponse<ClockProgressBean>) {
                        setClockProgress(response.data)
                    }

                    // On failure it only shows the message; the previously shown progress and
                    // mClockProgressBean stay unchanged.
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }

                })
    }

    private fun setClockProgress(data: ClockProgressBean) {
        mClockProgressBean = data
        // Because of string concatenation, a null chapterName would print "null" here, but the
        // visibility check below hides the panel in that case.
        requireView().findViewById<TextView>(R.id.tv_course_rate).text = "学习进度：" + data.chapterName
        // For example, a value of 40 sets the bar to 40 and the label to "40%".
        requireView().findViewById<ProgressBar>(R.id.progress_bar).progress = data.clockInSchedulePercent
        requireView().findViewById<TextView>(R.id.tv_rate).text = data.clockInSchedulePercent.toString() + "%"
        if (data.chapterName != null && BaiduNetDiskManager.isAuth())
            requireView().findViewById<ConstraintLayout>(R.id.cl_course_clock).visibility = View.VISIBLE
        else requireView().findViewById<ConstraintLayout>(R.id.cl_course_clock).visibility = View.GONE
    }

    /**
     * Only three codes are handled; any other code, including null, is just logged.
     */
    override fun onBaiduEvent(code: String?, value: Any?) {
        showLog("code = $code \nvalue = $value")
        when (code) {
            "auth_success" -> {
                view?.findViewById<ConstraintLayout>(R.id.cl_course_clock)?.visibility = View.VISIBLE
            }

            "exit_login" -> {
                // On logout, both the check-in panel and the download bar are hidden.
                view?.findViewById<ConstraintLayout>(R.id.cl_course_clock)?.visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_bottom).visibility = View.GONE
            }

            "select_file" -> {
                // The selection changed, so the size label is recomputed from the view's current
                // selection.
                refreshFileSize()
            }
        }
    }

    private fun refreshFileSize() {
        // The raw selected size from BaiduNetDiskView is formatted for display by
        // DateUtils.getPrintSize.
        view?.findViewById<TextView>(R.id.tv_file_size)?.text = DateUtils.getPrintSize(requireView().findViewById<BaiduNetDiskView>(R.id.baiduNetDiskView).getSelectFileSize())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the catalogue view, then stops Baidu events so no callback reaches a fragment
        // without a view.
        requireView().findViewById<BaiduNetDiskView>(R.id.baiduNetDiskView).release()
        BaiduNetDiskManager.getInstance().unregisterEventListener(this)
    }

    /**
     * Receives the check-in broadcast for any course and reloads progress only when the course id
     * matches this fragment's courseID.
     */
    @Subscriber(tag = "tag_course_clock_success")
    fun onExpandEvent(course: CourseDetailBean) {
        if (courseID == course.id)
            loadData()
    }

    /**
     * The bean is kept for the analytics calls in initView, and its detail URL is shown on the
     * not-authorized page.
     */
    fun setCourseData(data: CourseDetailBean) {
        mCourseDetailBean = data
        // 未授权页面加载课程详情
        if (notLoginNetDiskView != null && notLoginNetDiskView!!.findViewById<WebView>(R.id.webView) != null) {
            val webView = notLoginNetDiskView!!.findViewById<WebView>(R.id.webView)
            webView.loadUrl(data.detail)
        }
    }

    fun showClockDialog() {
        val activity = activity
        // Opens the dialog only when the host is NetDiskCourseActivity and its crouse is non-null;
        // otherwise the click does nothing.
        if (activity is NetDiskCourseActivity) {
            val bean = activity.crouse
            bean?.let {
                // Null if progress has not loaded yet; the dialog then receives null as its
                // reference.
                val referenceNumber = mClockProgressBean?.chapterName
                val clockDialog = ClockDialog(
                        it,
                        referenceNumber
                )
                clockDialog.show(childFragmentManager, "showClockDialog")
            }
        }
    }
}
