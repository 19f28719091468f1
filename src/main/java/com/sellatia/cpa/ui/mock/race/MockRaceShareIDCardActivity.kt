/*
 * Shows an ID-card-style share screen for a mock race. newIntent puts a MockRaceInfoBean under the
 * "data" extra and starts the activity. onViewCreate reads the bean back, and setData fills the
 * views from it. The subject line is the one exception: it comes from appModel's selected subject,
 * not from the bean.
 */
package com.sellatia.cpa.ui.mock.race

import android.content.Context
import android.content.Intent

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.bean.MockRaceInfoBean
import com.sellatia.cpa.util.DateUtil
import kotlinx.android.synthetic.main.view_mock_race_share_id_card.*

class MockRaceShareIDCardActivity : BaseShareActivity() {

    companion object {

        fun newIntent(context: Context, data: MockRaceInfoBean) {

            val intent = Intent(context, MockRaceShareIDCardActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.view_mock_race_share_id_card
    }

    override fun onViewCreate() {
        // When the extra is absent the cast gives null, setData is skipped and every view keeps
        // its layout default.
        val bean = intent.getSerializableExtra("data") as MockRaceInfoBean?
        if (bean != null) {
            setData(bean)
        }
    }

    private fun setData(data: MockRaceInfoBean) {

        tv_mock_name.text = data.content
        uav_my.setUserLogoUrl(data.avatar)


        tv_id.text = "准考证号: " + data.ticketNumber
        tv_name.text = "姓名: " + data.userName
        tv_subject.text ="考试科目: "+ appModel.selectSubject.dictCodeDescription
        // The exam window is two day strings from DateUtil.mill2DateDay, start then end, joined by
        // " - ".
        tv_time.text = "考试时间: " + DateUtil.mill2DateDay(data.examBeginDay) +" - "+ DateUtil.mill2DateDay(data.examEndDay)

    }


}
