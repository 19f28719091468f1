/*
 * Sets up the app's third-party services at startup in a fixed order: Baidu statistics, the
 * Alibaba OSS client, Bugly crash reporting, Alibaba cloud push with its vendor channels and
 * notification channel, the collect reporter, and the Baidu net disk manager. start is the only
 * public entry point, and each private step receives the application object. The push, collect and
 * net disk steps catch their own exceptions, so a failure there does not stop the later steps. Net
 * disk callbacks send an opened file either to an external opener or to the full-screen video
 * activity.
 */
package com.sellatia.cpa

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.baidu.mobstat.StatService
import com.blankj.utilcode.util.LogUtils
import com.sellatia.baidunetdisk.BaiduNetDiskManager
import com.sellatia.baidunetdisk.model.EventListener
import com.sellatia.baidunetdisk.model.FileModel
import com.sellatia.baidunetdisk.model.OpenFileListener
import com.sellatia.cpa.base.BaseApplication
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.ui.course.download.MyDownloadActivity
import com.sellatia.cpa.util.Configs
import com.sellatia.cpa.util.FileUtils
import com.sellatia.cpa.video.BaiduFullScreenVideoActivity
import com.sellatia.video.VideoManager
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport
import java.io.File

/**
 * 统一数据的初始化
 */
object Initialize {

    /**
     * The statistics, OSS and Bugly steps are not wrapped here, so an exception thrown directly by
     * one of them leaves start before push, collect and net disk are set up.
     */
    fun start(app: MyApplication) {
        initBaidu(app)
        initOSS(app)
        initBugly(app)
        //推送
        try {
            // initCloudChannel has no try of its own, so this catch keeps a push or vendor-channel
            // error from skipping the collect and net disk steps.
            initCloudChannel(app)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //appinfo 数据上报
        initSellaTiaCollect(app)

        //网盘初始化
        initBaiduNetDisk(app)
    }

    private fun initBaidu(app: Application) {
        // Statistics only run on Lollipop (API 21) and above; older devices skip every call in
        // this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatService.setAuthorizedState(app, true)
            //设置密钥
            StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY")

            StatService.autoTrace(app) // 自动统计页面
            StatService.setAppChannel(app, "meizu", true)
            //开启统计
            StatService.start(app)
        }
    }

    private fun initOSS(app: MyApplication) {
        // The client is built inside app.execute and assigned to app.oss only as the last step, so
        // if any earlier line throws, app.oss is never set.
        app.execute {
            try {
                val credentialProvider = OSSPlainTextAKSKCredentialProvider("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET")
                val configuration = ClientConfiguration()
                // Timeouts are in milliseconds: 15 * 1000 = 15000 ms, which is 15 seconds for
                // connecting and for socket reads; requests run one at a time with up to 2
                // retries.
                configuration.connectionTimeout = 15 * 1000
                configuration.socketTimeout = 15 * 1000
                configuration.maxConcurrentRequest = 1
                configuration.maxErrorRetry = 2
                OSSLog.enableLog()
                // the endpoint is a setting (cpa.oss.url) so that a test run stores on this machine
                val oss = OSSClient(app, System.getProperty("cpa.oss.url", "oss-cn-shanghai.aliyuncs.com"), credentialProvider, configuration)
                app.oss = oss
            } catch (e: Exception) {
            }
        }
    }

