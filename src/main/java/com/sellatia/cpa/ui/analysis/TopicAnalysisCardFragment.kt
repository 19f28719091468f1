/*
 * Builds an answer-sheet screen from the MockResultBean passed in through the arguments. For each
 * topic-type group it inflates a section with a title and a six-column grid of numbered cells,
 * then appends the section to ll_content. Objective groups are added before subjective ones. Cell
 * styling follows each topic's answered, correct and flagged values, and tapping a cell hands the
 * topic to the hosting AnalysisActivity. The bean is only available when the fragment is created
 * through newInstance.
 */
package com.sellatia.cpa.ui.analysis

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.bean.MockResultBean
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_analysis_topic_card.*

class TopicAnalysisCardFragment : BaseFragment() {
    companion object {
        fun newInstance(data: MockResultBean): TopicAnalysisCardFragment {
            // The bean goes into the fragment's own arguments and is read back in initView.
            val args = Bundle()
            // The key "data" must match the key that initView reads back.
            args.putSerializable("data", data)
            val fragment = TopicAnalysisCardFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var otopicInfo: List<MockResultBean.OTopicInfoList>? = null
    var stopicInfo: List<MockResultBean.STopicInfoList>? = null

    override fun layoutId(): Int {
        return R.layout.fragment_analysis_topic_card
    }


    // Each builder runs only when its list is non-null, and missing arguments leave the content
    // empty. Objective sections are appended first, so they sit above subjective ones.
    override fun initView() {
        (arguments?.getSerializable("data") as MockResultBean?)?.apply {
            otopicInfo?.apply {
                setOTopicCardData(this)
            }
            stopicInfo?.apply {
                setSTopicCardData(this)
            }
        }
    }

    // Taps are silently ignored unless the host is an AnalysisActivity.
    internal fun goTopicPage(topic: TopicAnalysis) {
        if (activity is AnalysisActivity) {
            (activity as AnalysisActivity).goTopicPage(topic)
        }
    }

    private fun isDone(data: TopicAnalysis): Boolean {
        return data.isAnswer == 1
    }

    private fun isMark(data: TopicAnalysis): Boolean {
        return data.isFlag == 1
    }

    // Each group gets its own inflated section, which has no parent until it is added to
    // ll_content. Each section also gets its own adapter over that group's topic list.
    private fun setOTopicCardData(list: List<MockResultBean.OTopicInfoList>) {
        list.forEach {
            val view = View.inflate(context, R.layout.layout_topic_result_object_card_type, null)
            val tvTopicTitle = view.findViewById<TextView>(R.id.tv_topic_title)
            val tvTopicRight = view.findViewById<TextView>(R.id.tv_topic_right)
            val rcvCard = view.findViewById<RecyclerView>(R.id.rcv_card)

            tvTopicTitle.text = it.topicTypeContent

            val adapter = object : EmptyAdapter<OTopicAnalysis>(context, R.layout.item_topic_card, it.otopicInfo) {
                override fun convert(holder: ViewHolder, data: OTopicAnalysis, position: Int) {
                    val cardContent = holder.getView<TextView>(R.id.tv_card_content)
                    val mark = holder.getView<ImageView>(R.id.iv_mark)
                    // Objective styling uses only isAnswer 0 to mean not done, shown gray with
                    // black text. Any other value counts as done, and isCorrect then picks the
                    // style: 1 gives green, anything else gives orange. For example, isAnswer 2
                    // with isCorrect 0 is shown orange.
                    when (data.isAnswer) {
                        0 -> {
                            //未做
                            cardContent.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                            cardContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                        }
                        else -> {
                            //已做
                            when (data.isCorrect) {
                                1 -> {
                                    cardContent.setBackgroundResource(R.drawable.shape_topic_card_item_right)
                                    cardContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_green))

                                }
                                else -> {
                                    cardContent.setBackgroundResource(R.drawable.shape_topic_card_item_error)
                                    cardContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))

                                }
                            }

                        }
                    }
                    // Numbering is 1-based within the group, so every section restarts at 1 and
                    // the third cell shows "3".
                    cardContent.text = "" + (position + 1)
                    // The mark is set in both branches because holders are recycled. A reused cell
                    // would otherwise keep the previous topic's mark.
                    if (data.isFlag == 1) {
                        mark.visibility = View.VISIBLE
                    } else {
                        mark.visibility = View.GONE
                    }
                    // The listener is rebound on every bind so that a recycled holder opens its
                    // current topic, not an earlier one.
                    holder.itemView.setOnClickListener {
                        goTopicPage(data)
                    }
                }

            }

            // With six columns, a group of 14 topics fills three rows of 6, 6 and 2 cells.
            val manager = GridLayoutManager(requireContext(), 6)
            rcvCard.apply {
                layoutManager = manager
                this.adapter = adapter
            }
            // Sections only accumulate here, since nothing clears ll_content before appending.
            ll_content.addView(view)
        }
    }

    // Subjective sections follow the same structure as the objective ones but show no correctness.
    // Only the answered state and the flag affect a cell, and the text color is left at the
    // layout's default.
    private fun setSTopicCardData(list: List<MockResultBean.STopicInfoList>) {
        list.forEach {
            val view = View.inflate(requireContext(), R.layout.layout_topic_card_type, null)
            val tvTopicTitle = view.findViewById<TextView>(R.id.tv_topic_title)

            val rcvCard = view.findViewById<RecyclerView>(R.id.rcv_card)

            tvTopicTitle.text = it.topicTypeContent

            val adapter = object : EmptyAdapter<STopicAnalysis>(requireContext(), R.layout.item_topic_card, it.stopicInfo) {
                override fun convert(holder: ViewHolder, data: STopicAnalysis, position: Int) {
                    val cardContent = holder.getView<TextView>(R.id.tv_card_content)
                    val mark = holder.getView<ImageView>(R.id.iv_mark)
                    // Unlike the objective grid, only isAnswer exactly 1 counts as done here and
                    // is shown yellow. Any other value, 2 included, is shown gray.
                    when (data.isAnswer) {
                        1 -> {
                            //已做
                            cardContent.setBackgroundResource(R.drawable.shape_topic_card_item_yellow)
                        }
                        else -> {
                            //未做
                            cardContent.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                        }
                    }
                    cardContent.text = "" + (position + 1)
                    if (data.isFlag == 1) {
                        mark.visibility = View.VISIBLE
                    } else {
                        mark.visibility = View.GONE
                    }
                    holder.itemView.setOnClickListener {
                        goTopicPage(data)
                    }
                }

            }

            val manager = GridLayoutManager(requireContext(), 6)
            rcvCard.apply {
                layoutManager = manager
                this.adapter = adapter
            }
            ll_content.addView(view)
        }
    }

    // Nothing is loaded here because all content comes from the arguments in initView.
    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
