package com.sellatia.cpa

import android.widget.Toast
import com.alibaba.sdk.android.oss.OSSClient
import com.sellatia.cpa.base.BaseApplication
import com.sellatia.cpa.util.SPUtils
import com.tencent.mmkv.MMKV

/**
 * The app's Application (handed over to by SophixStubApplication's hotfix entry). It keeps the
 * instance for the whole app, the OSS client built by Initialize, and the picture WebActivity
 * hands to SharePicActivity.
 */
class MyApplication : BaseApplication() {

    var oss: OSSClient? = null

    var shareBase64Pic: String? = null

    override fun onCreate() {
        instance = this
        super.onCreate()
        MMKV.initialize(this)
        // LaunchActivity starts the SDKs only when the privacy terms are accepted; on every later
        // launch they are started here.
        if (SPUtils.getInstance().isGuideShow(SPUtils.GUIDE_MAIN_PRIVACY)) {
            Initialize.start(this)
        }
    }

    fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    companion object {
        private lateinit var instance: MyApplication

        @get:JvmName("context")
        val context: MyApplication
            get() = instance

        @JvmStatic
        fun getContext(): MyApplication = instance
    }
}
