/*
 * Shows a mock-race leaderboard: the first three entries fill fixed podium views, the rest go into
 * a RecyclerView list, and a footer shows the current user's rank, score, prize and avatar. The
 * screen is opened through the companion's newIntent, which fetches the rank data first and passes
 * it as the "data" extra with mockId and paperId set on it. initView reads that bean, builds the
 * list and renders it. Pull-to-refresh requests the list again with the stored bean's ids and
 * re-renders through setData. A one-time guide overlay highlights the deadline text and records in
 * SPUtils that it has been seen.
 */
package com.sellatia.cpa.ui.mock.race

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockRankBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.qw.curtain.lib.Curtain
import com.qw.curtain.lib.IGuide
import com.qw.curtain.lib.shape.RoundShape
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_mock_race_rank.*
import kotlin.properties.Delegates

class MockRaceRankActivity : BaseActivity() {
    /**
     * Assigned only in initView; the notNull delegate throws if it is read before then. refresh
     * depends on the mockId and paperId that newIntent put on it.
     */
    var mMockRankBean: MockRankBean by Delegates.notNull()

    /**
     * Holds only entries from the fourth place on. The same instance is handed to the adapter, so
     * setData changes it in place and then notifies.
     */
    var listData: MutableList<MockRankBean.RankList>? = null
    var adapter: EmptyAdapter<MockRankBean.RankList>? = null

    private fun initGuide() {
        // The key matches the one written in onDismiss, so the overlay stops appearing once it has
        // been dismissed.
        val guide = SPUtils.getInstance().isGuideShow("guide_mock_race_rank")
        showLog("guide = $guide")
        if (!guide) {
            Curtain(this)
                    .withShape(tv_time, RoundShape(AppUtils.dp2px(this, 12f)))
                    .setTopView(R.layout.view_guide_mock_race_rank)
                    .setCallBack(object : Curtain.CallBack {
                        override fun onShow(curtainView: IGuide) {
                            // Tapping the guide image dismisses the overlay, which leads to
                            // onDismiss.
                            curtainView.findViewByIdInTopView(R.id.iv_guide_rank)!!.setOnClickListener {
                                curtainView.dismissGuide()
                            }
                        }

                        override fun onDismiss(curtainView: IGuide) {
                            // Written on dismiss rather than on show, so the guide counts as seen
                            // only after it has been closed.
                            SPUtils.getInstance().setGuideShow("guide_mock_race_rank", true)
                        }


                    }).show()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_mock_race_rank
    }

    override fun loadData() {

    }

    override fun initView() {
        setTitleText(getString(R.string.str_rank))

        // This is null when the extra is missing, and the activity then finishes without rendering
        // anything.
        val data = intent.getSerializableExtra("data") as MockRankBean?
        if (data == null)
            finish()
        else {
            mMockRankBean = data
            initRvView()

            iv_share.setOnClickListener {
                MockRaceShareRewardActivity.newIntent(this@MockRaceRankActivity, mMockRankBean)
            }

            setData(mMockRankBean)

            initGuide()
        }
    }

    private fun initRvView() {
        listData = ArrayList()
        mRefreshLayout.setEnableRefresh(true)
                .setEnableLoadmore(false)
                .setRefreshHeader(MyRefreshHeader(this@MockRaceRankActivity))
                .setPrimaryColorsId(R.color.bg_white, R.color.colorPrimary)
                .setOnRefreshListener { refresh() }

        // The adapter binds only the list part, which holds places four onward.
        adapter = object : EmptyAdapter<MockRankBean.RankList>(this@MockRaceRankActivity, R.layout.item_mock_rank, listData) {
            override fun convert(holder: ViewHolder, data: MockRankBean.RankList, position: Int) {
                val rankNum = holder.getView<TextView>(R.id.tv_rank_num)
                val avatar = holder.getView<UserAvatarView>(R.id.iv_avatar)
                val name = holder.getView<TextView>(R.id.tv_name)
                val score = holder.getView<TextView>(R.id.tv_score)
                val tvReward = holder.getView<TextView>(R.id.tv_reward)

                // Positions are offset by the three podium places, so position 0 shows "4",
                // position 1 shows "5", and so on.
                rankNum.text = "${position + 4}"
                avatar.setUserLogoUrl(data.avatar)
                name.text = data.userName
                score.text = "${data.totalScore}"
                tvReward.text = data.prizeContent
            }
        }

        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(this@MockRaceRankActivity, RecyclerView.VERTICAL, false)
    }

    private fun refresh() {
        // Uses the selected exam type's dictCode and the ids of the bean this screen received, so
        // a refresh reloads the same race and paper.
        DataManager.getInstance().getMockRankList(MyApplication.context.selectExamType.dictCode, mMockRankBean.mockId, mMockRankBean.paperId)
                .subscribe(object : DataHelper.OnResultListener<MockRankBean> {

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        overLoad()
                    }

                    override fun onSuccess(response: BaseResponse<MockRankBean>) {
                        overLoad()
                        setData(response.data)
                    }
                })
    }

