/*
 * Shows a bottom alert with a message and an optional title, which are set either directly on the
 * fields or through the secondary constructors and applied to the layout in initView.
 */
package com.sellatia.cpa.util.dialog

import android.view.View
import android.widget.TextView
import com.sellatia.cpa.R

class CommonBottomCancelAlertDialog() : BaseAlertDialog() {

    var info: String? = null
    var title: String? = null

    constructor(info:String): this(){
        this.info = info
    }
    constructor(info:String, title: String): this(){
        this.info = info
        this.title = title
    }

    override fun initView() {
        info?.let {
            requireView().findViewById<TextView>(R.id.tv_info).text = it
        }

        // The title view is made visible only when title is non-null, and otherwise the layout's
        // own visibility stays in place.
        title?.let {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_title).text = it
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_common_bottom_cancel_alert
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
