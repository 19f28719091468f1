/*
 * Update prompt built from an UpdateBean that shows the version and description. The update button
 * opens DownLoadAPKDialog. data is read both in onCreateDialog and in initView, so it must be set
 * through the two-argument constructor before the dialog is shown. The no-argument constructor
 * leaves data null: the texts are set to null, the dialog stays cancelable, and the update button
 * does nothing. The listener passed in is notified after the base class handles dismissal.
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.UpdateBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.MyActivityManager
import com.sellatia.cpa.widget.CornersFrameLayout

/**
 * Update prompt built from an UpdateBean. When isForceUpgrade == 1, the dialog cannot be closed
 * and the close icon exits the app; otherwise the close icon closes it.
 */
class UpdateDialog : BaseAlertDialog {
    var data: UpdateBean? = null
    var mlistener: DialogInterface.OnDismissListener? = null

    constructor()

    constructor(data: UpdateBean, listener: DialogInterface.OnDismissListener){
        this.data = data
        this.mlistener = listener
    }

    override fun initView() {
        requireView().findViewById<CornersFrameLayout>(R.id.fl_content).setBackgroundResource(R.color.transparent)

        requireView().findViewById<TextView>(R.id.tv_version_code).text = data?.versionCode
        requireView().findViewById<TextView>(R.id.tv_version_des).text = data?.description

        requireView().findViewById<TextView>(R.id.tv_update).setOnClickListener {
            onUpdateClick()
        }
        //如果是升级类型，直接点×就是退出
        if (data?.isForceUpgrade == 1) {
            // This is set up during initView, so it needs data to be non-null at that point; a
            // null data falls through to the plain dismiss branch.
            requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener(View.OnClickListener { MyActivityManager.getInstance().exitApp() })
        } else {
            requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { dismiss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The base dismissal runs first, then the caller's listener is called with the same
        // DialogInterface.
        mlistener?.onDismiss(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both the fragment's isCancelable and the Dialog's own flags are turned off, which blocks
        // the back key and taps outside the dialog.
        if (data?.isForceUpgrade == 1) {
            //如果是强制升级 不可点击区域外或者返回键消失
            this.isCancelable = false
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
        return dialog
    }

    override fun layoutId(): Int {
        return R.layout.dialog_update
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    private fun onUpdateClick() {
        // A null data exits early, so the !! on the next line cannot throw.
        if (data == null){
            return
        }
        DownLoadAPKDialog(requireContext(),data!!).show()
    }


    /**
     * Opens the store page for packageName through a market URI. If no activity can handle that
     * intent, the caught ActivityNotFoundException falls back to opening upgradeUrl.
     */
    private fun goToMarket(context: Context, packageName: String) {
        val uri: Uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            //浏览器下载app
            goDownLoadApk()
        }
    }

    private fun goDownLoadApk() {
        // data?.upgradeUrl gives null when data is null, and AppUtils.viewUrl receives that value
        // unchanged.
        AppUtils.viewUrl(requireContext(),data?.upgradeUrl)
    }
}