    private fun initBugly(app: BaseApplication) {
        // Crash reporting, like statistics, is set up only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val strategy = CrashReport.UserStrategy(app)
            strategy.setUploadProcess(true)
            Bugly.init(app, "YOUR_BUGLY_APP_ID", false, strategy)
            // The user id is tagged only when logged in; if userInfo is null despite isLogin, the
            // let yields null and that is what gets passed.
            if (app.isLogin) {
                CrashReport.setUserId(app, app.userInfo?.let { it.userId.toString() })
            }
        }
    }

    private fun initSellaTiaCollect(app: BaseApplication) {
        try {
            // init runs before startApp, which reports with app.userID; any exception from either
            // call is printed and startup continues.
            val projectId = Configs.getCollectProjectId()
            SellaTiaCollect.init(app, projectId)
            SellaTiaCollect.startApp(app, app.userID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun initCloudChannel(app: BaseApplication) {
        // 通用初始化。
        PushServiceFactory.init(app)
        val pushService = PushServiceFactory.getCloudPushService()
        // The registration callbacks only log the outcome; no other code here waits on them.
        pushService.register(app, object : CommonCallback {
            override fun onSuccess(response: String) {
                LogUtils.dTag("push", "init cloudchannel success")
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                LogUtils.dTag("push", "init cloudchannel failed -- errorcode:$errorCode -- errorMessage:$errorMessage")
            }
        })

        //创建通知渠道
        createNotificationChannel(app)
        initAliThreaderPush(app)

        // Binding needs both a logged-in state and a non-null userInfo; otherwise the push service
        // stays registered but unbound.
        if (app.isLogin) {
            val userInfo = app.userInfo
            if (userInfo != null) {
                app.bindPushService(userInfo)
            }
        }

    }

    private fun initBaiduNetDisk(app: Application) {
        try {
            // Downloads go to a BaiduNetDisk folder under the app's external files directory.
            val path = File(app.getExternalFilesDir(null)?.absolutePath + "/BaiduNetDisk")

            // init is called last in the chain, after the context, download path and app key have
            // been set.
            BaiduNetDiskManager.getInstance()
                    .setApplicationContext(app)
                    .setDownloadPath(path.absolutePath)
                    .appKey("YOUR_BAIDU_NETDISK_APP_KEY")
                    .init()
            BaiduNetDiskManager.getInstance()
                    .registerEventListener(object : EventListener {
                        override fun onBaiduEvent(action: String?, data: Any?) {
                            // Only the "go_download_page" action is handled, opening the download
                            // page in its net tab; other actions are ignored.
                            when (action) {
                                "go_download_page" -> {
                                    MyDownloadActivity.newIntent(app, MyDownloadActivity.TYPE_NET)
                                }
                            }
                        }
                    })

            BaiduNetDiskManager.getInstance().setOpenFileListener(object : OpenFileListener {
                override fun onOpenFile(file: FileModel) {
                    // Decision trace: when quickDownload is false and VideoManager rejects the
                    // extension, the file goes to the external opener and the method returns. In
                    // every other case, a quick download or a playable extension, it plays in the
                    // video activity.
                    if (!file.quickDownload) {
                        val exten = FileUtils.getFileExtensionFromUrl(file.path)
                        if (!VideoManager.isCanPlay(exten)) {
                            FileUtils.openFile(app, file.path, FileUtils.getFileNameByUrl(file.path))
                            return
                        }
                    }
                    // A one-item playlist means index 0 always points at this file.
                    val playListDatas = ArrayList<FileModel>()
                    playListDatas.add(file)
                    BaiduFullScreenVideoActivity.newIntent(app, playListDatas, 0)
                }

                override fun onOpenVideoList(fileList: List<FileModel>, index: Int) {
                    BaiduFullScreenVideoActivity.newIntent(app, fileList, index)
                }

                // Uses the same extension check as onOpenFile, so both paths agree on what counts
                // as playable.
                override fun isCanPlayVideo(path: String): Boolean {
                    val exten = FileUtils.getFileExtensionFromUrl(path)
                    return VideoManager.isCanPlay(exten)
                }

            })

        } catch (e: Exception) {

        }
    }

    /**
     * The five vendor channels register in sequence with no catch of their own; an exception stops
     * the rest and lands in start's catch.
     */
    private fun initAliThreaderPush(app: Application) {
        // 小米推送注册
        MiPushRegister.register(app, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
        // 华为推送注册
        HuaWeiRegister.register(app)
        //OPPO通道注册
        OppoRegister.register(app, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
        //flyme通道注册
        MeizuRegister.register(app, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY")
        //VIVO通道注册
        VivoRegister.register(app)
    }

    /**
     * The channel id is the package name plus ".alipush", so for a package named com.example it
     * becomes com.example.alipush.
     */
    private fun createNotificationChannel(app: Application) {
        // 通知渠道的id
        val id = app.packageName + ".alipush"
        // 用户可以看到的通知渠道的名字.
        val name: CharSequence = "PushMessage"
        // 重要性
        val importance = NotificationManager.IMPORTANCE_HIGH
        // Notification channels exist only on Android O (API 26) and later, so earlier versions
        // skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling createNotificationChannel on every launch is allowed; for an id that already
            // exists, Android keeps the existing channel rather than creating a second one.
            val mNotificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val mChannel = NotificationChannel(id, name, importance)
            LogUtils.dTag("push", "channel id=$id")
            // 配置通知渠道的属性
            mChannel.description = "站内信通知"
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true)
            //设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true)
            //最后在notificationmanager中创建该通知渠道
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }


}
