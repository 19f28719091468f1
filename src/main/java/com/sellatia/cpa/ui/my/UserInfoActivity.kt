/*
 * Shows the user's profile, lets them edit each field and changes their avatar. Each field is a
 * row filled from a UserInfoBean and from two tag groups, and each row opens a bottom list dialog
 * whose choice goes back through the presenter or DataManager. Profile edits change the shared
 * userInfo object in place and then call updateUserInfo. The rows are redrawn by setUserInfoData,
 * which runs when onGetUserInfoSuccess delivers a bean. Tag rows depend on userTagBasic and
 * userTagTime, which stay null until getUserTags answers; saving a tag posts a "user_tag_change"
 * event that this activity also subscribes to. The avatar runs from a gallery or camera result
 * through compression and cropping, a temp PNG file and an OSS upload to updateUserAvatar with the
 * resulting URL.
 */
package com.sellatia.cpa.ui.my

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseMvpActivity
import com.sellatia.cpa.event.EventUserTagChange
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.cpa.mvp.bean.UserTagsBean
import com.sellatia.cpa.mvp.presenter.UserInfoPresenter
import com.sellatia.cpa.mvp.view.UserInfoView
import com.sellatia.cpa.util.BitmapUtil
import com.sellatia.cpa.util.FileUploadUtil
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_user_info.*

import org.simple.eventbus.Subscriber

import pub.devrel.easypermissions.EasyPermissions

class UserInfoActivity : BaseMvpActivity<UserInfoView, UserInfoPresenter>(), UserInfoView {
    public override fun createPresenter(): UserInfoPresenter? {
        return UserInfoPresenter()
    }

    /**
     * Working copy of the profile. setUserInfoData replaces it, and every selection dialog writes
     * into it before sending it. While it is null, the dialogs' safe calls skip the field write
     * but updateUserInfo is still called with null.
     */
    var userInfo: UserInfoBean? = null
    /**
     * Tag group of type 2 from the getUserTags reply. It is null until that reply arrives, and
     * until then the study-basics row only triggers a fetch.
     */
    var userTagBasic: UserTagsBean? = null
    /**
     * Tag group of type 1 from the getUserTags reply, used by the study-time row in the same way.
     */
    var userTagTime: UserTagsBean? = null
    /**
     * Request code for the camera intent. onActivityResult tells the two photo sources apart by
     * comparing against this and PICTURE, so the two values must differ.
     */
    val TAKE_PHOTO = 1
    /**
     * Request code for the gallery picker, which is 0.
     */
    private var PICTURE = 0

    override fun initView() {
        val strUserInfo = getString(R.string.str_user_info)
        setTitleText(strUserInfo)

        //昵称
        uiv_nickname.setOnClickListener({
            intentTo(EditNikeNameActivity::class.java)
        })
        //性别
        uiv_sex.setOnClickListener({
            showSelectSexDialog()
        })
        //年龄
        uiv_age.setOnClickListener({
            showSelectAgeDialog()
        })
        //学历
        uiv_education.setOnClickListener({
            showSelectEducationDialog()
        })
        //考试科目
        uiv_exam_type.setOnClickListener({
            showSelectExamTypeDialog()
        })
        //学习状态
        uiv_study_status.setOnClickListener({
            showSelectStudyTypeDialog()
        })
        //学习基础
        uiv_study_basics.setOnClickListener({
            showSelectStudyBasicDialog()
        })
        //学习时间安排
        uiv_study_time.setOnClickListener({
            showSelectStudyTimeDialog()
        })

        // A cached profile on appModel fills the rows at once; only without one is the profile
        // requested here.
        if (appModel.userInfo == null) {
            getPresenter().getUserInfo()
        } else {
            setUserInfoData(appModel.userInfo!!)
        }

        ll_user_header.setOnClickListener {
            showSelectHeaderDialog()
        }
        //退出登录
        tv_exit.setOnClickListener({
            getPresenter().exitLogin()
        })
    }

    /**
     * Runs on the UI thread from the upload success callback. It sends the whole userInfo object,
     * so any other in-memory edits are saved along with the avatar. If userInfo is not loaded, the
     * URL is dropped and null is sent.
     */
    fun updateUserAvatar(url: String?) {
        showLog("updateUserAvatar url= $url")
        if (userInfo != null) {
            userInfo!!.avatar = url
        }
        getPresenter().updateUserInfo(userInfo)
    }

