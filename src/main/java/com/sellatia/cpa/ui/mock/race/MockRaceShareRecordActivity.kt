/*
 * Builds a share screen for a finished mock race result. newIntent puts a MockResultBean under
 * "data". onViewCreate keeps it in the field and fills the score, the time and a rating band.
 * loadData then fetches the race info by mockId, but only to fill in the race name. The avatar and
 * user name come from appModel.userInfo, not from the result.
 */
package com.sellatia.cpa.ui.mock.race

import android.content.Context
import android.content.Intent
import android.graphics.Typeface

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockRaceInfoBean
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.util.DateUtil
import kotlinx.android.synthetic.main.view_mock_race_share_record.*

class MockRaceShareRecordActivity : BaseShareActivity() {


    companion object {

        fun newIntent(context: Context, data: MockResultBean) {

            val intent = Intent(context, MockRaceShareRecordActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    // This is kept as a field because loadData needs its mockId. If the field is still null,
    // loadData does nothing.
    private var data:MockResultBean? = null

    override fun getLayoutID(): Int {
        return R.layout.view_mock_race_share_record
    }

    override fun onViewCreate() {
        data = intent.getSerializableExtra("data") as MockResultBean?
        if (data != null) {
            setData(data)
        }
    }

    private fun setData(data: MockResultBean?) {
        //create a Typeface from the .ttf file
        val mTypeface = Typeface.createFromAsset(getAssets(), "mytexttype.ttf")

        //set the typeface
        tv_comfort!!.setTypeface(mTypeface)


        // summaryRate picks one of four string and icon pairs: [0, 0.4) gives 40, [0.4, 0.6) gives
        // 60 and [0.6, 0.8) gives 80. Every other value, including negatives and anything from 0.8
        // up, falls to 100. For example, 0.55 shows the 60 pair.
        if(data!!.mockRankInfo.summaryRate>=0&&data.mockRankInfo.summaryRate<0.4){
            tv_comfort!!.text = getString(R.string.str_mock_race_summary_40)
            iv_comfort.setImageResource(R.mipmap.ic_mock_race_summary_40)
        }else if(data.mockRankInfo.summaryRate>=0.4&&data.mockRankInfo.summaryRate<0.6){
            tv_comfort!!.text = getString(R.string.str_mock_race_summary_60)
            iv_comfort.setImageResource(R.mipmap.ic_mock_race_summary_60)
        }else if(data.mockRankInfo.summaryRate>=0.6&&data.mockRankInfo.summaryRate<0.8){
            tv_comfort!!.text = getString(R.string.str_mock_race_summary_80)
            iv_comfort.setImageResource(R.mipmap.ic_mock_race_summary_80)
        }else{
            tv_comfort!!.text = getString(R.string.str_mock_race_summary_100)
            iv_comfort.setImageResource(R.mipmap.ic_mock_race_summary_100)
        }

        // totalScore fills the score view and testScore fills the total view, each with the same
        // suffix appended.
        tv_score!!.text = data.totalScore.toString() +"分"
        tv_total_score!!.text = data.testScore.toString()+"分"
        tv_total_time!!.text = DateUtil.sec2String(data.totalTime)


        iv_user_logo.setUserLogoUrl(appModel.userInfo?.avatar)

        tv_user_name.text = appModel.userInfo?.userName
    }

    override fun loadData() {
        if(data==null)return
        // mockId is narrowed with toInt() before the request. The callback fills the race name
        // once the fetched info arrives.
        DataManager.getInstance().frontMockGameInfo(data!!.mockId.toInt())
            .subscribe(object : DataHelper.OnResultListener<MockRaceInfoBean> {
                override fun onFail(code: Int?, message: String?) {
                    // On failure the server message is toasted and the race name stays at its
                    // layout default.
                    showToast(message)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<MockRaceInfoBean>) {
                    dismissLoadingDialog()
                    // The fetched bean's subject is overwritten with the currently selected
                    // subject before it is handed on.
                    response.data.subject = appModel.selectSubject.dictCodeDescription
                    setMockData(response.data)
                }
            })
    }

    private fun setMockData(data: MockRaceInfoBean) {
        tv_mock_name.text = data.content

    }


}
