/*
 * Abstract activity that browses a remote cloud-drive folder tree, lets the user pick files and
 * hands them off for download, leaving toasts, the loading indicator and per-row playback progress
 * to subclasses. On create it registers itself as an EventListener with BaiduNetDiskManager and
 * either loads the root listing at once or starts NetDiskLoginActivity, then loads when an
 * "auth_success" event arrives. Every listing goes through requestFileList, which refills the
 * listData shown by the RecyclerView adapter, while parentDirList keeps the folders entered so the
 * tv_parent bar can step back one level at a time. The status string switches between normal
 * browsing and a multi-select mode in which selectList collects files, ll_bottom shows, and
 * tv_download checks free space before goDownload passes the selection to FileDownloadHelper. Each
 * named method of the class first records its name through LogSaveManager and calls
 * MonitorTime.start.
 */
package com.sellatia.baidunetdisk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.sellatia.baidunetdisk.bean.FileInfo
import com.sellatia.baidunetdisk.bean.NetFileListBean
import com.sellatia.baidunetdisk.bean.ShareFileBean
import com.sellatia.baidunetdisk.model.EventListener
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetdisk.utils.DateUtils
import com.sellatia.baidunetdisk.utils.EmptyAdapter
import com.sellatia.baidunetdisk.utils.FileDownloadHelper
import com.sellatia.baidunetdisk.utils.FileUtils
import com.sellatia.baidunetdisk.utils.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.baidunetdisk.widget.DownloadSingleFileDialog
import com.sellatia.baidunetdisk.widget.ExitNetDiskConfirmDialog
import com.sellatia.baidunetdisk.widget.SelectDownloadWayDialog
import com.sellatia.baidunetworkdisk.net.BaiduApiDataHelper
import com.sellatia.baidunetworkdisk.net.BaiduApiDataManager
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_net_disk.*

abstract class NetDiskActivity : AppCompatActivity(), EventListener {
    // Used as the LogUtils tag in showLog and returned by getTAG.
    private val TAG: String = "BaiduNetDiskView"
    // Holds either SHOW_STATUS_NORMAL or SHOW_STATUS_DOWNLOAD_SELECT. onSelectClick switches it to
    // select mode and hideDownloadSelectPage resets it, and onFileItemClick reads it to decide
    // whether a tap opens an item or toggles its selection.
    private var status: String = SHOW_STATUS_NORMAL
    // Created in initRecyclerView, so it stays null until the listing page loads; that is why
    // onResume and the other callers use safe calls.
    private var adapter: EmptyAdapter<FileInfo>? = null
    // Cached by loadFileListPage and used only by requestFileList, which skips the request while
    // it is null; shareFile and getFileInfo read the token from BaiduNetDiskManager each time
    // instead.
    private var token: String? = null // Token
    // The same instance is handed to the adapter in initRecyclerView, and requestFileList clears
    // and refills it in place instead of assigning a new list.
    private var listData: MutableList<FileInfo>? = null
    // Files picked for download, matched by fs_id in isSelect; onSelectClick never adds a folder
    // to it.
    private var selectList: MutableList<FileInfo>? = null

    // 父目录列表
    private var parentDirList: MutableList<FileInfo>? = null

