/*
 * Confirms a changed exam subject, and both its button and the back key finish it before calling
 * intentToMain with "type_study".
 */
package com.sellatia.cpa.ui.my.classes

import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity

class ChangeSuccessActivity: BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_change_classes_exam_subject_success
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            onBackPressed()
        }
    }

    override fun loadData() {

    }

    /**
     * The next button routes here too, so both exits behave the same.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        intentToMain("type_study")
    }
}
