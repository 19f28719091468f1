/*
 * Shows the about-us screen, where tapping either of two images opens a ShowPicDialog with the
 * matching mipmap picture; loadData does nothing.
 */
package com.sellatia.cpa.ui.my

import android.widget.ImageView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.dialog.ShowPicDialog

class AboutUsActivity : BaseActivity() {
    override fun initView() {
        setTitleText(R.string.str_about_us)

        findViewById<ImageView>(R.id.iv_wx_cpa).setOnClickListener {
            val dialog = ShowPicDialog(R.mipmap.ic_about_us_wx_cpa)
            // Each dialog gets its own fragment tag, so the two pictures are tracked as separate
            // fragments in supportFragmentManager.
            dialog.show(supportFragmentManager, "ShowPicDialogCpa")
        }

        findViewById<ImageView>(R.id.iv_wx_teacher).setOnClickListener {
            val dialog = ShowPicDialog(R.mipmap.ic_about_us_wx_teacher)
            dialog.show(supportFragmentManager, "ShowPicDialogTeacher")
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun loadData() {

    }
}
