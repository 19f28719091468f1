/*
 * Shows a QR image whose URL arrives in the "teacherQr" extra, greets the user by name, and lets
 * them save that image to the device. The URL flows from newIntent into initView, which shows it
 * with Glide. Tapping the download view first passes through checkPermission and only then calls
 * saveQr. saveQr reloads the same URL as a Bitmap, writes it to a file and registers that file
 * with the media store.
 */
package com.sellatia.cpa.ui.my.classes

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.FileUtils

import java.io.File

import pub.devrel.easypermissions.EasyPermissions

class AddTeacherActivity: BaseActivity() {

    companion object{
        /**
         * Starts the activity itself instead of returning the Intent; the "teacherQr" key must
         * match the one read in initView.
         */
        fun newIntent(context: Context, teacherQr: String) {
            val intent = Intent(context, AddTeacherActivity::class.java)
            intent.putExtra("teacherQr", teacherQr)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_add_teacher
    }

    override fun initView() {
        setTitleText("添加班主任")
        val classQr = intent.getStringExtra("teacherQr")
         findViewById<TextView>(R.id.tv_download).setOnClickListener {
             // When permissions are missing, checkPermission only requests them and returns false,
             // so the user must tap again after granting; nothing here resumes the save.
             if (checkPermission()) {
                 saveQr(classQr)
             }
         }
        // If userInfo is null, Kotlin string concatenation inserts the literal text "null" in
        // place of the name.
        findViewById<TextView>(R.id.tv_notice).text = "亲爱的" + appModel.userInfo?.userName + "同学，你终于来了，分班已完成，添加班主任微信，快进入班级吧。"
        Glide.with(this).load(classQr).into(findViewById<ImageView>(R.id.iv_qr))
    }

    override fun loadData() {

    }

    private fun saveQr(url: String?) {
        execute {
            showLoadingDialog()
            // No view target is given; the listener does all the work and submit() just starts the
            // request.
            Glide.with(this).asBitmap().load(url).addListener(object :
                RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves failure handling to Glide; the dialog is dismissed so
                    // the screen is not left blocked, and no message is shown.
                    dismissLoadingDialog()
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The bitmap must be written to a file first, because the media store step
                    // takes that file's path.
                    val path = FileUtils.saveBitmapToSDCard(this@AddTeacherActivity, resource)
                    FileUtils.saveToMediaStore(this@AddTeacherActivity, File(path))
                    dismissLoadingDialog()
                    showToast("保存成功，请前往相册查看")
                    return true
                }
            }).submit()
        }
    }

    /**
     * Both storage permissions are checked together, and they are requested with code 0 only when
     * at least one is missing.
     */
    fun checkPermission(): Boolean {
        val perms = listOf<String>(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        return if (EasyPermissions.hasPermissions(this, *perms.toTypedArray())) {
            true

        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.str_permission_request),
                0,
                *perms.toTypedArray()
            )
            false
        }
    }
}
