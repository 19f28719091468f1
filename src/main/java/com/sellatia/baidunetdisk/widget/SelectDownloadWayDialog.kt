/*
 * Offers a bottom-anchored, full-width sheet with two download choices, quick and complete. Each
 * tap is forwarded to the OnDownloadClick callback along with this fragment.
 */
package com.sellatia.baidunetdisk.widget

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import com.sellatia.baidunetdisk.R

open class SelectDownloadWayDialog constructor() : DialogFragment() {
    /**
     * The callback lives only in this field, not in fragment arguments. If the system recreates
     * the fragment through the no-argument constructor, it is null and both taps do nothing.
     */
    var mOnDownloadClick: OnDownloadClick? = null

    constructor(onDownloadClick: OnDownloadClick?) : this() {
        mOnDownloadClick = onDownloadClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog builds the dialog from it.
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val dialogWindow = dialog.window
        // Removing the decor padding lets the MATCH_PARENT width below reach the screen edges.
        dialogWindow?.decorView?.setPadding(0, 0, 0, 0)

        // Full width, anchored to the bottom of the screen
        val lp = dialogWindow?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        dialogWindow?.attributes = lp
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A null parent is passed because DialogFragment attaches the view to the dialog itself.
        return inflater.inflate(
            R.layout.dialog_select_download_way, null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LinearLayout>(R.id.ll_quick_download).setOnClickListener {
            mOnDownloadClick?.onQuickClick(this)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_complete_download).setOnClickListener {
            mOnDownloadClick?.onCompleteClick(this)
        }
    }

    /**
     * Each method receives the dialog so the handler can dismiss it; neither click closes it here.
     */
    interface OnDownloadClick {
        fun onQuickClick(dialog: SelectDownloadWayDialog)
        fun onCompleteClick(dialog: SelectDownloadWayDialog)
    }
}
