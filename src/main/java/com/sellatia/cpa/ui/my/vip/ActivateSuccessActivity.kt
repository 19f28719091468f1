/*
 * Confirms a successful code activation; the next button and the back key both close this screen
 * and then open the main screen with "type_study".
 */
package com.sellatia.cpa.ui.my.vip

import android.view.View
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity

/**
 * 邀请码激活成功
 */
class ActivateSuccessActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_activate_success
    }

    override fun loadData() {

    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This runs after super, so the activity is already finishing when the main screen is
        // requested.
        intentToMain("type_study")
    }

}
