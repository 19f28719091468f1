/*
 * Builds the analysis screen for one objective question from an OTopicAnalysis passed as the
 * "topic" argument. initView fills in the header badge, the option list, the correct and chosen
 * answers and the statistics, then adds an AnalysisFragment child. Option rows are coloured by
 * checking whether each option's letter appears in the correct answer string and in the user's
 * answer string. The topic is a notNull delegate, so getTopic, isLetterRight and isLetterSelect
 * throw until initView has assigned it. onSelect and onUnSelect pass the page's selection state on
 * to the child fragment.
 */
package com.sellatia.cpa.ui.analysis

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis
import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis
import com.sellatia.cpa.ui.analysis.comment.ShowCommentAnalysisActivity
import com.sellatia.cpa.ui.note.NoteAnalysisActivity
import com.sellatia.cpa.util.MathUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_objective_topic_analysis.*
import kotlin.properties.Delegates

class ObjectiveAnalysisFragment : TopicAnalysisFragment() {
    /**
     * Reading this before initView assigns it throws IllegalStateException instead of returning
     * null.
     */
    var topic: OTopicAnalysis by Delegates.notNull()
    var listData: MutableList<ObjectiveTopic.Answer>? = null
    var adapter: EmptyAdapter<ObjectiveTopic.Answer>? = null
    /**
     * Stays set for the life of this fragment instance, so the child fragment is created and
     * committed once, even if initView runs again for a new view.
     */
    var analysisFragment: AnalysisFragment? = null

    override fun getTopic(): TopicAnalysis {
        return topic
    }

