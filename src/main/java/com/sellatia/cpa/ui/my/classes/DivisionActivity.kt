/*
 * Shows a screen titled with the classes string, whose next button calls intentToMain with
 * "type_study"; loadData does nothing here.
 */
package com.sellatia.cpa.ui.my.classes

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import kotlinx.android.synthetic.main.activity_division.*

class DivisionActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_division
    }

    override fun initView() {
        setTitleText(getString(R.string.str_classes))
        tv_next.setOnClickListener { intentToMain("type_study") }
    }

    override fun loadData() {
    }
}
