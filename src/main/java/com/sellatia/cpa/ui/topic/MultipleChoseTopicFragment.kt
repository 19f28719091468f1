/*
 * Shows one multiple-choice question on top of ObjectiveTopicFragment: it sets the type label and
 * the position counter, then styles each answer row as excluded, selected or plain. A tap toggles
 * the answer in the topic's chosen set, saves, and rebinds the whole list. A long press toggles
 * exclusion; excluding an option also removes it from the chosen answers and saves. Each
 * overridden method records a log entry and wraps its body in a MonitorTime start/end pair.
 */
package com.sellatia.cpa.ui.topic

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class MultipleChoseTopicFragment : ObjectiveTopicFragment() {

    companion object {
        fun newInstance(topic: ObjectiveTopic) = MultipleChoseTopicFragment().apply {
            arguments = Bundle().apply { putSerializable("topic", topic) }
        }
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/MultipleChoseTopicFragment","method:initView")
        MonitorTime.start()
        super.initView()
        requireView().findViewById<TextView>(R.id.tv_topic_type).text =
            getString(R.string.str_multiple_chose_topic)
        // The index counts from zero, so index 0 with count 20 shows "1/20". If topic is null,
        // topic!! throws.
        requireView().findViewById<TextView>(R.id.tv_topic_number).text = "${topic!!.index + 1}/${topic!!.count}"
        MonitorTime.end("com/sellatia/cpa/ui/topic/MultipleChoseTopicFragment","method:initView")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO,"/MultipleChoseTopicFragment","method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/topic/MultipleChoseTopicFragment","method:onDestroyView")
    }

    /**
     * Exclusion is checked before selection, so an excluded row always uses the excluded style,
     * even if its answer is still in the chosen set.
     */
    override fun onItemConvert(holder: ViewHolder, data: ObjectiveTopic.Answer, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/MultipleChoseTopicFragment","method:onItemConvert")
        MonitorTime.start()
        val tvLetter = holder.getView<TextView>(R.id.tv_letter)
        val clContent = holder.getView<ConstraintLayout>(R.id.cl_content)
        val tvContent = holder.getView<FlexibleRichTextView>(R.id.tv_topic_answer)
        tvContent.setHtmlText(data.content)
        tvLetter.text = data.letter
        if (data.isExcluded) {
            tvLetter.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_exclude))
            tvContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_exclude))
            clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
            tvLetter.setBackgroundResource(R.mipmap.ic_multiple_chose_exclude)
        } else if (isSelect(data)) {
            tvLetter.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
            clContent.setBackgroundResource(R.drawable.shape_single_chose_selected)
            tvContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        } else {
            tvLetter.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
            clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
            tvContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        }
        // Tapping an excluded row only clears the exclusion and restyles that row in place. No
        // answer is selected, saveTopic is not called and the list is not refreshed.
        holder.getView<View>(R.id.view_item).setOnClickListener {
            if (data.isExcluded) {
                data.isExcluded = false
                tvLetter.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                tvContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                tvLetter.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            } else {
                showLog("OnClick")
                onSelectAnswer(data)
                saveTopic()
                // The whole list is rebound so that every row's style matches the new chosen set.
                adapter?.notifyDataSetChanged()
            }
        }
        // Returning true consumes the long press, so the tap listener does not also fire.
        holder.getView<View>(R.id.view_item).setOnLongClickListener {
            if (data.isExcluded) {
                data.isExcluded = false
                tvLetter.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                tvContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                tvLetter.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            } else {
                data.isExcluded = true
                // The answer is removed before saveTopic, so the saved state never keeps an
                // excluded option as chosen.
                removeAnswer(data)
                saveTopic()
                tvLetter.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_exclude))
                tvContent.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_exclude))
                clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                tvLetter.setBackgroundResource(R.mipmap.ic_multiple_chose_exclude)
            }
            true
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/MultipleChoseTopicFragment","method:onItemConvert")
    }

    /**
     * Toggles membership so that several answers can be chosen at once. For example, tapping A,
     * then C, then A again leaves only C chosen. When topic is null, nothing changes.
     */
    override fun onSelectAnswer(answer: ObjectiveTopic.Answer) {
        LogSaveManager.getInstance().record(Log.INFO,"/MultipleChoseTopicFragment","method:onSelectAnswer")
        MonitorTime.start()
        if (isSelect(answer)) {
            topic?.removeAnswer(answer)
        } else {
            topic?.addAnswer(answer)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/MultipleChoseTopicFragment","method:onSelectAnswer")
    }
}
