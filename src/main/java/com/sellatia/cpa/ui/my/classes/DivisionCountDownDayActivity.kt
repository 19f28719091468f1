/*
 * Shows a day count passed in by newIntent under the "day" extra; the next button calls
 * intentToMain with "type_study".
 */
package com.sellatia.cpa.ui.my.classes

import android.content.Context
import android.content.Intent
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import kotlinx.android.synthetic.main.activity_division_count_down_day.*

class DivisionCountDownDayActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_division_count_down_day
    }

    override fun initView() {
        tv_next.setOnClickListener { intentToMain("type_study") }

        // Falls back to 0 when the activity was started without the "day" extra, for example not
        // through newIntent.
        val day = intent.getIntExtra("day", 0)
        tv_day.text = "" + day

    }

    override fun loadData() {
    }

    companion object {
        fun newIntent(context: Context, day: Int) {
            val intent = Intent(context, DivisionCountDownDayActivity::class.java)
            intent.putExtra("day", day)
            context.startActivity(intent)
        }
    }
}
