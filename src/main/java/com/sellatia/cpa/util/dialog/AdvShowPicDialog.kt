/*
 * Loads the image at picUrl into iv_content with Glide. When the image is tapped, it calls the
 * listener's onAdvClick and then dismisses the dialog.
 */
package com.sellatia.cpa.util.dialog

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import kotlinx.android.synthetic.main.dialog_mock_analysis.*

class AdvShowPicDialog : BaseAlertDialog {
    var listener: OnClickListener? = null
    var picUrl: String? = null

    interface OnClickListener{
        fun onAdvClick()
    }

    // This constructor leaves picUrl and listener null, so a tap only dismisses the dialog.
    constructor(){}
    constructor(picUrl:String,listener: OnClickListener){
        this.listener = listener
        this.picUrl = picUrl
    }

    override fun layoutId(): Int {
        return R.layout.dialog_mock_analysis
    }

    override fun initView() {
        Glide.with(requireContext()).load(picUrl).into(iv_content)
        iv_content.setOnClickListener {
            listener?.onAdvClick()
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
