/*
 * Collects the question text and up to three pictures for the CreateCorrectBean passed in by the
 * caller, then submits it and finishes with RESULT_OK. Each picture is picked from the gallery or
 * the camera, checked for size, uploaded to OSS, and its presigned URL is inserted into listPic
 * just before a trailing placeholder cell. The grid adapter draws that placeholder as the add
 * button, and notifyListChange keeps at most one placeholder and at most maxPicCount cells. On
 * commit, the URLs are joined with commas into questionImgs.
 */
package com.sellatia.cpa.ui.my.correct.add

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager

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
import com.sellatia.cpa.mvp.bean.correct.CreateCorrectBean
import com.sellatia.cpa.util.BitmapUtil
import com.sellatia.cpa.util.FileUploadUtil
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_add_correct_commit.*

import pub.devrel.easypermissions.EasyPermissions

/**
 * 提问
 */
class AddCorrectCommitActivity : BaseActivity() {
    /**
     * Request codes for the two picker intents; they must differ so onActivityResult can tell a
     * camera result from a gallery result.
     */
    private val TAKE_PHOTO = 1
    private var PICTURE = 0
    /**
     * Caps the grid: notifyListChange only appends a placeholder while there are fewer cells than
     * this, and the counter shows it as the denominator.
     */
    private val maxPicCount = 3


    /**
     * Uploaded pictures followed by at most one placeholder with an empty picUrl; the adapter
     * holds this same list, so changes appear once notifyDataSetChanged runs.
     */
    private var listPic: MutableList<CommitPicBean>? = null
    private var adapterPic: EmptyAdapter<CommitPicBean>? = null

    /**
     * Read from the intent in initView; onCommit fills in question and questionImgs before sending
     * it.
     */
    var mCreateCorrectBean: CreateCorrectBean? = null

    var subjectType: Int = 0

    companion object{
        /**
         * Starts the screen with AddCorrect1Activity.REQUEST_CONFIRM_COMMIT, so the caller
         * receives this screen's result under that code.
         */
        fun newIntent(context: Activity, mCreateCorrectBean: CreateCorrectBean){
            val intent = Intent(context, AddCorrectCommitActivity::class.java)
            intent.putExtra("mCreateCorrectBean", mCreateCorrectBean)
            context.startActivityForResult(intent, AddCorrect1Activity.REQUEST_CONFIRM_COMMIT)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_add_correct_commit
    }

    override fun initView() {
        mCreateCorrectBean = intent.getSerializableExtra("mCreateCorrectBean") as CreateCorrectBean?
        mCreateCorrectBean ?: run {
            finish()
            return
        }

        setTitleText("提问")
        initRvPic()
        initInputView()

        tv_commit.setOnClickListener {
            onCommit()
        }

        tv_page_number.text = "${mCreateCorrectBean?.pageNumber}"
        tv_book_name.text = mCreateCorrectBean?.bookName

        // Defaults the result to canceled so leaving by back reports no submission; only a
        // successful commit replaces it with RESULT_OK.
        setResult(Activity.RESULT_CANCELED)
    }

    override fun loadData() {

    }

    /**
     * 权限申请
     */
    private fun checkPermission() {
        // Storage, network-state and camera permissions are requested together with one rationale
        // string.
        val mPermission = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA
        );
        EasyPermissions.requestPermissions(
            this,
            getString(R.string.str_permission_request),
            0,
            *mPermission
        );
    }

    /**
     * 删除图片
     */
    internal fun delPic(position: Int) {
        // Removes the tapped cell, then notifyListChange restores the add cell; e.g. three
        // pictures with no placeholder, delete one: size 2 and the last has a URL, so a
        // placeholder is appended.
        if (listPic != null) {
            listPic!!.removeAt(position)
        }
        notifyListChange()
    }

    private fun initInputView() {
        et_feedback.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateTextNumber()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        updateTextNumber()
    }

