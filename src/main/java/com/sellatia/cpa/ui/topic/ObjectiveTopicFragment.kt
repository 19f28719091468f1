package com.sellatia.cpa.ui.topic

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.ArrayList

/**
 * Base page for objective questions that builds the shared header, navigation and answer list,
 * leaving each answer row's rendering and the selection handling to subclasses.
 */
abstract class ObjectiveTopicFragment : TopicFragment() {

    /**
     * Stays null until initView reads it from the fragment arguments, so the null checks in
     * addAnswer, removeAnswer and isSelect cover calls made before the view is set up.
     */
    override var topic: ObjectiveTopic? = null
    var adapter: EmptyAdapter<ObjectiveTopic.Answer>? = null
    /**
     * Holds a separate list filled from topic.answers in initView; the adapter reads from this
     * list, not from the topic.
     */
    var listData: MutableList<ObjectiveTopic.Answer>? = null

    /**
     * Forwards to the topic and does nothing when no topic has been loaded yet.
     */
    fun addAnswer(data: ObjectiveTopic.Answer) {
        if (topic != null) {
            topic!!.addAnswer(data)
        }
    }

    fun removeAnswer(data: ObjectiveTopic.Answer) {
        if (topic != null) {
            topic!!.removeAnswer(data)
        }
    }

    override fun loadData() {

    }

    override fun onSelect() {

    }

    override fun onUnSelect() {

    }

    override fun initView() {
        // The fragment must be created with a serializable ObjectiveTopic under the "topic" key,
        // because the cast is to a non-null type.
        topic = arguments?.getSerializable("topic") as ObjectiveTopic
        // With only one question the next button is hidden, though its text is still set to the
        // commit label.
        if (topic!!.count == 1) {
            requireView().findViewById<TextView>(R.id.tv_next).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_next).setText(R.string.str_commit_exam)
        } else {
            requireView().findViewById<TextView>(R.id.tv_next).setText(R.string.str_next_topic)
        }
        // Paper types 1 and 2 show an orange badge with the year followed by a string resource,
        // type 4 shows a blue badge with a fixed label, and every other type hides the badge.
        if (topic?.paperType == 1 || topic?.paperType == 2) {
            requireView().findViewById<TextView>(R.id.tv_true_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_true_title).setText(topic?.year.toString() + "年" + getString(R.string.str_true_title))
            requireView().findViewById<TextView>(R.id.tv_true_title)
                .setBackgroundResource(R.drawable.shape_light_orange_bg_2dp)
            requireView().findViewById<TextView>(R.id.tv_true_title).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_orange
                )
            )
        } else if (topic?.paperType == 4) {
            requireView().findViewById<TextView>(R.id.tv_true_title).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_true_title).setText("教材例题")
            requireView().findViewById<TextView>(R.id.tv_true_title)
                .setBackgroundResource(R.drawable.shape_light_blue_bg_2dp)
            requireView().findViewById<TextView>(R.id.tv_true_title).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_blue
                )
            )
        }
        else{
            requireView().findViewById<TextView>(R.id.tv_true_title).visibility = View.GONE
        }
        // Tapping next hands navigation to nextPage in the parent TopicFragment.
        requireView().findViewById<TextView>(R.id.tv_next)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    nextPage()
                }

            })
        requireView().findViewById<TextView>(R.id.tv_topic_type).text = topic!!.typeContent
        // Index is zero-based, so index 0 of 20 questions shows "1/20".
        requireView().findViewById<TextView>(R.id.tv_topic_number).text =
            "" + (topic!!.index + 1) + "/" + topic!!.count
        requireView().findViewById<TextView>(R.id.tv_number).text = "题号:" + topic?.topicNumber
        // Both a tap and a long press copy the question number as text.
        requireView().findViewById<TextView>(R.id.tv_number).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                copyText("" + topic?.topicNumber)
            }
        })

        requireView().findViewById<TextView>(R.id.tv_number).setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                copyText("" + topic?.topicNumber)
                // Returning true consumes the long press, so the click listener does not also run
                // for the same gesture.
                return true
            }
        })

        listData = ArrayList()
        listData!!.addAll(topic!!.answers)
        // Each row is drawn by the subclass through onItemConvert, using the
        // item_objective_topic_answer layout.
        adapter = object : EmptyAdapter<ObjectiveTopic.Answer>(context, R.layout.item_objective_topic_answer, listData) {
            override fun convert(holder: ViewHolder, data: ObjectiveTopic.Answer, position: Int) {
                onItemConvert(holder, data, position)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view_topic).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_topic).setLayoutManager(
            RecyclerViewNoBugLinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        requireView().findViewById<ShowTopicView>(R.id.stv_topic_title).setTopicContent(topic!!.title)
    }

    /**
     * Reports whether an answer is among the topic's committed answers using equals, and returns
     * false when no topic is loaded or nothing matches.
     */
    fun isSelect(data: ObjectiveTopic.Answer): Boolean {
        if (topic == null) {
            return false
        }
        for (answer in topic!!.commitAnswers) {
            if (answer == data) {
                return true
            }
        }
        return false
    }

    /**
     * Subclasses fill in one answer row, and they can use isSelect to show its selected state.
     */
    abstract fun onItemConvert(holder: ViewHolder, data: ObjectiveTopic.Answer, position: Int)

    /**
     * Subclass hook for reacting to a chosen answer; this class never calls it.
     */
    abstract fun onSelectAnswer(answer: ObjectiveTopic.Answer)

    override fun layoutId(): Int {
        return R.layout.fragment_objective_topic
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
