/*
 * Draws and handles the answer rows of a single-choice question, on top of ObjectiveTopicFragment.
 * Each row shows one of three states: excluded, selected or unselected. A tap selects the answer
 * or clears an exclusion, and a long press toggles exclusion. A selection goes through
 * onSelectAnswer, which sets the topic's committed answer and, when the global switchModel is 1,
 * moves to the next page. initView hides the next button in that same mode. Every overridden
 * method writes a log record and wraps its body in a MonitorTime start/end pair.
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
import com.sellatia.cpa.mvp.bean.GlobalSettingBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

//单选题
class SingleChoseTopicFragment : ObjectiveTopicFragment() {

    companion object {


        /**
         * Puts the topic as a Serializable under the key "topic" in the fragment's arguments, so
         * it stays with the arguments bundle; anything that reads it back must use the same key.
         */
        fun newInstance(topic: ObjectiveTopic): SingleChoseTopicFragment {
            val args = Bundle()
            args.putSerializable("topic", topic)
            val fragment = SingleChoseTopicFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/SingleChoseTopicFragment","method:initView")
        MonitorTime.start()
        // super.initView runs before the tv_next lookup, and requireView throws if the fragment
        // has no view yet.
        super.initView()

        val setting: GlobalSettingBean? = appModel.globalSetting
        // A null setting leaves the button shown; switchModel 1 is the same auto-advance condition
        // that onSelectAnswer checks.
        if(setting != null && setting.switchModel == 1)
        {
            //自动下一页时隐藏 tv_next
            val view = requireView().findViewById<TextView>(R.id.tv_next)
            view.visibility = View.GONE
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SingleChoseTopicFragment", "method:initView")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO,"/SingleChoseTopicFragment","method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/topic/SingleChoseTopicFragment", "method:onDestroyView")
    }


    override fun onItemConvert(holder: ViewHolder, data: ObjectiveTopic.Answer, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/SingleChoseTopicFragment","method:onItemConvert")
        MonitorTime.start()
        val tvLetter = holder.getView<TextView>(R.id.tv_letter)
        val clContent = holder.getView<ConstraintLayout>(R.id.cl_content)
        val tvContent = holder.getView<FlexibleRichTextView>(R.id.tv_topic_answer)
        tvContent.setHtmlText(data.content)
        tvLetter.text = data.letter
        // Exclusion is checked first, so an answer that is both excluded and selected is drawn as
        // excluded.
        if (data.isExcluded) {
            tvLetter.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_exclude))
            tvContent.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_exclude))
            clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
            tvLetter.setBackgroundResource(R.mipmap.ic_chose_exclude)

        } else if (isSelect(data)) {
            //已选择
            tvLetter.setBackgroundResource(R.drawable.shape_ova_orange)
            clContent.setBackgroundResource(R.drawable.shape_single_chose_selected)
            tvContent.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_black))
        } else {
            tvLetter.setBackgroundResource(R.drawable.shape_ova_gray_line)
            clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
            tvContent.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_black))
        }
        // On an excluded row a tap only clears the flag and redraws this row in place; it does not
        // select or save anything.
        holder.getView<View>(R.id.view_item).setOnClickListener {
            if(data.isExcluded)
            {
                data.isExcluded = false
                tvLetter.setBackgroundResource(R.drawable.shape_ova_gray_line)
                clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                tvContent.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_black))
                tvLetter.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))

            }
            else
            {
                showLog("OnClick")
                onSelectAnswer(data)
                // Saving happens after onSelectAnswer, so the new committed answer is included.
                // notifyDataSetChanged then rebinds every row, which removes the highlight from
                // the previously selected row.
                saveTopic()


                //为了发出重绘信号,
                adapter?.notifyDataSetChanged()

            }
        }

        // A long press toggles exclusion. Returning true consumes the event, so the click listener
        // does not also fire.
        holder.getView<View>(R.id.view_item).setOnLongClickListener {

            if(data.isExcluded)
            {
                data.isExcluded = false
                tvLetter.setBackgroundResource(R.drawable.shape_ova_gray_line)
                clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                tvContent.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_black))
                tvLetter.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
            }
            else
            {
                data.isExcluded = true
                // The excluded answer is first removed from the chosen answers and then saved.
                // Only this row is redrawn, with no adapter refresh.
                removeAnswer(data)
                saveTopic()
                tvLetter.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_exclude))
                tvContent.setTextColor(ContextCompat.getColor(requireContext(),R.color.text_exclude))
                clContent.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                tvLetter.setBackgroundResource(R.mipmap.ic_chose_exclude)
            }
            true
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SingleChoseTopicFragment", "method:onItemConvert")
    }



    override fun onSelectAnswer(answer: ObjectiveTopic.Answer) {

        LogSaveManager.getInstance().record(Log.INFO,"/SingleChoseTopicFragment","method:onSelectAnswer")
        MonitorTime.start()
        //单选题直接提交
        showLog("onSelectAnswer " + answer.content)
        // Tapping the answer that is already selected does nothing: it is not committed again and
        // no page change happens.
        if (!isSelect(answer)) {

            topic?.setCommitAnswer(answer)


            val setting: GlobalSettingBean? = appModel.globalSetting
            if(setting != null && setting.switchModel == 1)
            {//自动进入下一页
                // If topic is null, topic?.count is null and null != 1 is true, so nextPage still
                // runs. It is skipped only when count is exactly 1.
                if(topic?.count != 1)
                {//count 为 1 时不自动下一页
                    nextPage()
                }
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SingleChoseTopicFragment", "method:onSelectAnswer")
    }


}
