/*
 * Shows a remote disk's file list in a RecyclerView when BaiduNetDiskManager reports the user as
 * authorised, or a caller-supplied placeholder view otherwise. It swaps between the two when the
 * manager's "auth_success" and "exit_login" events arrive. Tapping a folder pushes it onto
 * parentDirList and requests its listing, and the parent button pops it again. Tapping a file
 * either plays it through SelectVideoOrAudioListener, fetches a playlist for it, or opens a
 * download dialog; tapping a select icon moves the view into a multi-select download mode that is
 * reported through ViewEventListener. Every constructor registers the view with the manager, and
 * release undoes that registration.
 */
package com.sellatia.baidunetdisk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.R
import com.sellatia.baidunetdisk.bean.FileInfo
import com.sellatia.baidunetdisk.bean.NetFileListBean
import com.sellatia.baidunetdisk.bean.ShareFileBean
import com.sellatia.baidunetdisk.bean.VideoAdBean
import com.sellatia.baidunetdisk.model.EventListener
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetdisk.net.ApiConfig
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.utils.EmptyAdapter
import com.sellatia.baidunetdisk.utils.FileDownloadHelper
import com.sellatia.baidunetdisk.utils.FileUtils
import com.sellatia.baidunetdisk.utils.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.baidunetworkdisk.net.BaiduApiDataHelper
import com.sellatia.baidunetworkdisk.net.BaiduApiDataManager
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.FileDownloader
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.File
import java.util.Locale

import okhttp3.Call

/**
 * Implements EventListener so the manager can deliver auth changes to onBaiduEvent.
 */
class BaiduNetDiskView : FrameLayout, EventListener {

    val TAG = "BaiduNetDiskView"
    /**
     * Stays null until setNotAuthView is called; until then loadNotAuthPage leaves the view blank.
     */
    private var notAuthView: View? = null
    /**
     * Passed by reference to the adapter and only cleared and refilled, never reassigned, so
     * notifyDataSetChanged sees the new rows.
     */
    private var listData: MutableList<FileInfo>? = null
    private var adapter: EmptyAdapter<FileInfo>? = null
    /**
     * Decides what an item tap does in onFileItemClick: open or play in normal mode, toggle
     * selection in download-select mode.
     */
    var status: String = SHOW_STATUS_NORMAL

    /**
     * Membership is checked by fs_id in isSelect.
     */
    private var selectList: MutableList<FileInfo>? = null
    /**
     * Read once in loadFileListPage and used by requestFileList, getRealVideoUrl and
     * getRealAudioUrl. The other requests fetch the token afresh from the manager.
     */
    var token: String? = null

    /**
     * Breadcrumb stack of opened folders: the last entry is the folder currently listed, and an
     * empty list means the root "/".
     */
    var parentDirList: MutableList<FileInfo>? = null

    var mSelectVideoOrAudioListener: SelectVideoOrAudioListener? = null
    var mViewEventListener: ViewEventListener? = null

    /**
     * All three constructors do the same work: they pick the page from the current auth state,
     * then register for manager events.
     */
    constructor(context: Context) : super(context) {
        if (BaiduNetDiskManager.isAuth()) {
            loadFileListPage()
        } else {
            loadNotAuthPage()
        }
        showLog("init registerEventListener ")
        BaiduNetDiskManager.getInstance().registerEventListener(this)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        if (BaiduNetDiskManager.isAuth()) {
            loadFileListPage()
        } else {
            loadNotAuthPage()
        }
        showLog("init registerEventListener ")
        BaiduNetDiskManager.getInstance().registerEventListener(this)
    }

    constructor(context: Context, attributeSet: AttributeSet, int: Int) : super(context, attributeSet, int) {
        if (BaiduNetDiskManager.isAuth()) {
            loadFileListPage()
        } else {
            loadNotAuthPage()
        }
        showLog("init registerEventListener ")
        BaiduNetDiskManager.getInstance().registerEventListener(this)
    }

