/*
 * Shows one leaderboard list, choosing among the three lists in a RankList by a type code.
 * newInstance packs the type and the RankList into fragment arguments. initView reads them back,
 * turns off refresh and load-more, and hands the matching list to setData. onItemConvert then
 * styles each row by its position, marking the top three with a badge and a coloured background.
 * It also formats the row's value with a label that depends on the same type.
 */
package com.sellatia.cpa.ui.my.studycalender

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.bean.calendar.SubjectStudyDataBean
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder

class RankingFragment : BaseRecycleFragment<SubjectStudyDataBean.RankItem>() {



    /**
     * Decides both which list initView loads and how onItemConvert labels each value; stays
     * TYPE_STUDY_TIME when no argument is given.
     */
    var type = TYPE_STUDY_TIME


    /**
     * Filled from arguments in initView; when it is null no data is set and the list stays empty.
     */
    var mRankList: SubjectStudyDataBean.RankList? = null

    companion object {
        //学习时间
        const val TYPE_STUDY_TIME = 1

        //作答量做题量
        const val TYPE_TOPIC_NUMBER = 2

        //得分率
        const val TYPE_TOPIC_RATE = 3

        fun newInstance(
            type: Int,
            mRankList: SubjectStudyDataBean.RankList
        ): RankingFragment {

            val args = Bundle()
            args.putInt("type", type)
            // Stored with putSerializable, so RankList must be Serializable.
            args.putSerializable("mRankList", mRankList)
            val fragment = RankingFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
        setRefreshAble(false)
        setLoadMoreAble(false)
        // Falls back to the current field value when the arguments or the key are missing.
        type = arguments?.getInt("type", type) ?: type
        mRankList = arguments?.getSerializable("mRankList") as SubjectStudyDataBean.RankList?

        mRankList?.let {
            // A type code outside 1 to 3 matches no branch, so setData is never called.
            when (type) {
                TYPE_STUDY_TIME -> {
                    setData(it.studyInfos)
                }
                TYPE_TOPIC_NUMBER -> {
                    setData(it.doneTopicInfos)
                }
                TYPE_TOPIC_RATE -> {
                    setData(it.scoringRateInfos)
                }
            }
        }


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getItemLayout(): Int {
        return R.layout.item_calendar_ranking
    }

    override fun onItemConvert(holder: ViewHolder, data: SubjectStudyDataBean.RankItem, position: Int) {
        val tvPosition = holder.getView<TextView>(R.id.tv_position)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvKind = holder.getView<TextView>(R.id.tv_kind)
        val avatar = holder.getView<UserAvatarView>(R.id.uav_rank)
        val ivTitle = holder.getView<ImageView>(R.id.iv_rank_title)
        val ivVip = holder.getView<ImageView>(R.id.iv_vip)
        val vRandingBg = holder.getView<View>(R.id.v_randing_bg)
        // position is the adapter index, so indices 0 to 2 are the top three and use text_black;
        // every other row uses text_gray.
        if (position < 3) {
            tvPosition.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        } else {
            tvPosition.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        }
        // Both views are made visible before the branches because a recycled row may still be
        // hidden from an earlier bind at rank 4 or lower.
        ivTitle.visibility = View.VISIBLE
        vRandingBg.visibility = View.VISIBLE
        if (position == 0) {

            ivTitle.setImageResource(R.mipmap.ic_calendar_ranking_1)
            vRandingBg.setBackgroundColor(Color.parseColor("#FCE154"))
        } else if (position == 1) {

            ivTitle.setImageResource(R.mipmap.ic_calendar_ranking_2)
            vRandingBg.setBackgroundColor(Color.parseColor("#E8E8E8"))
        } else if (position == 2) {

            ivTitle.setImageResource(R.mipmap.ic_calendar_ranking_3)
            vRandingBg.setBackgroundColor(Color.parseColor("#E3BA89"))
        } else {

            ivTitle.visibility = View.GONE
            vRandingBg.visibility = View.GONE
        }


        // The displayed rank is one-based: position 0 shows 1.
        tvPosition.text = (position + 1).toString() + ""

        // Only isVip == 1 shows the badge; any other value hides it, which also clears a badge
        // left on a recycled row.
        if (data.isVip == 1) {
            ivVip.visibility = View.VISIBLE
        } else {
            ivVip.visibility = View.GONE
        }

        avatar.setUserLogoUrl(data.avatar)
        tvName.text = data.userName

        // The label differs by type: study time and score rate put a unit after the value, while
        // topic count shows the bare value.
        when (type) {
            TYPE_STUDY_TIME -> {
                tvKind.text = "学习：" + data.value + "分钟"
            }
            TYPE_TOPIC_NUMBER -> {
                tvKind.text = "做题量：" + data.value
            }
            TYPE_TOPIC_RATE -> {
                tvKind.text = "得分率：" + data.value + "%"
            }
        }

        // The listener is replaced on every bind, so the captured data always matches the row
        // currently shown; the row's userId is passed to StudyCalenderOtherActivity.newIntent.
        holder.itemView.setOnClickListener {
            requireContext().let {
                StudyCalenderOtherActivity.newIntent(it, data.userId)
            }


        }
    }

    /**
     * Left empty because refresh and load-more are turned off in initView and all rows come from
     * the arguments.
     */
    override fun requestData(pageNumber: Int) {

    }

}
