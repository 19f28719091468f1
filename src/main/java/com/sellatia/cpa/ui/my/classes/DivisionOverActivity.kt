/*
 * Shows the class QR image whose URL newIntent passes as the "classQr" extra, greets the user by
 * name, and lets the user save the QR to the gallery. The download tap first goes through
 * checkPermission, and only then does saveQr load the bitmap with Glide inside execute, write it
 * to a file and register that file with the media store, behind a loading dialog.
 */
package com.sellatia.cpa.ui.my.classes

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.FileUtils
import kotlinx.android.synthetic.main.activity_division_over.*
import pub.devrel.easypermissions.EasyPermissions
import java.io.File

class DivisionOverActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_division_over
    }

    override fun initView() {
        setTitleText("进入班级")
        val classQr = intent.getStringExtra("classQr")
        tv_download.setOnClickListener {
            // When permissions are missing, checkPermission requests them and returns false, so
            // this tap saves nothing and the user has to tap again after granting.
            if (checkPermission()) {
                saveQr(classQr)
            }
        }
        // If userInfo or userName is null, the string template inserts the text "null".
        tv_notice.text =
            "亲爱的${appModel.userInfo?.userName}同学，你终于来了，分班已完成，快进入班级吧。"
        Glide.with(this).load(classQr).into(iv_qr)
        showLog("classQr = $classQr")
    }

    override fun loadData() {
    }


    companion object {
        fun newIntent(context: Context, classQr: String) {
            val intent = Intent(context, DivisionOverActivity::class.java)
            intent.putExtra("classQr", classQr)
            context.startActivity(intent)
        }
    }

    // Downloads the QR image as a bitmap and stores it in the gallery
    private fun saveQr(url: String) {
        execute {
            // The dialog is shown before the request starts, and each listener callback dismisses
            // it, whether the load fails or succeeds.
            showLoadingDialog()
            // submit() starts the load with no view target, so the bitmap only reaches this
            // listener.
            Glide.with(this@DivisionOverActivity)
                .asBitmap()
                .load(url)
                .addListener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        dismissLoadingDialog()
                        // Returning false lets Glide carry on with its usual failure handling, and
                        // no toast is shown.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The path returned for the saved file is wrapped in a File so the media
                        // store entry points at that same file.
                        val path = FileUtils.saveBitmapToSDCard(this@DivisionOverActivity, resource)
                        FileUtils.saveToMediaStore(this@DivisionOverActivity, File(path))
                        dismissLoadingDialog()
                        showToast("保存成功，请前往相册查看")
                        // Returning true tells Glide the bitmap has been handled here.
                        return true
                    }
                }).submit()
        }
    }

    fun checkPermission(): Boolean {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Both storage permissions must already be granted. Otherwise a request is made with
        // request code 0 and the rationale string.
        if (!EasyPermissions.hasPermissions(this, *perms)) {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.str_permission_request),
                0,
                *perms
            )
            return false
        }
        return true
    }
}