    /**
     * 初始化选择图片图片列表
     */
    private fun initRvPic() {
        listPic = ArrayList()
        // The list starts with one placeholder so the grid first shows a single add cell.
        listPic?.add(CommitPicBean())
        adapterPic = object : EmptyAdapter<CommitPicBean>(this, R.layout.item_add_pic, listPic) {
            override fun convert(holder: ViewHolder, data: CommitPicBean, position: Int) {
                val iv_add = holder.getView<ImageView>(R.id.iv_add)
                val iv_content = holder.getView<ImageView>(R.id.iv_content)
                val iv_del = holder.getView<ImageView>(R.id.iv_del)
                // A cell with a URL shows the image and delete button; an empty one is the
                // placeholder, showing only the add button, while INVISIBLE keeps the delete
                // button's space.
                if (!StringUtils.isEmpty(data.picUrl)) {
                    iv_content.visibility = View.VISIBLE
                    iv_del.visibility = View.VISIBLE
                    iv_add.visibility = View.GONE
                    Glide.with(this@AddCorrectCommitActivity).load(data.picUrl)
                        .into(iv_content)
                } else {
                    iv_content.visibility = View.GONE
                    iv_add.visibility = View.VISIBLE
                    iv_del.visibility = View.INVISIBLE
                }
                // Both listeners are set on every bind; each button is only visible on the
                // matching kind of cell.
                iv_add.setOnClickListener {
                    onAddPic()
                }
                iv_del.setOnClickListener {
                    delPic(position)
                }
            }
        }
        // Three columns, so the maximum of three cells fits one row.
        rv_pic.layoutManager = GridLayoutManager(this, 3)
        rv_pic.adapter = adapterPic
    }

    /**
     * 刷新图片选择列表
     */
    private fun notifyListChange() {
        var pic_number = 0
        if (listPic != null && listPic!!.isNotEmpty()) {
            // The picture count covers only cells with a picUrl, skipping any placeholder; e.g.
            // two uploaded pictures plus the placeholder give "2/3".
            pic_number = listPic!!.count { !StringUtils.isEmpty(it.picUrl) }
            // After updatePicSelect inserts before the placeholder, [a,b,+] becomes [a,b,c,+]:
            // size 4 with an empty last cell, so the placeholder is dropped, giving [a,b,c]. After
            // a delete from a full list, the first branch re-adds it.
            if (!StringUtils.isEmpty(listPic!![listPic!!.size - 1].picUrl) && listPic!!.size < maxPicCount) {
                listPic!!.add(CommitPicBean())
            } else if (StringUtils.isEmpty(listPic!![listPic!!.size - 1].picUrl) && listPic!!.size > maxPicCount) {
                listPic!!.removeAt(listPic!!.size - 1)
            }
        } else {
            // An empty list gets a placeholder back, and the counter stays at 0.
            listPic?.add(CommitPicBean())
        }
        tv_pic_number.text = "$pic_number/" + maxPicCount
        adapterPic?.notifyDataSetChanged()
    }

    /**
     * 添加图片
     */
    internal fun onAddPic() {
        // Goes through showSelectPhotoDialog, which requests permissions instead of showing the
        // picker if any are missing.
        showSelectPhotoDialog()
    }