    private fun setData(data: MockRankBean) {
        // The list is cleared first so that a refresh replaces the earlier entries instead of
        // appending to them.
        listData?.clear()
        // Indices 0 to 2 go to the podium and the rest to the list. For example, 5 entries fill
        // all three podium slots and add 2 list rows, shown as places 4 and 5. With fewer than
        // three entries, the unused podium views are not touched.
        for(i in 0 until data.rankLists.size){
            if(i==0){
                setRankFirst(data.rankLists[0])
            }else if(i==1){
                setRankSecond(data.rankLists[1])
            }else if(i==2){
                setRankThird(data.rankLists[2])
            }else{
                listData?.add(data.rankLists[i])
            }
        }
        adapter?.notifyDataSetChanged()

        tv_user_name.text = data.userName
        tv_rank.text = "${data.myRank}"
        tv_score.text = "${data.myScore}"

        // The user's reward view is made visible only when a prize text is present.
        if (!StringUtils.isEmpty(data.myPrizeContent)) {
            tv_reward.visibility = View.VISIBLE
            tv_reward.text = data.myPrizeContent
        }

        // The deadline text is set first and is replaced by the closed message when the current
        // time in milliseconds is past deadLineTime.
        tv_time.text = "排行榜截止时间: ${DateUtil.mill2DateMin(data.deadLineTime)}"
        if (System.currentTimeMillis() > data.deadLineTime)
            tv_time.text = getString(R.string.str_the_leaderboard_is_closed)
        uav_my.setUserLogoUrl(data.avatar)
    }

    // 第一名
    private fun setRankFirst(data: MockRankBean.RankList) {
        tv_user1.text = data.userName
        tv_score1.text = "${data.totalScore}"
        uav_1.setUserLogoUrl(data.avatar)
        tv_reward_1.text = data.prizeContent
    }

    // 第二名
    private fun setRankSecond(data: MockRankBean.RankList) {
        tv_user2.text = data.userName
        tv_score2.text = "${data.totalScore}"
        uav_2.setUserLogoUrl(data.avatar)
        tv_reward_2.text = data.prizeContent
    }

    // 第三名
    private fun setRankThird(data: MockRankBean.RankList) {
        tv_user3.text = data.userName
        tv_score3.text = "${data.totalScore}"
        uav_3.setUserLogoUrl(data.avatar)
        tv_reward_3.text = data.prizeContent
    }

    /**
     * 初始化沉浸式
     * Init immersion bar.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_yellow)     //状态栏颜色
                .statusBarDarkFont(true)   //状态栏暗色字体
                .fitsSystemWindows(true)
                .fullScreen(false)
                .autoDarkModeEnable(true)
                .init()
    }

    /**
     * Called from the network callbacks, so the UI work is posted to the main thread. It stops
     * both the refresh and the load-more indicators.
     */
    fun overLoad() {
        this@MockRaceRankActivity.runOnUiThread {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadmore()
            adapter?.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Returns nothing and launches the activity itself once the fetch succeeds. The loading
         * dialog and the toast are used only when the context is a BaseActivity.
         */
        fun newIntent(context: Context, mockId: Long, paperId: Long) {
            if (context is BaseActivity)
                context.showLoadingDialog()

            DataManager.getInstance().getMockRankList(MyApplication.context.selectExamType.dictCode, mockId, paperId)
                    .subscribe(object : DataHelper.OnResultListener<MockRankBean> {

                        override fun onFail(code: Int?, message: String?) {
                            if (context is BaseActivity) {
                                context.dismissLoadingDialog()
                                context.showToast(message)
                            }
                        }

                        override fun onSuccess(response: BaseResponse<MockRankBean>) {
                            if (context is BaseActivity)
                                context.dismissLoadingDialog()

                            val intent = Intent(context, MockRaceRankActivity::class.java)
                            // The requested ids are written onto the response so that the opened
                            // screen's refresh queries the same mock and paper.
                            response.data.mockId = mockId
                            response.data.paperId = paperId
                            // Passed as a Serializable extra, which initView reads back under the
                            // same "data" key.
                            intent.putExtra("data", response.data)
                            context.startActivity(intent)
                        }
                    })
        }
    }

}