    /**
     * Removes every child, including an inflated file list, before showing the placeholder.
     */
    private fun loadNotAuthPage() {
        showLog("loadNotAuthPage ")
        removeAllViews()
        if (notAuthView != null) addView(notAuthView)
    }

    /**
     * When the user is already authorised, the view is only stored here and is shown later, on
     * "exit_login".
     */
    fun setNotAuthView(notAuthView: View) {
        showLog("setNotAuthView  $notAuthView")
        this.notAuthView = notAuthView
        if (!BaiduNetDiskManager.isAuth()) {
            loadNotAuthPage()
        }
    }

    /**
     * Rebuilds the whole file page, so each "auth_success" starts again at the root with an empty
     * selection and breadcrumb. inflate is given this as root, so the layout is attached directly
     * to the view.
     */
    private fun loadFileListPage() {
        showLog("loadFileListPage ")
        token = BaiduNetDiskManager.getAccessToken()
        removeAllViews()
        val mRecyclerView = View.inflate(context, R.layout.view_baidu_net_disk, this).findViewById<RecyclerView>(R.id.mRecyclerView)
        initRecyclerView(mRecyclerView!!)
        // Requests the root listing. parentDirList is replaced just after, so any earlier
        // breadcrumb is dropped.
        requestFileList(null)
        parentDirList = ArrayList()
        // Back button: it first leaves select mode if anything is selected, then pops one level.
        // Example: with stack [A, B] it requests A (index size-2 = 0) and removes B, leaving [A];
        // with [A] it requests the root and leaves [].
        findViewById<TextView>(R.id.tv_parent).setOnClickListener {
            if (!selectList.isNullOrEmpty()) {
                selectList?.clear()
                status = SHOW_STATUS_NORMAL
                hideDownloadSelectPage()
                // Tells the other manager listeners that the selection has changed, here to empty.
                BaiduNetDiskManager.getInstance().sendBaiduNetEvent("select_file", null)
            }
            if (!parentDirList.isNullOrEmpty()) {
                if (parentDirList!!.size >= 2) {
                    requestFileList(parentDirList!![parentDirList!!.size - 2])
                } else {
                    requestFileList(null)
                }
                parentDirList?.removeAt(parentDirList!!.size - 1)
                refreshParentDirView()
            }
        }
        findViewById<TextView>(R.id.tv_exit).setOnClickListener {
            showExitLoginDialog()
        }
        // Content is hidden and the loading overlay is shown until overLoad runs after the first
        // request finishes.
        findViewById<TextView>(R.id.tv_exit).visibility = VISIBLE
        findViewById<NestedScrollView>(R.id.sv_content)?.visibility = GONE
        findViewById<ConstraintLayout>(R.id.cl_recyclerview_loading)?.visibility = VISIBLE
    }

    private fun showExitLoginDialog() {
        ExitNetDiskConfirmDialog(context).show()
    }

    companion object {
        const val SHOW_STATUS_NORMAL = "show_status_normal"
        const val SHOW_STATUS_DOWNLOAD_SELECT = "show_status_download_select"
    }

    /**
     * Passes the live selection list itself to the helper, not a copy.
     */
    private fun goDownload() {
        if (selectList != null) {
            FileDownloadHelper.downloadBaiduFile(selectList!!)
        }
    }

    /**
     * Needs initRecyclerView to have run, because getSelectFileSize asserts the selection list is
     * non-null. The comparison is strict: 100 selected bytes against 100 free bytes gives false.
     */
    fun canDownload(): Boolean {
        val totalSize = getSelectFileSize()
        return FileUtils.getAvailableSize() > totalSize
    }

    /**
     * Sums the size of each selected entry. An empty selection gives 0, so canDownload then only
     * needs more than 0 bytes free.
     */
    fun getSelectFileSize(): Long {
        val list = getSelectFile()!!
        var total: Long = 0
        for (info in list) {
            total += info.size
        }
        return total
    }

