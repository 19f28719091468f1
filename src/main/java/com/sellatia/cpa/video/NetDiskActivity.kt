/*
 * Adapts the library's Baidu net-disk browser to this app by supplying a loading dialog, toasts,
 * system bars, per-file watch percentages and the last-played banner. onResume looks up the last
 * recorded Baidu video. If the user is authorised, it fetches that file's info and then calls
 * setLastPlayVideo; otherwise it clears the banner with nulls. onStart and onStop attach and
 * detach the shared FloatingView while CoursePlayManager reports the player as showing. Showing
 * and dismissing the dialog both run on the UI thread.
 */
package com.sellatia.cpa.video

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.bean.FileInfo
import com.sellatia.baidunetdisk.bean.NetFileListBean
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetworkdisk.net.BaiduApiDataHelper
import com.sellatia.baidunetworkdisk.net.BaiduApiDataManager
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.ui.course.play.CoursePlayManager
import com.sellatia.cpa.util.dialog.LoadingDialog
import com.sellatia.cpa.util.record.RecordKV
import com.sellatia.video.utils.DateUtil
import com.sellatia.widget.flowplay.FloatingView

class NetDiskActivity : com.sellatia.baidunetdisk.NetDiskActivity() {

    /**
     * Created on the first showLoadingDialog and reused after that. It stays null until then, so
     * an earlier dismiss does nothing.
     */
    var mLoadingDialog: LoadingDialog? = null

    /**
     * Always true, so the floating-view checks depend only on CoursePlayManager.
     */
    private val showFloating: Boolean
        get() = true

    override fun dismissLoading() {
        dismissLoadingDialog()
    }

    fun dismissLoadingDialog() {
        runOnUiThread {
            try {
                mLoadingDialog?.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initImmersionBar() {
        ImmersionBar.with(this)
                .reset()
                .navigationBarColor(R.color.white)
                .statusBarColor(R.color.bg_white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .fullScreen(false)
                .autoDarkModeEnable(true)
                .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initImmersionBar()
    }

    override fun onResume() {
        super.onResume()

        val lastBaiduTimeEntity = RecordKV.getLastBaiduTimeEntity()
        if (lastBaiduTimeEntity != null && BaiduNetDiskManager.isAuth()) {//如果最后一次播放的百度的视频有记录且百度登录了
            val list = ArrayList<Long>()
            list.add(lastBaiduTimeEntity.newBdpanCourseId)
            // The request takes a list of file ids. One id is sent, and only the first returned
            // entry is used.
            BaiduApiDataManager.getInstance().getFileInfo(BaiduNetDiskManager.getAccessToken(), list)
                .subscribe(object : BaiduApiDataHelper.OnResultListener<NetFileListBean> {
                    override fun onSuccess(response: NetFileListBean) {
                        // studyProgress is multiplied by 1000 before formatting, so 90 becomes
                        // 90000 for formatMinutesAndSeconds.
                        setLastPlayVideo(response.list[0] as FileModel?,
                            DateUtil.formatMinutesAndSeconds(lastBaiduTimeEntity.studyProgress * 1000))
                    }

                    // On failure the banner stays as it was, and nothing is cleared or retried.
                    override fun onFail(code: Int?, message: String?) {
                    }
                })
        } else { //如果最后一次播放的百度的视频没有记录
            setLastPlayVideo(null, null)
        }
    }

    override fun onStart() {
        super.onStart()
        LogUtils.dTag("luo", "onStart  ---------  $localClassName")
        if (showFloating && CoursePlayManager.getInstance().isShowing) {
            LogUtils.dTag("luo", "getShowFloating ture  ---------  $localClassName")
            // Paired with detach in onStop under the same condition, so the floating window is
            // attached only while this activity is started.
            FloatingView.get().attach(this)
            FloatingView.get().add()
        } else {
            LogUtils.dTag("luo", "getShowFloating false  ---------  $localClassName")
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtils.dTag("luo", "onStop  ---------  $localClassName")
        if (showFloating && CoursePlayManager.getInstance().isShowing) {
            FloatingView.get().detach(this)
        }
    }

    override fun setPlayProgress(tvProgress: TextView, data: FileInfo) {
        // Records are keyed by the file's fs_id. With no record the label is hidden; otherwise it
        // shows the stored studyPercent, so 45 appears as 观看至45%.
        val myBaiduTimeEntityByCurrentBaiduUid = RecordKV.getBaiduTimeEntity(data.getFs_id())
        if (myBaiduTimeEntityByCurrentBaiduUid != null) {
            val percent = myBaiduTimeEntityByCurrentBaiduUid.studyPercent//视频已播放进度百分比
            tvProgress?.visibility = View.VISIBLE
            tvProgress?.text = "观看至" + myBaiduTimeEntityByCurrentBaiduUid.studyPercent + "%"
        } else {
            tvProgress?.visibility = View.GONE
        }
    }


    override fun showLoading() {
        showLoadingDialog()
    }

    fun showLoadingDialog() {
        // Returns before posting when the activity is finishing or destroyed. Any later failure
        // inside the posted block is caught and printed.
        if (isDestroyed || isFinishing) {
            return
        }
        runOnUiThread {
            try {
                // This already runs on the UI thread, so the runOnUiThread in dismissLoadingDialog
                // runs at once. Any dialog that is showing is dismissed before the same instance
                // is shown again under the tag "showLoadingDialog".
                dismissLoadingDialog()
                if (mLoadingDialog == null) mLoadingDialog = LoadingDialog()
                mLoadingDialog?.show(supportFragmentManager, "showLoadingDialog")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun showToast(s: String) {
        // Goes through the nullable application context, so a missing context drops the toast
        // without error.
        MyApplication.context?.showToast(s)
    }
}
