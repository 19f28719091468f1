/*
 * Shows dialog_pray_for on a transparent backdrop. Tapping the image hands this dialog to
 * listener, which decides what happens next, because the dialog does not dismiss itself.
 */
package com.sellatia.cpa.util.dialog

import com.sellatia.cpa.R

import kotlin.Unit

import kotlinx.android.synthetic.main.dialog_pray_for.*

class PrayForDialog() : BaseAlertDialog() {
    var listener: ((PrayForDialog?) -> Unit)? = null

    constructor(listener: ((PrayForDialog?) -> Unit)?) : this() {
        this.listener = listener
    }

    override fun layoutId(): Int {
        return R.layout.dialog_pray_for
    }


    override fun initView() {
        fl_content.setBackgroundResource(R.color.transparent)
        iv_content.setOnClickListener {
            listener?.invoke(this)
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