    /**
     * A null argument means the root "/", otherwise the entry's baiduPath. With no token, the
     * method only hides the loading overlay and sends no request.
     */
    private fun requestFileList(data: FileInfo?) {
        showLog("requestFileList ")
        val path = if (data == null) "/" else data.baiduPath
        if (token == null) {
            overLoad()
            return
        }
        BaiduApiDataManager.getInstance().getFileList(token!!, path)
                .subscribe(object : BaiduApiDataHelper.OnResultListener<NetFileListBean> {
                    // The list is cleared before the null check, so a response without a list
                    // leaves the view empty rather than showing the previous folder.
                    override fun onSuccess(response: NetFileListBean) {
                        overLoad()
                        listData?.clear()
                        if (response.list != null && listData != null) {
                            listData!!.addAll(response.list)
                        }
                        adapter?.notifyDataSetChanged()
                    }

                    // A failure only hides the loading overlay; the previous rows stay on screen.
                    override fun onFail(code: Int?, message: String?) {
                        overLoad()
                    }
                })
    }

    /**
     * Called on success, on failure and when no token is available, so the loading overlay never
     * stays up after requestFileList returns or answers.
     */
    fun overLoad() {
        findViewById<NestedScrollView>(R.id.sv_content)?.visibility = VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_recyclerview_loading)?.visibility = GONE
    }

    /**
     * Creates fresh data and selection lists on every call, which resets any earlier selection.
     */
    private fun initRecyclerView(mRecyclerView: RecyclerView) {
        showLog("initRecyclerView ")
        listData = ArrayList()
        selectList = ArrayList()
        adapter = object : EmptyAdapter<FileInfo>(context, R.layout.item_file_list, listData) {
            override fun convert(holder: ViewHolder, data: FileInfo, position: Int) {
                val iv_file_type = holder.getView<ImageView>(R.id.iv_file_type)
                val tv_file_name = holder.getView<TextView>(R.id.tv_file_name)
                val tv_time = holder.getView<TextView>(R.id.tv_time)
                val tv_size = holder.getView<TextView>(R.id.tv_size)
                val iv_select = holder.getView<ImageView>(R.id.iv_select)
                tv_file_name.text = data.server_filename
                tv_time.text = DateUtils.second2CommentTime(data.server_mtime)
                tv_size.text = DateUtils.getPrintSize(data.size)
                // Folders show no size and no select icon, so in normal mode they can only be
                // opened, not selected.
                if (data.isdir == 1) {
                    iv_file_type.setImageResource(R.mipmap.ic_file_dir)
                    tv_size.visibility = GONE
                    iv_select.visibility = GONE
                } else {
                    iv_select.visibility = VISIBLE
                    iv_file_type.setImageResource(R.mipmap.ic_file_default)
                    tv_size.visibility = VISIBLE
                    // Category 3 loads data.thumbs.icon only when thumbs is present; otherwise the
                    // default icon set just above stays. Categories 1 and 2 get fixed icons, and
                    // every other category is picked from the file name.
                    when (data.category) {
                        3 -> {
                            if (data.thumbs != null) {
                                Glide.with(context).load(data.thumbs.icon).into(iv_file_type)
                            }
                        }
                        2 -> {
                            iv_file_type.setImageResource(R.mipmap.ic_file_audio)
                        }
                        1 -> {
                            iv_file_type.setImageResource(R.mipmap.ic_file_video)
                        }
                        else -> {
                            iv_file_type.setImageResource(FileUtils.getResIconIDByFileDownloadUrl(data.server_filename))
                        }
                    }
                }
                // Recomputed on every bind, so the notifyDataSetChanged calls after a selection
                // change redraw all the checkmarks.
                if (isSelect(data)) {
                    iv_select.setImageResource(R.mipmap.ic_file_selected)
                } else {
                    iv_select.setImageResource(R.mipmap.ic_file_un_select)
                }
                iv_select.setOnClickListener(SelectClickListener(this@BaiduNetDiskView, data))
                holder.itemView.setOnClickListener(ItemClickListener(this@BaiduNetDiskView, data))
            }
        }
        adapter?.setEmptyView(R.layout.layout_empty_view, EmptyViewConverter)
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Compares by fs_id, not by object identity, so a re-fetched entry for the same file still
     * counts as selected. Creates the list lazily if it is missing.
     */
    fun isSelect(data: FileInfo): Boolean {
        if (selectList == null) {
            selectList = ArrayList()
        }
        for (obj in selectList!!) {
            if (obj.fs_id == data.fs_id) {
                return true
            }
        }
        return false
    }

    private fun shareFile(data: FileInfo) {
        val ids: MutableList<String> = ArrayList()
        ids.add(data.fs_id.toString())
        BaiduApiDataManager.getInstance()
                .shareFile(BaiduNetDiskManager.getAccessToken(), ids)
                .subscribe(object : BaiduApiDataHelper.OnResultListener<ShareFileBean> {
                    override fun onSuccess(response: ShareFileBean) {

                    }

                    override fun onFail(code: Int?, message: String?) {

                    }
                })
    }

    /**
     * Deselecting the last entry returns to normal mode. Selecting first switches to select mode
     * if needed; a folder is then refused with a toast and is not added.
     */
    fun onSelectClick(data: FileInfo) {
        val select = isSelect(data)
        if (select) {
            selectList?.remove(data)
            if (selectList.isNullOrEmpty()) {
                status = SHOW_STATUS_NORMAL
                hideDownloadSelectPage()
            }
        } else {
            if (status == SHOW_STATUS_NORMAL) {
                status = SHOW_STATUS_DOWNLOAD_SELECT
                showDownloadSelectPage()
            }
            if (data.isdir == 1) {
                mViewEventListener?.showToast("不能下载文件夹")
            } else {
                selectList?.add(data)
            }
        }
        // The event and the refresh run on both branches, so listeners and the checkmarks stay in
        // step with selectList.
        BaiduNetDiskManager.getInstance().sendBaiduNetEvent("select_file", null)
        adapter?.notifyDataSetChanged()
    }

    /**
     * Returns the live list, so changes the caller makes to it change the view's selection.
     */
    fun getSelectFile(): MutableList<FileInfo>? {
        return selectList
    }

    private fun showDownloadSelectPage() {
        mViewEventListener?.onChangeDownloadView(true)
    }

    /**
     * Starts downloads for the current selection without clearing it or leaving select mode.
     */
    fun downLoadSelectFile() {
        val selectFile = getSelectFile()
        if (selectFile != null) {
            FileDownloadHelper.downloadBaiduFile(selectFile)
        }
    }

    private fun hideDownloadSelectPage() {
        mViewEventListener?.onChangeDownloadView(false)
    }

    /**
     * In normal mode, a local file the listener can play is played directly. Otherwise videos go
     * through getVideoInfo, audio through getRealAudioUrl, and any other file through
     * getFileInfo's download dialog. In select mode every tap toggles the selection instead.
     */
    fun onFileItemClick(data: FileInfo) {
        if (status == SHOW_STATUS_NORMAL) {
            if (data.isdir == 1) { //文件夹
                goChildFileDir(data)
            } else {
                if (data.category == 1) { //视频
                    if (canPlay(data.path)) {
                        mSelectVideoOrAudioListener?.playVideo(data.path)
                    } else {
                        getVideoInfo(data)
                    }
                } else if (data.category == 2) { //音频
                    if (canPlay(data.path)) {
                        mSelectVideoOrAudioListener?.playAudio(data.path)
                    } else {
                        getRealAudioUrl(data)
                    }
                } else {
                    getFileInfo(data)
                }
            }
        } else if (status == SHOW_STATUS_DOWNLOAD_SELECT) {
            onSelectClick(data)
        }
    }

    /**
     * True only when data.path exists as a local file and the listener accepts its extension. With
     * no listener set, the result is always false.
     */
    private fun canPlay(path: String): Boolean {
        showLog("canPlay path = $path")
        var ext = FileUtils.getFileExtensionFromUrl(path)
        showLog("canPlay ext = $ext")
        if (File(path).exists()) {
            if (mSelectVideoOrAudioListener != null) {
                if (mSelectVideoOrAudioListener!!.isCanPlay(ext)) {
                    showLog("canPlay true $path")
                    return true
                }
            }
        }
        showLog("canPlay false $path")
        return false
    }

    /**
     * The onLoading flag drops repeated taps while it is true. The result goes to
     * VideoInfoResultListener with this view and the file.
     */
    private fun getVideoInfo(data: FileInfo) {
        if (onLoading) return
        onLoading = true
        BaiduApiDataManager.getInstance()
                .getADVideoUrl(BaiduNetDiskManager.getAccessToken(), data.baiduPath)
                .subscribe(VideoInfoResultListener(this, data))
    }

    /**
     * Set to true in getVideoInfo before the request is sent.
     */
    var onLoading = false
    /**
     * Fetches a playlist for the file, using value.adToken. A name ending in .rmvb in any case,
     * for example "Clip.RMVB" lowered to "clip.rmvb", uses type M3U8_FLV_264_480 and the
     * User-Agent suffix "flv". Every other name uses M3U8_AUTO_480 and "ts". The response body is
     * saved by saveVideoTempM3u8, and the returned path is handed to playVideo.
     */
    fun getRealVideoUrl(data: FileInfo, value: VideoAdBean) {
        var autoM3u8 = "M3U8_AUTO_480"
        var userAgent = "xpanvideo;sellatia;1.0;Android;${android.os.Build.VERSION.CODENAME};"
        val videoPath = data.fileName.toLowerCase(Locale.getDefault())
        if (videoPath.endsWith(".rmvb")) {
            autoM3u8 = "M3U8_FLV_264_480"
            userAgent += "flv"
        } else {
            userAgent += "ts"
        }
        val video_url = ApiConfig.API_VIDEO_URL
        OkHttpUtils.get().url(video_url)
                .addHeader("User-Agent", userAgent)
                .addParams("access_token", token)
                .addParams("path", data.baiduPath)
                .addParams("adToken", value.adToken)
                .addParams("type", autoM3u8)
                .addParams("nom3u8", "0")
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {

                    }

                    override fun onResponse(response: String, id: Int) {
                        val path = FileDownloadHelper.saveVideoTempM3u8(response, data)
                        mSelectVideoOrAudioListener?.playVideo(path)
                    }
                })
    }

    /**
     * Same request as getRealVideoUrl without the adToken parameter, with a fixed audio type and
     * the "mp3" User-Agent suffix. The saved playlist path goes to playAudio.
     */
    fun getRealAudioUrl(data: FileInfo) {
        var autoM3u8 = "M3U8_MP3_128"
        var userAgent = "xpanvideo;sellatia;1.0;Android;${android.os.Build.VERSION.CODENAME};" + "mp3"
        var video_url = ApiConfig.API_VIDEO_URL
        OkHttpUtils.get().url(video_url)
                .addHeader("User-Agent", userAgent)
                .addParams("access_token", token)
                .addParams("path", data.baiduPath)
                .addParams("type", autoM3u8)
                .addParams("nom3u8", "0")
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {

                    }

                    override fun onResponse(response: String, id: Int) {
                        mSelectVideoOrAudioListener?.playAudio(FileDownloadHelper.saveVideoTempM3u8(response, data))
                    }
                })
    }

    /**
     * Asks for the metadata of this single fs_id and opens DownloadSingleFileDialog with the first
     * returned entry, cast to FileModel.
     */
    private fun getFileInfo(data: FileInfo) { //获取下载地址
        var ids: MutableList<Long> = ArrayList()
        ids.add(data.fs_id)
        BaiduApiDataManager.getInstance()
                .getFileInfo(BaiduNetDiskManager.getAccessToken(), ids)
                .subscribe(object : BaiduApiDataHelper.OnResultListener<NetFileListBean> {
                    override fun onSuccess(t: NetFileListBean) {
                        DownloadSingleFileDialog(context, t.list[0] as FileModel).show()
                    }

                    override fun onFail(code: Int?, message: String?) {

                    }
                })
    }


    /**
     * Only the first entry is used, so the list must not be empty. The file is written to the
     * manager's download path plus "/" plus its fileName. The listener only logs progress and
     * errors.
     */
    private fun downloadFile(obtainPathList: List<FileInfo>) {
        val path: String = BaiduNetDiskManager.getDownloadPath()
        showLog("path = $path")
        val url = obtainPathList.get(0).url
        showLog("url = $url")

        FileDownloader.getImpl().create(url).addHeader("User-Agent", "pan.baidu.com")
                .setPath(path + "/" + obtainPathList.get(0).fileName)
                .setListener(object : FileDownloadLargeFileListener() {
                    override fun warn(task: BaseDownloadTask) {
                        showLog(" warn ")
                    }

                    override fun completed(task: BaseDownloadTask) {
                        showLog(" completed ")
                    }

                    override fun pending(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                        showLog(" pending " + "soFarBytes=" + soFarBytes + "totalBytes = " + totalBytes)
                    }

                    override fun error(task: BaseDownloadTask, e: Throwable?) {
                        showLog(" error ")
                        e?.printStackTrace()
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                        showLog(" progress " + "soFarBytes = " + soFarBytes + " " + "totalBytes = " + totalBytes)
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Long, totalBytes: Long) {
                        showLog(" paused ")
                    }
                }).start()
    }


    /**
     * Pushes the folder before requesting it, so the back button already shows its name while the
     * listing loads.
     */
    private fun goChildFileDir(data: FileInfo) {
        parentDirList?.add(data)
        refreshParentDirView()
        requestFileList(data)
    }

    /**
     * The back button's text is the name of the folder currently listed, and the button is hidden
     * at the root.
     */
    private fun refreshParentDirView() {
        if (parentDirList.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_parent).visibility = GONE
        } else {
            val fileInfo = parentDirList!![parentDirList!!.lastIndex]
            findViewById<TextView>(R.id.tv_parent).visibility = VISIBLE
            findViewById<TextView>(R.id.tv_parent).text = fileInfo.server_filename
        }

    }

    /**
     * Pairs with the registerEventListener call made in every constructor.
     */
    fun release() {
        showLog("release  unregisterEventListener ")
        BaiduNetDiskManager.getInstance().unregisterEventListener(this)
    }

    /**
     * "auth_success" rebuilds the file page and "exit_login" shows the placeholder; any other code
     * is only logged.
     */
    override fun onBaiduEvent(code: String?, value: Any?) {
        showLog("onBaiduEvent code= $code  value = $value")
        when (code) {
            "auth_success" -> {
                loadFileListPage()
            }
            "exit_login" -> {
                loadNotAuthPage()
            }
        }
    }

    fun showLog(msg: String) {
        LogUtils.iTag(TAG, msg)
    }

    fun setSelectVideoOrAudioListener(listener: SelectVideoOrAudioListener) {
        mSelectVideoOrAudioListener = listener
    }

    fun setViewEventListener(listener: ViewEventListener) {
        mViewEventListener = listener
    }

    /**
     * isCanPlay receives the extension taken from a local path in canPlay. playVideo and playAudio
     * receive either that local path or the path of a saved playlist.
     */
    interface SelectVideoOrAudioListener {
        fun playVideo(video: String)
        fun isCanPlay(ext: String): Boolean
        fun playAudio(real_url: String)
        fun playVideoAd(value: VideoAdBean)
    }

    interface ViewEventListener {
        fun showToast(msg: String)
        /**
         * Called with true on entering select mode and false on leaving it, from onSelectClick and
         * the back button.
         */
        fun onChangeDownloadView(status: Boolean) //true选择文件下载模式  false普通模式

    }

}
