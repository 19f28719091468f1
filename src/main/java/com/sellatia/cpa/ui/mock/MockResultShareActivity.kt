package com.sellatia.cpa.ui.mock

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.util.share.ShareBean
import kotlinx.android.synthetic.main.activity_share_pic.*

/**
 * Shares the result card that MockResultActivity has already rendered to an image file.
 */
class MockResultShareActivity : BaseShareActivity() {

    companion object {
        fun newIntent(context: Context, title: String?, path: String?) {
            val intent = Intent(context, MockResultShareActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_share_pic
    }

    override fun onViewCreate() {
        val path = intent.getStringExtra("path") ?: return
        iv_content.setImageBitmap(BitmapFactory.decodeFile(path))
        // Save and "other" share this file as it is; the other targets render the card again.
        shareBean = ShareBean(ShareBean.TYPE_IMG)
        shareBean?.title = intent.getStringExtra("title")
        shareBean?.filePath = path
    }
}