    override fun layoutId(): Int {
        return R.layout.activity_user_info
    }

    /**
     * The profile and tag requests are independent, so either set of rows may be filled first.
     */
    override fun loadData() {
        getPresenter().getUserInfo()
        getUserTags()
    }

    override fun onGetUserInfoSuccess(userInfo: UserInfoBean) {
        setUserInfoData(userInfo)
    }

    override fun logOutSuccess(msg: String) {
        showToast(msg)
        intentToMain()
    }

    /**
     * Asks for tag types "2,1" in one request. On failure only a toast appears, and userTagBasic
     * and userTagTime keep whatever they held before.
     */
    private fun getUserTags() {
        DataManager.getInstance().getUserTags("2,1")
                .subscribe(object : DataHelper.OnResultListener<List<UserTagsBean>> {
                    override fun onSuccess(response: BaseResponse<List<UserTagsBean>>) {
                        setUserTagsData(response.data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                    }
                })
    }

    /**
     * Each numeric code maps to the label at the same place in the matching dialog; an unknown or
     * null code leaves the row's previous text as it was. Example: ageRangeType 3 shows the third
     * age label, the one at position 2 in showSelectAgeDialog, because that dialog stores position
     * + 1.
     */
    private fun setUserInfoData(userInfo: UserInfoBean) {
        this.userInfo = userInfo
        uiv_nickname.setInfoText(userInfo.userName)
        when (userInfo.sex) {
            1 -> uiv_sex.setInfoText("男")
            2 -> uiv_sex.setInfoText("女")
            else -> {
            }
        }
        when (userInfo.ageRangeType) {
            1 -> uiv_age.setInfoText("25周岁以下")
            2 -> uiv_age.setInfoText("25-30周岁")
            3 -> uiv_age.setInfoText("30-45周岁")
            4 -> uiv_age.setInfoText("45周岁以上")
            else -> {
            }
        }
        userInfo.educationType?.let {
            when (it) {
                1 -> uiv_education.setInfoText("专科")
                2 -> uiv_education.setInfoText("本科")
                3 -> uiv_education.setInfoText("硕士")
                4 -> uiv_education.setInfoText("博士及以上")
                5 -> uiv_education.setInfoText("其他")
                else -> {
                }
            }
        }
        // The exam type is a string, and the row is labelled only when it contains "3", the one
        // subject the exam dialog offers.
        if (userInfo.examTypeArray != null) {
            val examTypeArray = userInfo.examTypeArray
            if (examTypeArray.contains("3")) {
                uiv_exam_type.setInfoText("注册会计师")
            }
        }
        when (userInfo.learnStatus) {
            1 -> uiv_study_status.setInfoText("在校备考")
            2 -> uiv_study_status.setInfoText("在职备考")
            3 -> uiv_study_status.setInfoText("脱产备考")
            4 -> uiv_study_status.setInfoText("其他")
            else -> {
            }
        }
        uav_my.setUserLogoUrl(userInfo.avatar)
    }

    /**
     * If the reply holds two groups of the same type, the later one wins; types other than 1 and 2
     * are ignored.
     */
    private fun setUserTagsData(data: List<UserTagsBean>) {
        for (bean in data) {
            if (bean.type == 2) {
                userTagBasic = bean
                uiv_study_basics.setInfoText(bean.ownTypeName)
            } else if (bean.type == 1) {
                userTagTime = bean
                uiv_study_time.setInfoText(bean.ownTypeName)
            }
        }
    }

    /**
     * 切换学习状态
     */
    private fun showSelectStudyTypeDialog() {
        // The items must stay in the order of the codes 1 to 4 used in setUserInfoData, because
        // the click handler stores position + 1; tapping the third item stores 3.
        val list: MutableList<ListSelectBottomDialog.Item> = ArrayList()
        val item1: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "在校备考"
            }
        }
        val item2: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "在职备考"
            }
        }
        val item3: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "脱产备考"
            }
        }
        val item4: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "其他"
            }
        }
        // Marks the stored choice as selected; a null or unknown status leaves nothing marked.
        val currentLearnStatus = userInfo?.learnStatus
        when (currentLearnStatus) {
            1 -> item1.isSelect = true
            2 -> item2.isSelect = true
            3 -> item3.isSelect = true
            4 -> item4.isSelect = true
        }
        list.add(item1)
        list.add(item2)
        list.add(item3)
        list.add(item4)
        val listSelectBottomDialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                // The bean is changed before the request, so userInfo holds the new value even if
                // the update fails.
                userInfo?.learnStatus = position + 1
                getPresenter().updateUserInfo(userInfo)
            }
        })
        listSelectBottomDialog.show(supportFragmentManager, "selectStudyTypeDialog")
    }

    /**
     * 切换学习基础
     */
    private fun showSelectStudyBasicDialog() {
        // Without the group loaded, this tap only starts a fetch, and the user has to tap again
        // once it arrives.
        if (userTagBasic == null) {
            getUserTags()
        } else {
            val list: MutableList<ListSelectBottomDialog.Item> = ArrayList()
            list.addAll(userTagBasic!!.tags)
            val listSelectBottomDialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
                override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                    // Only this one group is sent. Its selectId is set on the cached bean, so the
                    // bean keeps the new choice even if saving fails.
                    val userTags: MutableList<UserTagsBean?> = ArrayList<UserTagsBean?>()
                    // The type check guards the cast; any other item type would save the group
                    // with its old selectId.
                    if (mItem is UserTagsBean.Tags) {
                        userTagBasic!!.selectId = mItem.id
                    }
                    userTags.add(userTagBasic!!)
                    DataManager.getInstance().saveUserTags(userTags)
                            .subscribe(object : DataHelper.OnResultListener<Void?> {
                                override fun onSuccess(response: BaseResponse<Void?>) {
                                    showToast(response.msg)
                                    // Posting user_tag_change makes onUserTagChange reload the
                                    // tags, which updates this row's text.
                                    postEvent(EventUserTagChange(), "user_tag_change")
                                }

                                override fun onFail(code: Int?, message: String?) {
                                    showToast(message)
                                }
                            })
                }
            })
            listSelectBottomDialog.show(supportFragmentManager, "showSelectStudyBasicDialog")
        }
    }

    /**
     * 切换学习时间
     */
    private fun showSelectStudyTimeDialog() {
        // Same flow as the study-basics dialog, applied to the type 1 group.
        if (userTagTime == null) {
            getUserTags()
        } else {
            val list: MutableList<ListSelectBottomDialog.Item> = ArrayList()
            list.addAll(userTagTime!!.tags)
            val listSelectBottomDialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
                override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                    val userTags: MutableList<UserTagsBean?> = ArrayList<UserTagsBean?>()
                    if (mItem is UserTagsBean.Tags) {
                        // Records the tapped tag's id on the cached time group before it is sent.
                        userTagTime!!.selectId = mItem.id
                    }
                    userTags.add(userTagTime!!)
                    DataManager.getInstance().saveUserTags(userTags)
                            .subscribe(object : DataHelper.OnResultListener<Void?> {
                                override fun onSuccess(response: BaseResponse<Void?>) {
                                    showToast(response.msg)
                                    postEvent(EventUserTagChange(), "user_tag_change")
                                }

                                override fun onFail(code: Int?, message: String?) {
                                    showToast(message)
                                }
                            })
                }
            })
            listSelectBottomDialog.show(supportFragmentManager, "showSelectStudyTimeDialog")
        }
    }

    /**
     * 切换考试科目
     */
    private fun showSelectExamTypeDialog() {
        val list: MutableList<ListSelectBottomDialog.Item> = ArrayList()
        val item1: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "注册会计师"
            }
        }
        val examType = userInfo?.examTypeArray
        // Preselection needs the stored string to equal "3" exactly.
        if (examType != null && "3" == examType) {
            item1.isSelect = true
        }
        list.add(item1)
        val listSelectBottomDialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                // Any tap stores "3", since the list holds a single item.
                userInfo?.examTypeArray = "3"
                getPresenter().updateUserInfo(userInfo)
            }
        })
        listSelectBottomDialog.show(supportFragmentManager, "selectExamTypeDialog")
    }

    /**
     * 切换学历
     */
    private fun showSelectEducationDialog() {
        val list: MutableList<ListSelectBottomDialog.Item> = ArrayList()
        val item1: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "专科"
            }
        }
        val item2: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "本科"
            }
        }
        val item3: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "硕士"
            }
        }
        val item4: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "博士及以上"
            }
        }
        val item5: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "其他"
            }
        }
        // Education codes run from 1 to 5 in item order, and the click handler stores position +
        // 1; for example, the fifth item stores 5.
        val educationType = userInfo?.educationType
        when (educationType) {
            1 -> item1.isSelect = true
            2 -> item2.isSelect = true
            3 -> item3.isSelect = true
            4 -> item4.isSelect = true
            5 -> item5.isSelect = true
        }
        list.add(item1)
        list.add(item2)
        list.add(item3)
        list.add(item4)
        list.add(item5)
        val listSelectBottomDialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                userInfo?.educationType = position + 1
                getPresenter().updateUserInfo(userInfo)
            }
        })
        listSelectBottomDialog.show(supportFragmentManager, "selectEducationDialog")
    }

    /**
     * 切换年龄段
     */
    private fun showSelectAgeDialog() {
        val list: MutableList<ListSelectBottomDialog.Item> = ArrayList()
        val item1: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "25周岁以下"
            }
        }
        val item2: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "25-30周岁"
            }
        }
        val item3: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "30-45周岁"
            }
        }
        val item4: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "45周岁以上"
            }
        }
        // Age codes 1 to 4 follow the item order, the same mapping that setUserInfoData uses to
        // pick the label.
        val ageRangeType = userInfo?.ageRangeType
        when (ageRangeType) {
            1 -> item1.isSelect = true
            2 -> item2.isSelect = true
            3 -> item3.isSelect = true
            4 -> item4.isSelect = true
        }
        list.add(item1)
        list.add(item2)
        list.add(item3)
        list.add(item4)
        val listSelectBottomDialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                userInfo?.ageRangeType = position + 1
                getPresenter().updateUserInfo(userInfo)
            }
        })
        listSelectBottomDialog.show(supportFragmentManager, "selectAgeRangeDialog")
    }

    /**
     * 切换性别
     */
    private fun showSelectSexDialog() {
        val list: MutableList<ListSelectBottomDialog.Item> = ArrayList()
        val item1: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "男"
            }
        }
        val item2: ListSelectBottomDialog.Item = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "女"
            }
        }
        // Sex uses code 1 for the first item and 2 for the second; any other value leaves both
        // unmarked.
        val currentSex = userInfo?.sex
        when (currentSex) {
            1 -> item1.isSelect = true
            2 -> item2.isSelect = true
        }
        list.add(item1)
        list.add(item2)
        val listSelectBottomDialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                // Positions are mapped case by case, and any position other than 0 or 1 changes
                // nothing.
                when (position) {
                    0 -> {
                        userInfo?.sex = 1
                        getPresenter().updateUserInfo(userInfo)
                    }
                    1 -> {
                        userInfo?.sex = 2
                        getPresenter().updateUserInfo(userInfo)
                    }
                }
            }
        })
        listSelectBottomDialog.show(supportFragmentManager, "selectSexDialog")
    }

    private fun showSelectHeaderDialog() {
        showSelectPhotoDialog()
    }

    /**
     * Writes the bitmap to a fixed temp PNG under external storage, overwriting the last one, and
     * uploads it under FileUploadUtil.objectKeyImg. The loading dialog shown here is dismissed in
     * this method only on upload failure.
     */
    fun setHead(bitmap: Bitmap) {
        showLog("setHead")
        showLoadingDialog()
        var out: FileOutputStream? = null
        var file: File? = null
        try {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            val fileDir: String =
                externalStorageDirectory.getAbsolutePath() + "/temp/"
            file = File(fileDir + "tempAvatar.png")
            // Creates the temp folder and file on first use; later calls reuse the same path.
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            out = FileOutputStream(file)
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        showLog("FileUploadUtil.uploadFile")
        FileUploadUtil.uploadFile(FileUploadUtil.objectKeyImg, file, object : OSSProgressCallback<PutObjectRequest?> {
            override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                showLog("onProgress currentSize= $currentSize   totalSize=$totalSize")
            }
        }, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
                // The URL is built by the application's OSS client from bucketName and the
                // uploaded object key; it is null when that client is null.
                var url = MyApplication.getContext().oss?.presignPublicObjectURL(FileUploadUtil.bucketName, request.getObjectKey())
                showLog("FileUploadUtil.onSuccess url= $url")
                // Posting through a view makes updateUserAvatar run on the UI thread; if the view
                // is null, the update is skipped.
                if (uiv_age != null) {
                    uiv_age.post { updateUserAvatar(url) }
                }
            }
            override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                showLog("FileUploadUtil.onFailure ")
                dismissLoadingDialog()
                showToast("网络请求失败")
                clientException?.printStackTrace()
                serviceException?.printStackTrace()
            }
        })
    }

    /**
     * Offers a photo source only when all four permissions are granted. Otherwise it just requests
     * them, so the user has to tap the header again after granting.
     */
    fun showSelectPhotoDialog() {
        val needPermission: Array<String> = arrayOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA //摄像头
        )
        if (!EasyPermissions.hasPermissions(this, *needPermission)) {
            checkPermission()
        } else {
            val items = arrayOf(getString(R.string.str_select_photo_from_galley), getString(R.string.str_select_photo_from_camera))
            val dialog: AlertDialog = AlertDialog.Builder(this)
                    .setItems(items, DialogInterface.OnClickListener { di, i ->
                        when (i) {
                            // Index 0 is the gallery and 1 the camera, matching the order of the
                            // items array.
                            0 -> selectGallery()
                            1 -> selectCamera()
                        }
                    }).create()
            dialog.show()
        }
    }

    /**
     * Must list the same permissions as showSelectPhotoDialog, or the check there could keep
     * failing after this request is granted.
     */
    private fun checkPermission() {
        val needPermission: Array<String> = arrayOf<String>(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA //摄像头
        )
        EasyPermissions.requestPermissions(this, getString(R.string.str_permission_request), 0, *needPermission)
    }

    /**
     * No output URI is passed, so the camera app returns only a small thumbnail in the "data"
     * extra, which onActivityResult reads. If starting the intent throws, the user sees a toast
     * and the permissions are requested again.
     */
    private fun selectCamera() {
        try {
            val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intentCamera, TAKE_PHOTO)
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("请打开摄像头的使用权限！")
            checkPermission()
        }
    }

    /**
     * ACTION_GET_CONTENT with the openable category asks for any image that can be opened as a
     * stream; the result comes back under PICTURE.
     */
    private fun selectGallery() {
        val intentFromGallery = Intent()
        intentFromGallery.action = Intent.ACTION_GET_CONTENT
        intentFromGallery.type = "image/*" // 设置文件类型
        intentFromGallery.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intentFromGallery, PICTURE)
    }

    /**
     * Only RESULT_OK results are handled, so cancelling either picker does nothing. Both branches
     * compress with BitmapUtil.comp, crop with imageCrop and pass the result to setHead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                // A missing "data" extra makes the cast throw, and the catch only logs it.
                try {
                    //压缩并裁剪拍摄的照片后上传
                    val bitmap: Bitmap = data!!.extras?.get("data") as Bitmap
                    val image: Bitmap = BitmapUtil.comp(bitmap)
                    setHead(BitmapUtil.imageCrop(image))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (requestCode == PICTURE) {
                if (resultCode == RESULT_OK) {
                    //获取选择的图片
                    try {
                        val uri = data!!.data
                        // The content URI is turned into a file path so decodeFile can read it; an
                        // empty path or an image that cannot be decoded ends with the same toast
                        // and no upload.
                        val path: String? = BitmapUtil.getUriPath(this, uri)
                        if (TextUtils.isEmpty(path)) {
                            showToast("图片选择失败,请检查图片是否正常！")
                            return
                        }
                        val bt: Bitmap? = BitmapUtil.comp(BitmapFactory.decodeFile(path))
                        if (bt == null) {
                            showToast("图片选择失败,请检查图片是否正常！")
                            return
                        }
                        setHead(BitmapUtil.imageCrop(bt))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    //---------------------------通知广播------------------------------------
    @Subscriber(tag = "user_tag_change")
    fun onUserTagChange(event: EventUserTagChange) {
        // Runs for every user_tag_change event, including those posted by this screen's own saves,
        // and refetches the tags so both study rows show the current choice.
        getUserTags()
    }
}