    override fun layoutId(): Int {
        return R.layout.fragment_objective_topic_analysis
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        // newInstance stores the topic under this key; if the argument is missing or has another
        // type, the cast throws.
        topic = arguments?.getSerializable("topic") as OTopicAnalysis
        //根据页面来隐藏我的答案
        if (activity is NoteAnalysisActivity || activity is ShowCommentAnalysisActivity) {
            ll_my_answer.visibility = View.GONE
        }
        when {
            // paperType 1 or 2 shows an orange badge with the year, for example year 2019 gives
            // "2019年" followed by the string resource; 4 shows a blue badge; any other value hides
            // the badge.
            topic?.paperType == 1 || topic?.paperType == 2 -> {
                tv_true_title.run {
                    visibility = View.VISIBLE
                    text = topic?.year.toString() + "年" + getString(R.string.str_true_title)
                    setBackgroundResource(R.drawable.shape_light_orange_bg_2dp)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))
                }
            }
            topic?.paperType == 4 -> {
                tv_true_title.run {
                    visibility = View.VISIBLE
                    text = "教材例题"
                    setBackgroundResource(R.drawable.shape_light_blue_bg_2dp)
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.text_blue))
                }
            }
            else -> {
                tv_true_title.run {
                    visibility = View.GONE
                }
            }
        }
        tv_topic_type.text = topic.typeContent
        // getIndex is zero-based and is shown one-based: index 0 of 20 displays "1/20".
        tv_topic_number.text = "${topic.getIndex() + 1}/${topic.getCount()}"
        tv_number.text = "题号:" + topic.topicNumber

        tv_number.setOnClickListener {
            copyText(topic.topicNumber.toString() + "")
        }

        // Returning true consumes the long press, so a long press copies once and does not also
        // fire the click listener.
        tv_number.setOnLongClickListener {
            copyText(topic.topicNumber.toString() + "")
            true
        }

        // A new list is filled here, so the adapter gets its own list rather than the one
        // getAnswers returned.
        listData = ArrayList()
        listData!!.addAll(topic.getAnswers())

        showLog("listData?." + listData?.size)
        adapter =
            object : EmptyAdapter<ObjectiveTopic.Answer>(context, R.layout.item_objective_topic_analysis_answer, listData) {
                override fun convert(holder: ViewHolder, data: ObjectiveTopic.Answer, position: Int) {
                    val viewLetterBg = holder.getView<View>(R.id.container)
                    val viewLetter = holder.getView<TextView>(R.id.tv_letter)
                    val ivDone = holder.getView<ImageView>(R.id.iv_done)
                    val answerText = holder.getView<FlexibleRichTextView>(R.id.tv_topic_answer)

                    answerText.setHtmlText(data.getContent())
                    viewLetter.text = data.letter

                    // Worked case, with answer "AC", myAnswer "A" and optionType 2: A is green
                    // with the right icon; C keeps the right icon but gets black text and the
                    // unselected background, because it was not chosen; B is plain black. When
                    // optionType is 1, every correct option stays green.
                    if (isLetterRight(data)) {
                        ivDone.setImageResource(R.mipmap.ic_analysis_item_right)
                        viewLetterBg.setBackgroundResource(R.drawable.shape_object_topic_right)
                        answerText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_green))

                        if (topic.optionType != 1 && !isLetterSelect(data)) {
                            answerText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                            viewLetterBg.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                        }
                    } else {
                        // A wrong option that was chosen gets the error icon and orange styling; a
                        // wrong option that was not chosen gets plain styling.
                        if (isLetterSelect(data)) {
                            ivDone.setImageResource(R.mipmap.ic_analysis_item_error)
                            viewLetterBg.setBackgroundResource(R.drawable.shape_object_topic_error)
                            answerText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))
                        } else {
                            answerText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                            viewLetterBg.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                        }
                    }
                }
            }

        recycler_view_topic.adapter = adapter
        recycler_view_topic.layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)

        stv_topic_title.setTopicContent(topic.getTitle())

        tv_right_answer.text = topic.getAnswer()
        if (!StringUtils.isEmpty(topic.myAnswer)) {
            tv_my_answer.text = topic.myAnswer
        } else {
            tv_my_answer.text = getString(R.string.str_not_answer)
        }
        // Uses exact string equality, so "CA" does not match "AC", and a null myAnswer never
        // matches a non-null answer; both of these cases are shown orange.
        if (topic.getAnswer() == topic.myAnswer) {
            tv_my_answer.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_green))
            tv_my_answer_title.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_green))
        } else {
            tv_my_answer.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))
            tv_my_answer_title.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_orange))
        }

        tv_average_accuracy.text = MathUtil.percent(topic.avgCorrectRate) + "%"
        // Total done is correctTimes plus wrongTimes; for example 3 correct and 1 wrong gives 4.
        tv_total_done_number.text = String.format(getString(R.string.str_analysis_total_done_number), topic.correctTimes + topic.wrongTimes)
        tv_total_error_number.text = String.format(getString(R.string.str_analysis_total_error_number), topic.wrongTimes)
        // Overall accuracy is correctTimes over that total, so 3 and 1 give 3 out of 4.
        tv_total_accuracy.text = String.format(getString(R.string.str_analysis_total_accuracy), MathUtil.percent(topic.correctTimes.toFloat(), (topic.correctTimes + topic.wrongTimes).toFloat()))

        if (analysisFragment == null) {
            var childFragmentManager = childFragmentManager

            analysisFragment = AnalysisFragment.newInstance(topic)
            childFragmentManager.beginTransaction().replace(R.id.fl_analysis, analysisFragment!!).commit()
        }

        // Only a non-empty reason makes the label visible; otherwise it keeps the visibility set
        // in the layout.
        if (!StringUtils.isEmpty(topic.discardReason)) {
            tv_discardReason.run {
                visibility = View.VISIBLE
                text = topic.discardReason ?: ""
            }
        }
        var nsvContent = nsv_content
        var bottomCommentLayout = tv_bottom_comment
        // Hands the scroll view and the bottom comment bar to the base class's comment setup once
        // the rest of the page is filled.
        initComment(nsvContent, bottomCommentLayout)
    }

    override fun loadData() {

    }

    override fun onSelect() {
        // Safe-call: nothing happens if the child fragment has not been created yet.
        analysisFragment?.onSelect()
    }

    override fun onUnSelect() {
        analysisFragment?.unSelected()
    }

    fun isLetterRight(data: ObjectiveTopic.Answer): Boolean {
        // Matches by substring, so letter "A" counts as right for the answer "AB".
        return if (topic.getAnswer().contains(data.letter)) {
            true
        } else {
            false
        }
    }

    fun isLetterSelect(data: ObjectiveTopic.Answer): Boolean {
        // A null myAnswer means no option counts as selected.
        return if (topic.myAnswer != null && topic.myAnswer.contains(data.letter)) {
            true
        } else {
            false
        }
    }


    companion object {
        /**
         * Stores the topic under the "topic" key, which initView reads back and casts.
         */
        fun newInstance(topic: OTopicAnalysis): ObjectiveAnalysisFragment {
            val args = Bundle()
            args.putSerializable("topic", topic)
            val fragment = ObjectiveAnalysisFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
