package com.sellatia.baidunetdisk.widget

import android.view.View
import com.sellatia.baidunetdisk.bean.FileInfo

/**
 * Toggles the selection of one file row (its select icon) in the net disk view.
 */
class SelectClickListener(private val view: BaiduNetDiskView, private val data: FileInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.onSelectClick(data)
    }
}