    // Status values for the status field and the request code for the login screen.
    companion object {
        const val SHOW_STATUS_NORMAL = "show_status_normal"
        const val SHOW_STATUS_DOWNLOAD_SELECT = "show_status_download_select"
        /**
         * Request code for NetDiskLoginActivity; onActivityResult uses it to close this screen
         * when login is cancelled.
         */
        const val REQUEST_LOGIN_BAIDU = 100
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:onCreate")
        MonitorTime.start()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_disk)
        // Registration has to be in place before login finishes, because the listing after login
        // is loaded by the auth_success event in onBaiduEvent, not by onActivityResult.
        BaiduNetDiskManager.getInstance().registerEventListener(this)
        if (BaiduNetDiskManager.isAuth()) {
            loadFileListPage()
        } else {
            // Without auth the list is not loaded here; it waits for the auth_success event or
            // closes on cancel.
            startActivityForResult(Intent(this, NetDiskLoginActivity::class.java), REQUEST_LOGIN_BAIDU)
        }
        iv_exit_login.setOnClickListener {
            // 退出登录

            showExitLoginDialog()

        }
        iv_back.setOnClickListener {
            // 返回按钮
            onBackPressed()
        }
        // The listener it sets does nothing until loadFileListPage has created parentDirList and
        // at least one folder has been entered.
        initParentDirView()
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:onCreate")
    }

    override fun onResume() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:onResume")
        MonitorTime.start()
        super.onResume()
        // Rebinding every row reruns convert, including the subclass's setPlayProgress, so
        // progress that changed while the activity was in the background is shown.
        adapter?.notifyDataSetChanged()
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:onResume")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:onActivityResult")
        MonitorTime.start()
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK result does nothing here; only a cancelled login is handled, by closing the
        // screen.
        if (requestCode == REQUEST_LOGIN_BAIDU) {
            if (resultCode == Activity.RESULT_CANCELED) {
                //授权未完成，关闭当前页面
                finish()
            }
        }
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:onActivityResult")
    }

    override fun onBaiduEvent(code: String?, value: Any?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:onBaiduEvent")
        MonitorTime.start()
        showLog("onBaiduEvent code= $code  value = $value")
        // auth_success reloads the whole page from the root with a fresh selection, exit_login
        // closes the screen, and any other code is ignored.
        when (code) {
            "auth_success" -> {
                loadFileListPage()
            }
            "exit_login" -> {
                finish()
            }
        }
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:onBaiduEvent")
    }

    private fun initParentDirView(){
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:initParentDirView")
        MonitorTime.start()
        // Goes up one level. With parentDirList [A, B], meaning B is open, it requests A's listing
        // and removes B, leaving [A] and showing A on the bar; with [A] it requests the root and
        // removes A, leaving an empty list and hiding the bar.
        tv_parent.setOnClickListener {
            // 取消文件全选状态
            if(!selectList.isNullOrEmpty()){
                // Any selection is dropped first, so a folder change never keeps files from the
                // folder being left.
                selectList?.clear()
                setStatus(SHOW_STATUS_NORMAL)
                hideDownloadSelectPage()
                //更新UI
                BaiduNetDiskManager.getInstance().sendBaiduNetEvent("select_file", null)
            }
            if(!getParentDirList().isNullOrEmpty()){
                // 判断是否回到根目录
                if(getParentDirList()!!.size>=2){
                    // 不再根目录，获取上级目录的文件列表
                    requestFileList(getParentDirList()!![getParentDirList()!!.size-2])
                }else{
                    // 直接到根目录
                    requestFileList(null)
                }
                // 移除当前目录
                val currentDir = getParentDirList()?.removeAt(getParentDirList()!!.size-1)
                // Runs after the removal so the bar shows the new last entry, or hides when the
                // list is empty.
                refreshParentDirView()
            }
        }
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:initParentDirView")
    }

    private fun showLog(msg: String){
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:showLog")
        MonitorTime.start()
        LogUtils.iTag(TAG, msg)
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:showLog")
    }


    private fun showExitLoginDialog(){
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:showExitLoginDialog")
        MonitorTime.start()
        // The dialog is shown without a callback here; the exit_login event handled in
        // onBaiduEvent is what closes this screen.
        ExitNetDiskConfirmDialog(this).show()
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:showExitLoginDialog")
    }

    // Resets all browsing state: new listData, selectList and adapter, an empty folder path and a
    // root request. A second call, for example on auth_success, therefore starts again at the root
    // with nothing selected.
    private fun loadFileListPage() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:loadFileListPage")
        MonitorTime.start()
        showLog("loadFileListPage ")
        token = BaiduNetDiskManager.getAccessToken()
        initRecyclerView()
        parentDirList = mutableListOf()
        // The content is hidden and the loading layout shown until overLoad runs after the first
        // request returns or fails.
        sv_content?.visibility = View.GONE
        cl_recyclerview_loading?.visibility = View.VISIBLE
        //全部保存的页面只有保存按钮
        tv_download.setOnClickListener {
            // canDownload compares the total selected size with free space. With nothing selected
            // the total is 0, so any free space passes and goDownload then shows its own "choose a
            // file" toast.
            if(canDownload()){
                goDownload()
            }else{
                showToast("选择的文件大于可以容量，请删减SD卡上文件后重新下载")
            }

        }
        // A null folder means the root path "/" in requestFileList.
        requestFileList(null)
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:loadFileListPage")
    }

    /**
     * 获取文件列表信息
     *
     * @param data
     */
    private fun requestFileList(data: FileInfo?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:requestFileList")
        MonitorTime.start()
        showLog("requestFileList ")
        // A null argument means the root "/"; otherwise the folder's baiduPath is listed.
        val dir: String = if (data != null) data.baiduPath else "/"
        // Without a token no request is made, and overLoad simply shows the list as it is.
        if (token == null) {
            //token信息为空是错误的
            overLoad()
        } else {
            // Subclass hook; dismissLoading is reached through overLoad on success, on failure and
            // when there is no token.
            showLoading()
            BaiduApiDataManager.getInstance().getFileList(
                token!!,
                dir
            ).subscribe(object : BaiduApiDataHelper.OnResultListener<NetFileListBean> {
                // overLoad runs before the list is rebuilt, so the loader is removed even when the
                // response has no list.
                override fun onSuccess(response: NetFileListBean) {
                    overLoad()
                    // A null response list leaves listData empty rather than keeping the previous
                    // folder's entries.
                    listData?.clear()
                    if (response.list != null) {
                        // 文件列表信息
                        listData?.addAll(response.list)
                    }
                    adapter?.notifyDataSetChanged()
                }

                // On failure listData is left untouched, so the rows from the previous listing
                // stay on screen.
                override fun onFail(code: Int?, message: String?) {
                    overLoad()
                }
            })
        }
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:requestFileList")
    }

    /**
     * 初始化RecyclerView相关
     *
     */
    private fun initRecyclerView() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:initRecyclerView")
        MonitorTime.start()
        showLog("initRecyclerView ")
        // Fresh lists on every page load; listData is the instance bound to the adapter below.
        listData = ArrayList()
        selectList = ArrayList()
        adapter = object :
            EmptyAdapter<FileInfo>(this, R.layout.item_new_file_list, listData) {
            // Binds one row: name, time and size, an icon chosen by folder flag and category, the
            // selection mark, the click handlers, and the subclass's progress text.
            override fun convert(holder: ViewHolder, data: FileInfo, position: Int) {
                val fileIcon = holder.getView<ImageView>(R.id.iv_file_type)
                val fileNameView = holder.getView<TextView>(R.id.tv_file_name)
                val timeView = holder.getView<TextView>(R.id.tv_time)
                val sizeView = holder.getView<TextView>(R.id.tv_size)
                val select = holder.getView<ImageView>(R.id.iv_select)
                val videoProgress = holder.getView<TextView>(R.id.tv_video_progress)
                fileNameView.text = data.server_filename
                timeView.text = DateUtils.second2CommentTime(data.server_mtime)
                sizeView.text = DateUtils.getPrintSize(data.size)
                // Folders (isdir == 1) show no size and no selection icon, so they cannot be
                // picked from the icon.
                if (data.isdir == 1) {
                    fileIcon.setImageResource(R.mipmap.ic_file_dir)
                    sizeView.visibility = View.GONE
                    select.visibility = View.GONE
                } else {
                    select.visibility = View.VISIBLE
                    // The default icon is set first, so an image with no thumbs (category 3) keeps
                    // it instead of an icon left from earlier binding.
                    fileIcon.setImageResource(R.mipmap.ic_file_default)
                    sizeView.visibility = View.VISIBLE
                    // Category 1 uses the thumbnail URL when present, or else the video icon; 2
                    // uses the audio icon; 3 loads the thumbnail only if thumbs exists; any other
                    // category gets an icon that FileUtils derives from the file name.
                    when (data.category) {
                        1 -> {
                            //视频 ,使用网络返回的缩略图
                            if (data?.thumbs?.icon != null) {
                                Glide.with(this@NetDiskActivity)
                                    .load(data.thumbs.icon).into(fileIcon)
                            } else {
                                fileIcon.setImageResource(R.mipmap.ic_file_video)
                            }
                        }
                        2 -> {
                            // 音乐
                            fileIcon.setImageResource(R.mipmap.ic_file_audio)
                        }
                        3 -> {
                            // 图片
                            if (data?.thumbs != null) {
                                Glide.with(this@NetDiskActivity).load(data.thumbs.icon)
                                    .into(fileIcon)
                            }
                        }
                        else -> {
                            val resIconID =
                                FileUtils.getResIconIDByFileDownloadUrl(data.server_filename)
                            fileIcon.setImageResource(resIconID)
                        }

                    }
                }

                // Selection is decided by fs_id through isSelect, not by object identity.
                if (isSelect(data)) {
                    select.setImageResource(R.mipmap.ic_file_selected_black)
                } else {
                    select.setImageResource(R.mipmap.ic_file_un_select)
                }
                // Tapping or long-pressing the selection icon always toggles selection, whatever
                // the status.
                select.setOnClickListener {
                    onSelectClick(data)
                }
                select.setOnLongClickListener {
                    onSelectClick(data)
                    true
                }
                // A long press on a file toggles its selection. On a folder it toggles only in
                // select mode, and in normal mode it opens the folder through onFileItemClick.
                holder.itemView.setOnLongClickListener {
                    if (data.isdir == 1) {
                        //如果已经进入下载选择页面了，则直接多选,而不是进目录
                        if (getStatus() == SHOW_STATUS_DOWNLOAD_SELECT) {
                            onSelectClick(data)
                        } else {
                            onFileItemClick(data)
                        }
                    } else {
                        //选择
                        onSelectClick(data)
                    }
                    true
                }
                // A plain tap goes through onFileItemClick, which opens the item in normal mode
                // and toggles it in select mode.
                holder.itemView.setOnClickListener {
                    onFileItemClick(data)
                }
                // Marks the holder as not recyclable, so RecyclerView does not reuse this row's
                // views for another position.
                holder.setIsRecyclable(false)
                // Subclass hook that fills tv_video_progress for this file.
                setPlayProgress(videoProgress,data)
            }
        }
        // The empty layout needs no binding, so convertEmptyView is left empty.
        adapter?.setEmptyView(R.layout.layout_empty_view, object :
            EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder?) {
            }

        })
        mRecyclerView.adapter = adapter
        // RecyclerViewNoBugLinearLayoutManager lays the rows out vertically and not reversed.
        mRecyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:initRecyclerView")
    }

    /**
     * 文件列表，item的点击事件
     *
     * @param data
     */
    internal fun onFileItemClick(data:FileInfo){
        // In normal mode a folder is opened, audio and video start a playlist, and any other file
        // is fetched again to show a download dialog; in select mode a tap toggles selection.
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:onFileItemClick")
        MonitorTime.start()
        if (status == SHOW_STATUS_NORMAL) {
            if (data.isdir == 1) {
                goChildFileDir(data)
            } else {
                if (data.category == 1 || data.category == 2) {
                    //视频或 音频
                    var targetIndex = 0
                    var index = 0
                    val playList = ArrayList<FileModel>()
                    // FileInfo entries are added straight to a FileModel list, so FileInfo must be
                    // a FileModel.
                    listData!!.forEach {
                        if (it.category == 1 || it.category == 2) {
                            //视频
                            playList.add(it)
                            if (it.fid == data.fid) {
                                targetIndex = index
                            }
                            index++
                        }
                    }
                    BaiduNetDiskManager.getInstance()
                        .openVideoList(playList, targetIndex)
                } else {
                    getFileInfo(data)
                }

            }
        } else {
            if (status == SHOW_STATUS_DOWNLOAD_SELECT) {
                //选择下载文件
                onSelectClick(data)
            }
        }
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:onFileItemClick")
    }

    /**
     * 选择下载文件的item点击事件
     *
     * @param data
     */
    internal fun onSelectClick(data: FileInfo) {
        // Toggles one file. Deselecting the last file leaves select mode; the first selection
        // enters it and shows the bottom bar.
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:onSelectClick")
        MonitorTime.start()
        val contain = isSelect(data)
        if (contain) {
            //已选中的取消选中
            selectList?.remove(data)
            //没有选中的文件了，则退出批量选择文件页面
            if (selectList.isNullOrEmpty()) {
                hideDownloadSelectPage()
            }
        } else {
            // A folder picked in normal mode still switches to select mode and shows the bottom
            // bar, but only the toast follows and nothing is added.
            if (status == SHOW_STATUS_NORMAL) {
                status = SHOW_STATUS_DOWNLOAD_SELECT
                showDownloadSelectPage()
            }
            if (data.isdir == 1) {
                showToast("不能下载文件夹")
            } else {
                selectList?.add(data)
            }
        }
        // 发送事件 进入/退出 批量选择文件状态
        BaiduNetDiskManager.getInstance().sendBaiduNetEvent("select_file", null)

        // Every row is rebound so all selection marks match selectList.
        adapter?.notifyDataSetChanged()
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:onSelectClick")
    }

    /**
     * 进入子目录
     *
     * @param data
     */
    private fun goChildFileDir(data: FileInfo) {
        // The folder is pushed before the request so the bar shows its name while its listing
        // loads; tv_parent later pops it.
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:goChildFileDir")
        MonitorTime.start()
        parentDirList?.add(data)
        refreshParentDirView()
        requestFileList(data)
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:goChildFileDir")
    }

    /**
     * 刷新父目录
     *
     */
    private fun refreshParentDirView(){
        // The bar shows the last entry of parentDirList, which is the folder currently open;
        // tapping it goes up one level.
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:refreshParentDirView")
        MonitorTime.start()
        if(parentDirList.isNullOrEmpty()){
            tv_parent.visibility = View.GONE
        }else{
            val parent = parentDirList!![parentDirList!!.lastIndex]
            tv_parent.visibility = View.VISIBLE
            tv_parent.text = parent.server_filename
        }
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:refreshParentDirView")
    }

    /**
     * 分享文件
     *
     * @param data
     */
    private fun shareFile(data: FileInfo) {
        // Sends the file's fs_id as a string in a one-item list; both results are ignored.
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:shareFile")
        MonitorTime.start()
        val ids = arrayListOf<String>()
        ids.add(data.fs_id.toString())
        BaiduApiDataManager.getInstance().shareFile(
            BaiduNetDiskManager.getAccessToken(),
            ids
        ).subscribe(object : BaiduApiDataHelper.OnResultListener<ShareFileBean> {
            override fun onSuccess(response: ShareFileBean) {

            }

            override fun onFail(code: Int?, message: String?) {
            }

        })
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:shareFile")
    }

    /**
     * 获取文件信息
     *
     * @param data
     */
    private fun getFileInfo(data: FileInfo) {
        // Requests fresh details for one fs_id and opens DownloadSingleFileDialog with the first
        // returned entry. An empty response or a failure shows nothing.
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:getFileInfo")
        MonitorTime.start()
        val ids = arrayListOf<Long>()
        ids.add(data.fs_id)
        BaiduApiDataManager.getInstance().getFileInfo(
            BaiduNetDiskManager.getAccessToken(),
            ids
        ).subscribe(object : BaiduApiDataHelper.OnResultListener<NetFileListBean> {
            override fun onSuccess(response: NetFileListBean) {
                val list = response.list
                if (!list.isNullOrEmpty()) {
                    DownloadSingleFileDialog(this@NetDiskActivity, list[0]).show()
                }
            }

            override fun onFail(code: Int?, message: String?) {
            }

        })
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:getFileInfo")
    }

    /**
     * 准备下载
     *
     */
    private fun goDownload() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:goDownload")
        MonitorTime.start()
        // This early return calls MonitorTime.end itself, since it skips the end at the bottom.
        if (selectList.isNullOrEmpty()) {
            showToast("请先选择一个文件")
            MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:goDownload")
            return
        }
        // If any selected file is video or audio (category 1 or 2), the user chooses between two
        // download ways, which pass true or false to downloadBaiduFile; otherwise false is used
        // directly.
        var hasVideo = false
        selectList!!.forEach {
            if (it.category == 1 || it.category == 2) {
                hasVideo = true
            }
        }
        if (hasVideo) {
            // 有音视频文件，弹框
            SelectDownloadWayDialog(object : SelectDownloadWayDialog.OnDownloadClick {
                override fun onQuickClick(dialog: SelectDownloadWayDialog) {
                    if (selectList != null) {
                        FileDownloadHelper.downloadBaiduFile(selectList!!, true)
                    }
                    dialog.dismiss()
                    // 进入下载页面
                    BaiduNetDiskManager.getInstance().sendBaiduNetEvent("go_download_page", null)
                    // hideDownloadSelectPage clears selectList, so it must run only after
                    // downloadBaiduFile has been given the list.
                    hideDownloadSelectPage()

                }

                override fun onCompleteClick(dialog: SelectDownloadWayDialog) {
                    dialog.dismiss()
                    if (selectList != null) {
                        FileDownloadHelper.downloadBaiduFile(selectList!!, false)
                    }
                    // 进入下载页面
                    BaiduNetDiskManager.getInstance().sendBaiduNetEvent("go_download_page", null)
                    hideDownloadSelectPage()

                }
            }).show(this@NetDiskActivity.supportFragmentManager, "SelectDownloadWayDialog")
        } else {
            if (selectList != null) {
                FileDownloadHelper.downloadBaiduFile(selectList!!, false)
            }
            // 进入下载页面
            BaiduNetDiskManager.getInstance().sendBaiduNetEvent("go_download_page", null)
            hideDownloadSelectPage()

        }
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:goDownload")
    }

    /**
     * 展示选择下载文件的底部栏
     *
     */
    private fun showDownloadSelectPage() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:showDownloadSelectPage")
        MonitorTime.start()
        // Bottom bar that holds tv_download.
        ll_bottom.visibility = View.VISIBLE
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:showDownloadSelectPage")
    }

    /**
     * 退出选择下载文件的页面
     *
     */
    private fun hideDownloadSelectPage() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:hideDownloadSelectPage")
        MonitorTime.start()
        // Leaves select mode: resets status, empties selectList, rebinds rows and hides the bottom
        // bar.
        status = SHOW_STATUS_NORMAL
        selectList?.clear()
        adapter?.notifyDataSetChanged()
        //更新UI
        ll_bottom.visibility = View.GONE
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:hideDownloadSelectPage")
    }


    /**
     * 获取已选取的文件列表
     *
     * @return
     */
    fun getSelectFile(): MutableList<FileInfo>? {
        // Returns the live list itself, so changes made by a caller alter the selection.
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:getSelectFile")
        MonitorTime.start()
        return selectList
    }

    /**
     * 已选取的文件总大小
     *
     * @return
     */
    fun getSelectFileSize(): Long {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:getSelectFileSize")
        MonitorTime.start()
        // Sums the sizes of the selected files, e.g. 100 + 200 + 300 = 600. It throws if
        // selectList is still null, which can only happen before initRecyclerView or isSelect has
        // run.
        var size = 0L
        getSelectFile()!!.forEach {
            size += (it.size)
        }
        return size
    }

    /**
     * 判断是否还有足够的空间下载
     *
     * @return
     */
    fun canDownload(): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:canDownload")
        MonitorTime.start()
        // The comparison is strict: with 600 available and 600 selected it returns false.
        val selectFileSize = getSelectFileSize()
        val availableSize = FileUtils.getAvailableSize()
        return  availableSize > selectFileSize
    }

    /**
     * 文件是否被选中
     *
     * @param data
     * @return
     */
    fun isSelect(data: FileInfo): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:isSelect")
        MonitorTime.start()
        // Creates the list on first use, so rows can be checked before initRecyclerView has
        // created it.
        if (selectList == null) {
            selectList = arrayListOf()
        }
        selectList!!.forEach {
            // Matching on fs_id keeps a file marked after a reload, when the listing holds new
            // FileInfo objects.
            if (it.fs_id == data?.fs_id) {
                return true
            }
        }
        return false
    }


    /**
     * 最后一次播放的视频
     *
     * @param video
     */
    fun setLastPlayVideo(video: FileModel?, time: String?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:setLastPlayVideo")
        MonitorTime.start()
        // A null video hides the last-played card. Otherwise the card shows the name and the given
        // time, or "00:00" when time is null, and a tap opens a one-item playlist at index 0.
        if(video == null){
            cl_last_play.visibility = View.GONE
        }else{
            cl_last_play.visibility = View.VISIBLE
            tv_last_video.text = video.showName
            if(time != null){
                tv_last_video_play_time.text = time
            }else{
                tv_last_video_play_time.text = "00:00"
            }
            cl_last_play.setOnClickListener {
                val playList = ArrayList<FileModel>()
                playList.add(video)
                BaiduNetDiskManager.getInstance()
                    .openVideoList(playList, 0)
            }
        }

        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:setLastPlayVideo")
    }

    fun getTAG(): String {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:getTAG")
        MonitorTime.start()
        return TAG
    }

    fun getToken(): String? {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:getToken")
        MonitorTime.start()
        return token
    }

    fun setToken(token: String?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:setToken")
        MonitorTime.start()
        this.token = token
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:setToken")
    }

    fun getParentDirList(): MutableList<FileInfo>? {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:getParentDirList")
        MonitorTime.start()
        return parentDirList
    }

    fun setParentDirList(parentDirList: MutableList<FileInfo>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:setParentDirList")
        MonitorTime.start()
        this.parentDirList = parentDirList
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:setParentDirList")
    }

    fun getStatus(): String {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:getStatus")
        MonitorTime.start()
        return status
    }

    fun setStatus(status: String) {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:setStatus")
        MonitorTime.start()
        this.status = status
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:setStatus")
    }

    /**
     * 结束加载，显示文件列表
     *
     */
    fun overLoad() {
        // Called after every request, whether it succeeds or fails, and when there is no token, so
        // the loading layout never stays on screen.
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:overLoad")
        MonitorTime.start()
        dismissLoading()
        sv_content?.visibility = View.VISIBLE
        cl_recyclerview_loading?.visibility = View.GONE
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:overLoad")
    }

    // The only place the activity unregisters its listener; nothing in this class calls it.
    fun release() {
        LogSaveManager.getInstance().record(Log.INFO, "/NetDiskActivity", "method:release")
        MonitorTime.start()
        showLog("release  unregisterEventListener ")
        BaiduNetDiskManager.getInstance().unregisterEventListener(this)
        MonitorTime.end("com/sellatia/baidunetdisk/NetDiskActivity", "method:release")
    }

    // Subclass hook; used for the free-space, folder and empty-selection messages.
    abstract fun showToast(msg :String)

    // Called by requestFileList just before each listing request.
    abstract fun showLoading()

    // Called only from overLoad.
    abstract fun dismissLoading()

    // Called at the end of each row binding with that row's progress view and file.
    abstract fun setPlayProgress(tvProgress:TextView,data:FileInfo)
}
