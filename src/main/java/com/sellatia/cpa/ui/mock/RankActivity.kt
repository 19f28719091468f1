/*
 * Shows a mock-exam leaderboard. The companion's newIntent fetches the ranking for a mock and
 * paper, stamps both ids onto the result and starts the activity with it as the "data" extra.
 * initView reads that extra back, then sets up pull-to-refresh and the list before setData fills
 * three podium slots, the list from fourth place on, and the viewer's own rank. Pulling down calls
 * refresh, which asks for the same ranking again with the stored ids, and overLoad then ends the
 * refresh on the UI thread.
 */
package com.sellatia.cpa.ui.mock

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.MockRankBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_rank.*
import kotlin.properties.Delegates

/**
 * 模考 排名 的排行榜界面
 */
class RankActivity : BaseActivity() {

    /**
     * Holds the ranking received at start; refresh reads its mockId and paperId from here.
     * initView assigns it before initRvView enables refresh, and Delegates.notNull throws if it is
     * read while unset.
     */
    var mMockRankBean: MockRankBean by Delegates.notNull()

    /**
     * Backing list shared with the adapter; setData puts only entries from the fourth on here,
     * since the first three go to the header views.
     */
    var listData: MutableList<MockRankBean.RankList>? = null
    var adapter: EmptyAdapter<MockRankBean.RankList>? = null

    override fun layoutId(): Int = R.layout.activity_rank

    override fun initView() {
        val titleName = getString(R.string.str_rank)
        setTitleText(titleName)
        //从 intent 取出排名数据，没有则直接关闭
        val mockRankBean = intent.getSerializableExtra("data") as MockRankBean?
        if (mockRankBean == null) {
            // Closing here leaves mMockRankBean unset, so no other method may read it on this
            // path.
            finish()
        } else {
            mMockRankBean = mockRankBean
            //初始化RV
            initRvView()
            //填充 自己 用户信息和 前三名 用户信息
            setData(mMockRankBean)
        }
    }


    private fun initRvView() {
        listData = ArrayList()
        val context = this
        mRefreshLayout.setEnableRefresh(true)
            .setEnableLoadmore(false)
            .setRefreshHeader(MyRefreshHeader(context))
            .setPrimaryColorsId(R.color.bg_white, R.color.colorPrimary)
            .setOnRefreshListener({
                refresh()
            })

        adapter =
            object : EmptyAdapter<MockRankBean.RankList>(context, R.layout.item_mock_rank, listData) {
                override fun convert(holder: ViewHolder, data: MockRankBean.RankList, position: Int) {
                    val tvRank = holder.getView<TextView>(R.id.tv_rank)
                    val uavAvatar = holder.getView<UserAvatarView>(R.id.uav_avatar)
                    val tvUserName = holder.getView<TextView>(R.id.tv_user_name)
                    val tvScore = holder.getView<TextView>(R.id.tv_score)

                    // The list starts at the fourth ranked entry, so adapter position 0 shows rank
                    // 4 and position 5 shows rank 9.
                    tvRank.text = "" + (position + 4)
                    uavAvatar.setUserLogoUrl(data.avatar)
                    tvUserName.text = data.userName
                    tvScore.text = "" + data.totalScore
                }
            }
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * ####### 刷新界面数据
     */
    private fun refresh() {
        DataManager.getInstance().getMockRankList(
            MyApplication.context.selectExamType.dictCode,
            mMockRankBean.mockId,
            mMockRankBean.paperId
        ).subscribe(object : DataHelper.OnResultListener<MockRankBean> {
            override fun onSuccess(response: BaseResponse<MockRankBean>) {
                // The refresh indicator is stopped before setData replaces the list contents with
                // the new response.
                overLoad()
                setData(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                overLoad()
            }
        })
    }

    /**
     * ########### 设置数据
     */
    private fun setData(rankBean: MockRankBean) {
        // The list is cleared before the empty check. A null or empty rankLists therefore leaves
        // the list empty and returns before notifyDataSetChanged and the own-rank fields. The
        // podium views keep whatever they showed before.
        listData?.clear()
        val rankLists = rankBean.rankLists
        if (rankLists == null || rankLists.isEmpty()) {
            return
        }

        // Index picks the slot. With five entries, indices 0 to 2 fill the podium and indices 3
        // and 4 go to listData, where they show as ranks 4 and 5. With two entries, the third
        // podium slot is not touched.
        for (i in 0 until rankBean.rankLists.size) {
            when (i) {
                0 -> {
                    setRankFirst(rankBean.rankLists[0])
                }
                1 -> {
                    setRankSecond(rankBean.rankLists[1])
                }
                2 -> {
                    setRankThird(rankBean.rankLists[2])
                }
                else -> {
                    listData?.add(rankBean.rankLists[i])
                }
            }
        }
        adapter?.notifyDataSetChanged()
        //自己
        tv_user_name.text = rankBean.userName
        tv_rank.text = "" + rankBean.myRank
        tv_score.text = "" + rankBean.myScore
        uav_my.setUserLogoUrl(rankBean.avatar)
    }

    /**
     * 第一名
     */
    private fun setRankFirst(rankData: MockRankBean.RankList) {
        tv_user1.text = rankData.userName
        tv_score1.text = "" + rankData.totalScore
        uav_1.setUserLogoUrl(rankData.avatar)
    }

    /**
     * 第二名
     */
    private fun setRankSecond(rankData: MockRankBean.RankList) {
        tv_user2.text = rankData.userName
        tv_score2.text = "" + rankData.totalScore
        uav_2.setUserLogoUrl(rankData.avatar)
    }

    /**
     * 第三名
     */
    private fun setRankThird(rankData: MockRankBean.RankList) {
        tv_user3.text = rankData.userName
        tv_score3.text = "" + rankData.totalScore
        uav_3.setUserLogoUrl(rankData.avatar)
    }

    override fun loadData() {
    }

    /**
     * ####### 刷新结束
     */
    fun overLoad() {
        // Runs the view updates on the UI thread, directly if already on it. It stops both the
        // refresh and load-more states and redraws the list.
        runOnUiThread(Runnable {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadmore()
            adapter?.notifyDataSetChanged()
        })
    }

    companion object {
        /**
         * @param context
         * @param mockId
         * @param paperId  ############   排名 排行榜
         */
        fun newIntent(context: Context, mockId: Long, paperId: Long) {
            // Only a BaseActivity context gets the loading dialog and, on failure, the toast. Any
            // other context gets no feedback on failure.
            if (context is BaseActivity) {
                context.showLoadingDialog()
            }
            DataManager.getInstance().getMockRankList(
                MyApplication.context.selectExamType.dictCode,
                mockId,
                paperId
            ).subscribe(object : DataHelper.OnResultListener<MockRankBean> {
                override fun onSuccess(response: BaseResponse<MockRankBean>) {
                    if (context is BaseActivity) {
                        context.dismissLoadingDialog()
                    }
                    val intent = Intent(context, RankActivity::class.java)
                    //拿到Mock Id 和paper  Id
                    response.data.mockId = mockId
                    response.data.paperId = paperId
                    // The extra key must match the one initView reads; otherwise the activity
                    // finishes at once.
                    intent.putExtra("data", response.data)
                    context.startActivity(intent)
                }

                override fun onFail(code: Int?, message: String?) {
                    if (context is BaseActivity) {
                        context.dismissLoadingDialog()
                        context.showToast(message)
                    }
                }
            })
        }
    }
}
