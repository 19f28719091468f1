/*
 * Hosts two fragments, free practice and auto paper, in the same container and switches between
 * them by hiding one and showing the other rather than replacing them. initView creates and adds
 * both, wires the two tab labels to selectTab and the history label to RecordActivity, then opens
 * tab 0. selectTab assumes both fragment fields are non-null, so clearing either through its
 * setter breaks tab switching. Every method first records its name through LogSaveManager and
 * starts MonitorTime.
 */
package com.sellatia.cpa.ui.topic.autopaper

import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.ui.record.RecordActivity
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import kotlinx.android.synthetic.main.activity_auto_paper.*

class AutoPaperActivity : BaseActivity(){

    // Created in initView and kept so selectTab can show or hide the same instance; null before
    // then.
    private var mFreedomPracticeFragment : FreedomPracticeFragment? = null
    private var mAutoPaperFragment : AutoPaperFragment? = null

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_auto_paper
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:initView")
        MonitorTime.start()
        mFreedomPracticeFragment = FreedomPracticeFragment()
        mAutoPaperFragment = AutoPaperFragment()
        // Each fragment is added to fl_layout in its own transaction. The fragment manager runs
        // queued transactions in order, so these adds take effect before the hide and show issued
        // by selectTab(0) below.
        supportFragmentManager.beginTransaction().add(R.id.fl_layout, mFreedomPracticeFragment!!, "FreedomPracticeFragment").commit()
        supportFragmentManager.beginTransaction().add(R.id.fl_layout, mAutoPaperFragment!!, "AutoPaperFragment").commit()

        tv_freedom_practice.setOnClickListener {
            selectTab(0)
        }

        tv_auto_paper.setOnClickListener{
            selectTab(1)
        }

        tv_history.setOnClickListener{
            RecordActivity.newIntent(this, 8)
        }

        // Without this call both freshly added fragments would be visible on top of each other.
        selectTab(0)
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperActivity", "method:initView")
    }

    // Hides both fragments and shows only the chosen one in a single transaction, and swaps the _1
    // and _2 backgrounds so the active tab stands out. Index 0 selects free practice and 1 selects
    // auto paper. Any other value leaves both hidden and the backgrounds unchanged.
    private fun selectTab(index: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:selectTab")
        MonitorTime.start()
        val ft = supportFragmentManager.beginTransaction()
        // Throws if either field is null, for example after a setter was passed null.
        ft.hide(mFreedomPracticeFragment!!)
        ft.hide(mAutoPaperFragment!!)
        when (index) {
            0 -> {
                ft.show(mFreedomPracticeFragment!!)
                tv_freedom_practice.setBackgroundResource(R.mipmap.ic_freedom_practice_bg_1)
                tv_auto_paper.setBackgroundResource(R.mipmap.ic_auto_paper_bg_2)

            }
            1 -> {
                ft.show(mAutoPaperFragment!!)
                tv_freedom_practice.setBackgroundResource(R.mipmap.ic_freedom_practice_bg_2)
                tv_auto_paper.setBackgroundResource(R.mipmap.ic_auto_paper_bg_1)

            }
        }
        ft.commit()
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperActivity", "method:selectTab")
    }

    override fun initImmersionBar() {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:initImmersionBar")
        MonitorTime.start()
        // Pads the top view below the status bar, turns the status-bar icons dark and colours the
        // navigation bar white.
        ImmersionBar.with(this).titleBar(cl_top_view as ConstraintLayout).navigationBarColor(
            R.color.white
        ).statusBarDarkFont(true).init()
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperActivity", "method:initImmersionBar")
    }

    // Loads nothing; it only logs and times the call.
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperActivity", "method:loadData")
    }

    fun getMFreedomPracticeFragment(): FreedomPracticeFragment?{
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:getMFreedomPracticeFragment")
        MonitorTime.start()
        return mFreedomPracticeFragment
    }

    // Replaces only the reference. The fragment already added to fl_layout stays there, and from
    // then on selectTab hides and shows the new instance instead.
    fun setMFreedomPracticeFragment(mFreedomPracticeFragment: FreedomPracticeFragment?) {
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:setMFreedomPracticeFragment")
        MonitorTime.start()
        this.mFreedomPracticeFragment = mFreedomPracticeFragment
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperActivity", "method:setMFreedomPracticeFragment")
    }

    fun getMAutoPaperFragment(): AutoPaperFragment?{
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:getMAutoPaperFragment")
        MonitorTime.start()
        return mAutoPaperFragment
    }

    fun setMAutoPaperFragment(mAutoPaperFragment: AutoPaperFragment?){
        LogSaveManager.getInstance().record(Log.INFO, "/AutoPaperActivity", "method:setMAutoPaperFragment")
        MonitorTime.start()
        this.mAutoPaperFragment = mAutoPaperFragment
        MonitorTime.end("com/sellatia/cpa/ui/topic/autopaper/AutoPaperActivity", "method:setMAutoPaperFragment")
    }
}
