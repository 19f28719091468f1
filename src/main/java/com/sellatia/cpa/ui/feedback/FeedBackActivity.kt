/*
 * Lets the user pick one feedback type, write a description, attach up to four pictures and submit
 * them, and separately upload a zipped log file. Types come from DataManager at start and fill a
 * single-choice list whose selection lives in selectType. Each chosen picture is size-checked,
 * uploaded to OSS through FileUploadUtil, turned into a presigned public URL and inserted into
 * listPic ahead of the trailing placeholder. notifyListChange then rebalances the placeholder and
 * the counter. On submit the non-empty picture URLs are joined with commas and sent with the type
 * id and the text, and upload callbacks switch to the UI thread with runOnUiThread before touching
 * dialogs or views.
 */
package com.sellatia.cpa.ui.feedback

import android.Manifest
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.Glide
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.CommitPicBean
import com.sellatia.cpa.mvp.bean.FeedBackTypeBean
import com.sellatia.cpa.util.BitmapUtil
import com.sellatia.cpa.util.FileUploadUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.logsave.ExtractCall
import com.sellatia.logsave.LogSaveManager
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File
import java.util.ArrayList

import pub.devrel.easypermissions.EasyPermissions

class FeedBackActivity : BaseActivity() {
    /**
     * Adapter over listType; both are created in initRvQuestion and stay null until then, so the
     * ?. calls in setFeedBackTypes do nothing if it runs first.
     */
    private var adapterType: EmptyAdapter<FeedBackTypeBean>? = null
    /**
     * The single chosen type, matched by id when question rows are bound, and required to be
     * non-null by commitFeedBack; only a row click sets it.
     */
    private var selectType: FeedBackTypeBean? = null
    /**
     * Holds the last presigned URL passed to updatePicSelect; it is read and written through
     * getLogUrl and setLogUrl.
     */
    private var logUrl: String? = null
    override fun layoutId(): Int {
        return R.layout.activity_feedback
    }

    /**
     * Order matters: initRvQuestion must create listType and adapterType before getFeedBackTypes
     * can deliver data into them, and initRvPic must create listPic before any picture callback
     * arrives.
     */
    override fun initView() {
        initInputView()
        initRvPic()
        initRvQuestion()
        getFeedBackTypes()
        findViewById<View>(R.id.tv_commit).setOnClickListener(View.OnClickListener { commitFeedBack() })
        findViewById<View>(R.id.tv_my_feedback).setOnClickListener(View.OnClickListener {
            intentTo(MyFeedListActivity::class.java)
        })
        findViewById<View>(R.id.tv_update_log).setOnClickListener(View.OnClickListener {
            updateLog()
        })
    }

    /**
     * Shows the loading dialog, then fills the type list from the response; on failure only the
     * server message is shown and the list stays empty.
     */
    fun getFeedBackTypes() {
        showLoadingDialog()
        DataManager.getInstance().feedbackTypes.subscribe(object : DataHelper.OnResultListener<List<FeedBackTypeBean>> {
            override fun onSuccess(response: BaseResponse<List<FeedBackTypeBean>>) {
                dismissLoadingDialog()
                setFeedBackTypes(response.data)
            }

            override fun onFail(code: Int?, msg: String?) {
                dismissLoadingDialog()
                showToast(msg)
            }
        })
    }

