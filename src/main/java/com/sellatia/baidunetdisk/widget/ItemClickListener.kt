package com.sellatia.baidunetdisk.widget

import android.view.View
import com.sellatia.baidunetdisk.bean.FileInfo

/**
 * Passes a tap on a whole file row to the net disk view (open, play or select).
 */
class ItemClickListener(private val view: BaiduNetDiskView, private val data: FileInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.onFileItemClick(data)
    }
}