    /**
     * 提交
     */
    private fun onCommit() {
        val content = et_feedback.text.toString()
        // Pictures alone cannot be submitted; the question text is required.
        if (StringUtils.isEmpty(content)) {
            showToast("请输入问题内容")
            return
        }
        mCreateCorrectBean?.question = content

        // Each URL gets a leading comma and the first is then cut off, e.g. "a" and "b" give
        // ",a,b" and then "a,b"; with no pictures questionImgs is an empty string.
        var picUrl = ""
        listPic!!.forEach {
            if (!StringUtils.isEmpty(it.picUrl)) {
                picUrl += ",${it.picUrl}"
            }
        }
        if (!StringUtils.isEmpty(picUrl)) {
            picUrl = picUrl.substring(1)
        }
        mCreateCorrectBean?.questionImgs = picUrl

        showLoadingDialog()
        DataManager.getInstance().userAddCorrect(mCreateCorrectBean)
            .subscribe(object : DataHelper.OnResultListener<Void> {
                // On success the server message is shown, RESULT_OK is set and the screen closes;
                // on failure the screen stays open with its input so the user can resubmit.
                override fun onSuccess(response: BaseResponse<Void>) {
                    dismissLoadingDialog()
                    showToast(response.msg)
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
    }

    /**
     * 拍照
     */
    private fun selectCamera() {
        try {
            // No output URI is supplied, so the camera app returns only a thumbnail bitmap in the
            // "data" extra, which onActivityResult saves to a file.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, TAKE_PHOTO)
        } catch (e: Exception) {
            // If starting the capture throws, the user is asked to enable the camera, and
            // permissions are requested again.
            e.printStackTrace()
            showToast("请打开摄像头的使用权限！")
            checkPermission()
        }
    }

    /**
     * 图库
     */
    private fun selectGallery() {
        // Asks for any openable image; the returned content URI is turned into a file path in
        // onActivityResult.
        val intent = Intent()
        intent.action = Intent.ACTION_GET_CONTENT
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, PICTURE)
    }

    /**
     * 更新图片选择列表
     */
    internal fun updatePicSelect(url: String?) {
        // Closes the loading dialog opened in onSelectResult and inserts the new URL just ahead of
        // the last cell, which is the placeholder whenever the add cell was tapped.
        dismissLoadingDialog()
        val picBean = CommitPicBean()
        picBean.picUrl = url
        listPic?.apply {
            add(size - 1, picBean)
        }
        notifyListChange()
    }

    /**
     * 更新提问输入框字数统计
     */
    private fun updateTextNumber() {
        val content = et_feedback.text.toString()
        val number = content.length
        // The counter shows the typed length against 300, e.g. "12/300".
        tv_input_number.text = "$number/300"
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored for both request codes.
        if(resultCode != RESULT_OK) return
        if (requestCode == TAKE_PHOTO) {//拍照选择的
            // The thumbnail is saved inside execute; any exception, such as a missing "data"
            // extra, is only printed, so the user sees no message.
            execute {
                try {
                    val extras = data!!.extras
                    val bitmap = extras?.get("data") as Bitmap
                    val picPath = FileUtils.saveBitmapToSDCard(this, bitmap)
                    onSelectResult(picPath)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == PICTURE && resultCode == Activity.RESULT_OK) {
            val uri = data!!.data
            // An empty path means the URI could not be resolved to a file, so nothing is uploaded.
            val localPath = BitmapUtil.getUriPath(this, uri)
            if (TextUtils.isEmpty(localPath)) {
                showToast("图片选择失败,请检查图片是否正常！")
                return
            } else {
                onSelectResult(localPath)
            }
        }
    }

    fun onSelectResult(path: String) {
        val file = File(path)
        // The limit is 2 × 1024 × 1024 = 2,097,152 bytes, checked before any upload begins.
        if (file.length() > 1024 * 1024 * 2) {
            showToast("上传的图片不能大于2M，请重新选择图片")
            return
        }
        showLoadingDialog()
        showLog("FileUploadUtil.uploadFile")
        // Uploads under FileUploadUtil.objectKeyImg; progress is only logged, and the loading
        // dialog stays up until a callback closes it.
        FileUploadUtil.uploadFile(
            FileUploadUtil.objectKeyImg,
            file,
            OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                showLog("onProgress currentSize= " + currentSize + "   totalSize=" + totalSize)
            },
            object :
                OSSCompletedCallback<PutObjectRequest, PutObjectResult?> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
                    // The displayed URL is presigned from the bucket name and the object key the
                    // request used, not taken from the upload result.
                    val url =
                        MyApplication.getContext().oss?.presignPublicObjectURL(
                            FileUploadUtil.bucketName,
                            request.objectKey
                        )
                    showLog("FileUploadUtil.onSuccess url= $url")
                    // The list and views are changed on the UI thread through runOnUiThread.
                    runOnUiThread { updatePicSelect(url) }
                }

                override fun onFailure(
                    request: PutObjectRequest,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    showLog("FileUploadUtil.onFailure ")
                    // On failure the loading dialog is dismissed and the toast shown on the UI
                    // thread.
                    runOnUiThread {
                        dismissLoadingDialog()
                        showToast("网络请求失败")
                    }
                    clientException?.printStackTrace()
                    serviceException?.printStackTrace()
                }
            })
    }

    fun showSelectPhotoDialog() {
        val mPermission = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CAMERA
        );
        // If any permission is missing, only the request is made and no picker appears; the user
        // must tap add again after granting.
        if (!EasyPermissions.hasPermissions(this, *mPermission)) {
            checkPermission()
        } else {
            val choices =
                arrayOf<CharSequence>(
                    getString(R.string.str_select_photo_from_galley),
                    getString(R.string.str_select_photo_from_camera)
                )
            val builder = AlertDialog.Builder(this)
                .setItems(choices) { di, i ->
                    when (i) {
                        // The indexes follow the order of choices: 0 is the gallery, 1 is the
                        // camera.
                        0 -> selectGallery()
                        1 -> selectCamera()
                    }
                }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        }
    }
}