    private fun initRvQuestion() {
        listType = ArrayList()
        adapterType = object : EmptyAdapter<FeedBackTypeBean>(
            this,
            R.layout.item_feedback_question,
            listType
        ) {
            override fun convert(
                holder: ViewHolder,
                data: FeedBackTypeBean,
                position: Int
            ) {
                val iv = holder.getView<ImageView>(R.id.iv_select)
                val textView = holder.getView<TextView>(R.id.tv_content)
                textView.text = data.content
                // Selection is read on every bind, so the full notifyDataSetChanged after a click
                // redraws every radio icon and only the row whose id matches stays selected.
                val selectType = getSelectType()
                if (selectType != null && selectType.id == data.id) {
                    iv.setImageResource(R.mipmap.ic_radio_button_selected)
                } else {
                    iv.setImageResource(R.mipmap.ic_radio_button_unselect)
                }
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Clicking the row that is already selected sets the same value again, so
                        // a choice can be changed but not cleared.
                        setSelectType(data)
                        adapterType?.notifyDataSetChanged()
                    }
                })
            }
        }
        val layoutManager = RecyclerViewNoBugLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_question).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.rv_question).setAdapter(adapterType)
    }

    /**
     * Replaces the whole list instead of appending, so a repeated fetch does not duplicate rows.
     */
    private fun setFeedBackTypes(data: List<FeedBackTypeBean>) {
        listType?.clear()
        listType?.addAll(data)
        adapterType?.notifyDataSetChanged()
    }

    /**
     * Picture slots; an entry with an empty picUrl is the add placeholder, and notifyListChange
     * keeps it as the last entry while there is room.
     */
    private var listPic: MutableList<CommitPicBean>? = null
    private var adapterPic: EmptyAdapter<CommitPicBean>? = null
    /**
     * Caps pictures, not rows: with four pictures the placeholder is dropped and the add button
     * disappears.
     */
    private val maxPicCount = 4
    private fun initRvPic() {
        listPic = ArrayList()
        // Starts with only the placeholder, so the grid first shows a single add button.
        listPic!!.add(CommitPicBean())
        adapterPic = object : EmptyAdapter<CommitPicBean>(
            this,
            R.layout.item_add_pic,
            listPic
        ) {
            override fun convert(
                holder: ViewHolder,
                data: CommitPicBean,
                position: Int
            ) {
                val imgBtn = holder.getView<ImageView>(R.id.iv_add)
                val imgPic = holder.getView<ImageView>(R.id.iv_show)
                val ivDel = holder.getView<ImageView>(R.id.iv_del)
                // An empty picUrl marks the placeholder row: only the add button is shown, and the
                // delete icon is hidden but keeps its space.
                if (StringUtils.isEmpty(data.picUrl)) {
                    imgPic.visibility = View.GONE
                    imgBtn.visibility = View.VISIBLE
                    ivDel.visibility = View.INVISIBLE
                } else {
                    imgPic.visibility = View.VISIBLE
                    ivDel.visibility = View.VISIBLE
                    imgBtn.visibility = View.GONE
                    Glide.with(this@FeedBackActivity).load(data.picUrl).into(imgPic)
                }
                imgBtn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onAddPic()
                    }
                })
                ivDel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // position is captured at bind time; it stays current because every
                        // removal ends in notifyDataSetChanged, which rebinds all rows.
                        delPic(position)
                    }
                })
            }
        }
        findViewById<RecyclerView>(R.id.rv_pic).setLayoutManager(GridLayoutManager(this, 3))
        findViewById<RecyclerView>(R.id.rv_pic).setAdapter(adapterPic)
    }

    /**
     * Removes one picture by index, then lets notifyListChange restore a placeholder if the list
     * had been full.
     */
    fun delPic(position: Int) {
        if (listPic != null) {
            listPic!!.removeAt(position)
        }
        notifyListChange()
    }

    /**
     * Keeps one placeholder (empty picUrl) as the last item while fewer than maxPicCount pictures
     * exist. The counter shows the pictures, the placeholder left out.
     */
    private fun notifyListChange() {
        var selectNumber = 0
        if (listPic != null && !listPic!!.isEmpty()) {
            selectNumber = listPic!!.count { !StringUtils.isEmpty(it.picUrl) }
            // Example with maxPicCount 4: after a fourth picture is inserted before the
            // placeholder, the list has five rows and the last is empty, so it is removed;
            // deleting one of four pictures leaves three filled rows with a filled last row, so a
            // placeholder is appended.
            if (!StringUtils.isEmpty(
                    listPic!![listPic!!.size - 1].picUrl
                )
            ) {
                if (listPic!!.size < maxPicCount) {
                    listPic!!.add(CommitPicBean())
                }
            } else {
                if (listPic!!.size > maxPicCount) listPic!!.removeAt(listPic!!.size - 1)
            }
        } else {
            // An empty list gets a fresh placeholder so the add button is never lost.
            listPic?.add(CommitPicBean())
        }

        // selectNumber is counted before the placeholder change, which does not matter because
        // placeholders have an empty picUrl and are never counted.
        findViewById<TextView>(R.id.tv_pic_number).text = "$selectNumber/$maxPicCount"
        adapterPic?.notifyDataSetChanged()
    }

    fun onAddPic() {
        showSelectPhotoDialog()
    }

    /**
     * 2 * 1024 * 1024 = 2,097,152 bytes; a longer file is refused before any upload starts.
     */
    private val pic_max_byte_size = 2 * 1024 * 1024
     /**
      * Rejects an oversized file with a toast and no dialog; otherwise the loading dialog stays up
      * until updatePicSelect or onFailure dismisses it.
      */
     fun onSelectResult(path: String) {
        val fileToUpload = File(path)
        if (fileToUpload.length() > pic_max_byte_size) {
            showToast("上传的图片不能大于2M，请重新选择图片")
            return
        }
        showLoadingDialog()
        showLog("FileUploadUtil.uploadFile")
        FileUploadUtil.uploadFile(FileUploadUtil.objectKeyImg, fileToUpload, object : OSSProgressCallback<PutObjectRequest?> {
            override fun onProgress(
                request: PutObjectRequest?,
                currentSize: Long,
                totalSize: Long
            ) {
                showLog("onProgress currentSize= $currentSize   totalSize=$totalSize")
            }
        }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
                // Builds a public URL from the bucket and the request's object key; the ?. call
                // yields null when the application holds no oss client.
                val url =
                    MyApplication.getContext().oss?.presignPublicObjectURL(
                        FileUploadUtil.bucketName,  request.objectKey
                    )
                showLog("FileUploadUtil.onSuccess url= $url")
                // View and list changes must happen on the main thread, so the result is posted
                // with runOnUiThread.
                runOnUiThread(Runnable {
                    updatePicSelect(with(url) { this })
                })
            }

            // On failure, the loading dialog is dismissed and the toast is shown on the main
            // thread.
            override fun onFailure(
                request: PutObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                showLog("FileUploadUtil.onFailure ")
                runOnUiThread {
                    dismissLoadingDialog()
                    showToast("网络请求失败")
                }
                // 请求异常
                clientException?.printStackTrace()
                // 服务异常
                serviceException?.printStackTrace()
            }

        })
    }



    /**
     * Registers an uploaded log URL with the server; a null URL returns at once, and both outcomes
     * only dismiss the loading dialog.
     */
    fun onUploadSuccess(url: String?) {
        if (url == null) return
        DataManager.getInstance().addAndroidLog(url)
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    dismissLoadingDialog()
                }

                override fun onFail(code: Int?, msg: String?) {
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * Calls updateTextNumber once directly so the counter is right before the first edit.
     */
    private fun initInputView() {
        val editText = findViewById<View>(R.id.et_feedback) as EditText
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateTextNumber()
            }
        })
        updateTextNumber()
    }

    private fun updateTextNumber() {
        val text = findViewById<View>(R.id.et_feedback) as EditText
        // Counts the UTF-16 chars of the current text; the 300 shown is a display figure, and this
        // method does not limit input.
        val nowNumber = text.text.toString().length
        findViewById<TextView>(R.id.tv_input_number).text = "$nowNumber/300"
    }

    /**
     * Checks the type before the text, so with both missing only the type toast appears; on
     * success it opens MyFeedListActivity and finishes this screen.
     */
    fun commitFeedBack() {
        val editText = findViewById<View>(R.id.et_feedback) as EditText
        val content = editText.text.toString()
        val imgs = imageUrls
        if (selectType == null) {
            showToast("请选择一个类型")
            return
        }
        if (StringUtils.isEmpty(content)) {
            showToast("问题描述不能为空")
            return
        }
        showLoadingDialog()
        // selectType!! cannot throw here because of the null check above; the pictures go as one
        // comma-joined string, and the last argument is passed as null.
        DataManager.getInstance().submitFeedback(selectType!!.id, content, imgs, null)
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    dismissLoadingDialog()
                    showToast(response.getMsg())
                    intentTo(MyFeedListActivity::class.java)
                    finish()
                }

                override fun onFail(code: Int?, msg: String?) {
                    dismissLoadingDialog()
                    showToast(msg)
                }
            })
    }

    /**
     * Example: rows [a, b, placeholder] build ",a,b", and the leading comma is then cut to give
     * "a,b"; with no pictures the result is empty. Needs listPic from initRvPic.
     */
    private val imageUrls: String
        private get() {
            var result = ""
            for (bean in listPic!!) {
                if (!StringUtils.isEmpty(bean.picUrl)) {
                    result += "," + bean.picUrl
                }
            }
            if (result.startsWith(",")) {
                result = result.substring(1)
            }
            return result
        }

    /**
     * Request code that ties the gallery intent to its result in onActivityResult.
     */
    private val PICTURE = 0

    private fun selectGallery() {
        val openAlbumIntent = Intent()
        openAlbumIntent.action = Intent.ACTION_GET_CONTENT
        openAlbumIntent.type = "image/*"
        openAlbumIntent.addCategory(Intent.CATEGORY_OPENABLE)
        // 以startActivityForResult的方式启动一个activity用来获取返回的结果
        startActivityForResult(openAlbumIntent, PICTURE)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks return with no message.
        if (resultCode != RESULT_OK) {
            return
        }
        if (requestCode == PICTURE && resultCode == RESULT_OK) {
            // A RESULT_OK result for PICTURE is expected to carry data; BitmapUtil.getUriPath
            // resolves the path, and an empty result aborts with a toast.
            val uri = data!!.data
            val selectPicture = BitmapUtil.getUriPath(this, uri)
            if (TextUtils.isEmpty(selectPicture)) {
                showToast("图片选择失败,请检查图片是否正常！")
                return
            }
            onSelectResult(selectPicture)
        }
    }

    /**
     * Inserts before the last index, which is the placeholder whose add button started this flow,
     * so pictures stay in the order they were added.
     */
    private fun updatePicSelect(url: String?) {
        logUrl = url
        dismissLoadingDialog()
        val bean = CommitPicBean()
        bean.picUrl = url
        listPic?.add(listPic!!.size - 1, bean)
        notifyListChange()
    }

    fun showSelectPhotoDialog() {
        val permissions = arrayOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA
        )
        // If any of the four permissions is missing, it only requests them and returns; the
        // gallery opens on a later tap once they are granted.
        if (!EasyPermissions.hasPermissions(this, *permissions)) {
            checkPermission()
        } else {
            selectGallery()
        }
    }

    fun getSelectType(): FeedBackTypeBean? {
        return selectType
    }

    fun setSelectType(selectType: FeedBackTypeBean?) {
        this.selectType = selectType
    }

    private var listType: MutableList<FeedBackTypeBean>? = null
    /**
     * Zips logs through LogSaveManager; only a zip failure shows a toast, and a success whose path
     * is empty or does not exist stops silently.
     */
    private fun updateLog() {
        LogSaveManager.getInstance().upload(object : ExtractCall {
            override fun onPreZip(code: Int, message: String?) {}
            override fun onZipFail(code: Int, message: String?) {
                showToast("压缩日志文件失败请重试")
            }

            override fun onZipSuc(code: Int, path: String) {
                if (StringUtils.isEmpty(path) || !File(path).exists()) {
                    return
                }
                // The upload of the zip path is handed to execute from BaseActivity.
                execute { uploadLogFile(path) }
            }
        })
    }

    /**
     * Same OSS upload as onSelectResult but without a size limit; on success it shows a toast and
     * passes the URL to onUploadSuccess instead of adding a picture.
     */
    fun uploadLogFile(p: String) {
        showLoadingDialog()
        showLog("FileUploadUtil.uploadFile")
        FileUploadUtil.uploadFile(FileUploadUtil.objectKeyImg, File(p), object : OSSProgressCallback<PutObjectRequest?> {
            override fun onProgress(
                request: PutObjectRequest?,
                currentSize: Long,
                totalSize: Long
            ) {
                showLog("onProgress currentSize= $currentSize   totalSize=$totalSize")
            }
        }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
                val url = MyApplication.getContext().oss?.presignPublicObjectURL(
                    FileUploadUtil.bucketName,
                    request.objectKey
                )
                showLog("FileUploadUtil.onSuccess url= $url")
                runOnUiThread {
                    dismissLoadingDialog()
                    showToast("上传成功！")
                    onUploadSuccess(url)
                }
            }

            override fun onFailure(
                request: PutObjectRequest,
                clientException: ClientException?,
                serviceException: ServiceException?
            ) {
                showLog("FileUploadUtil.onFailure ")
                runOnUiThread {
                    dismissLoadingDialog()
                    showToast("网络请求失败")
                }
                // 请求异常
                clientException?.printStackTrace()
                // 服务异常
                serviceException?.printStackTrace()
            }
        })
    }

    fun getLogUrl(): String? {
        return logUrl
    }

    fun setLogUrl(logUrl: String?) {
        this.logUrl = logUrl
    }

    /**
     * Asks for the same four permissions as showSelectPhotoDialog, with request code 0 and the
     * rationale string from resources.
     */
    private fun checkPermission() {
        val perms = arrayOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA
        )
        EasyPermissions.requestPermissions(
            this, getString(R.string.str_permission_request),
            0, *perms
        )
    }

    /**
     * Nothing to load here; the type list is fetched from initView.
     */
    override fun loadData() {}
}
