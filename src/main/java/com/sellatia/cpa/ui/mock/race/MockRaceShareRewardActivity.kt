/*
 * Shows a reward share screen for a mock race ranking. newIntent puts a MockRankBean under "data".
 * onViewCreate reads it back and, when present, setData fills the race name, avatar, user name,
 * score and rank. The reward line is touched only when there is prize text.
 */
package com.sellatia.cpa.ui.mock.race

import android.content.Context
import android.content.Intent
import android.view.View

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.bean.MockRankBean
import com.sellatia.cpa.util.StringUtils
import kotlinx.android.synthetic.main.view_mock_race_share_reward.*

class MockRaceShareRewardActivity : BaseShareActivity() {

    companion object {

        fun newIntent(context: Context, data: MockRankBean) {

            val intent = Intent(context, MockRaceShareRewardActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }


    override fun getLayoutID(): Int {
        return R.layout.view_mock_race_share_reward
    }

    override fun onViewCreate() {
        val bean = intent.getSerializableExtra("data") as MockRankBean?
        if (bean != null) {
            setData(bean)
        }
    }

    private fun setData(data: MockRankBean) {

        tv_mock_name.text = data.content
        uav_my.setUserLogoUrl(data.avatar)

        tv_name.text = "姓名: " + data.userName
        // When myPrizeContent is empty the reward view is left alone, so it keeps whatever
        // visibility the layout gives it.
        if(!StringUtils.isEmpty(data.myPrizeContent)){
            tv_reward.visibility = View.VISIBLE
            tv_reward.text = "奖励: "+ data.myPrizeContent
        }
        tv_score.text = data.myScore.toString()
        // The rank number is placed inside a fixed template; for example, myRank 3 gives "第3名".
        tv_rank.text = "第${data.myRank}名"

    }


}
