/*
 * Shows a question shared from the exam app that has not been answered yet. The topic arrives as a
 * serialized intent extra, and which extra is present decides the path. An objective topic is
 * shown with its options all unselected. A subjective topic is shown with its sub-questions and,
 * when it has any, its materials. Both paths go through setTopicData, which fills the number
 * fields and calls setSubject to build the coloured search hint and the subject tabs from
 * appModel.selectExamType.
 */
package com.sellatia.cpa.ui.topic.share

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.sellatia.cpa.R
import com.sellatia.cpa.getSubjectBySubjectType
import com.sellatia.cpa.base.BaseShareActivity
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.ObjectiveTopic
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis
import com.sellatia.cpa.ui.study.StudyPlanActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * The whole screen is filled once from onViewCreate, and nothing is updated after that.
 */
class ShareTopicNotDoneActivity : BaseShareActivity() {


    /**
     * 初始化资料
     */
    private fun initRVStopicMaterials(topic: SubjectiveTopic?) {
        // This is null only if topic is null. The only caller passes a topic whose materials list
        // is already known to be non-empty.
        val stopicMaterials = topic?.stopicMaterials
        val adapter = MultiItemTypeAdapter(this, stopicMaterials)
        // isForViewType always returns true, so view type 1 is the only type and every material
        // uses item_subject_material.
        adapter.addItemViewDelegate(1, object :
                ItemViewDelegate<STopicAnalysis.StopicMaterials> {
            override fun isForViewType(item: STopicAnalysis.StopicMaterials, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder, data: STopicAnalysis.StopicMaterials, position: Int) {
                val tvMaterialTitle = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
                val stvMaterialContent = holder.getView<ShowTopicView>(R.id.stv_content)
                // Labels are 1-based: position 0 becomes "资料" followed by number2CN(1).
                tvMaterialTitle.text = "资料" + StringUtils.number2CN(position + 1)
                stvMaterialContent.setTopicContent(data.materialTitle)
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_subject_material
            }

        })
        // The materials list is made visible only here, so it appears only for subjective topics
        // that have materials.
        findViewById<RecyclerView>(R.id.recycler_view_data).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recycler_view_data).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view_data).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }


    /**
     * 设置科目
     */
    private fun setSubject(subject: ExamTypeBean.Subject, topic: Topic) {
        // Builds the hint text: a plain prefix, the app name in orange, the subject description in
        // 【】 in orange, then the topic number in orange inside quotes. For example, subject "会计"
        // and number 12 give …【会计】搜题号“12”.
        val titleBuilder = SpannableStringBuilder()
        titleBuilder.append("下载“")
        val numberBuilder = SpannableStringBuilder()
        numberBuilder.append("斩六将CPA")
        val numberSpan = ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.text_orange)
        )
        // Each coloured part is built as its own builder with a span over its full length.
        // Appending it to titleBuilder carries that span over at the new offset.
        numberBuilder.setSpan(numberSpan, 0, numberBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleBuilder.append(numberBuilder)
        titleBuilder.append("”，")

        val subjectSpan = ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.text_orange)
        )
        val subjectBuilder = SpannableStringBuilder()
        subjectBuilder.append("【" + subject.dictCodeDescription + "】")
        subjectBuilder.setSpan(subjectSpan, 0, subjectBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleBuilder.append(subjectBuilder)
        titleBuilder.append("搜题号“")
        val nickSpan = ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.text_orange)
        )
        val nickBuild = SpannableStringBuilder()
        // The concatenation turns the number into text; a null topicNumber would show as "null".
        nickBuild.append("" + topic.topicNumber)
        nickBuild.setSpan(nickSpan, 0, nickBuild.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleBuilder.append(nickBuild)
        titleBuilder.append("”")
        findViewById<TextView>(R.id.tv_topic_subject).text = titleBuilder

        // Creates one tab per child subject of the selected exam type, in list order. currentTab
        // stays 0 if no child's dictCode matches.
        val stuyPlanTabs = ArrayList<CustomTabEntity>()
        var currentTab = 0
        val childrens = appModel.selectExamType.children
        for (i in childrens.indices) {
            val children = childrens[i]
            val name = children.dictCodeDescription
            stuyPlanTabs.add(StudyPlanActivity.TabEntity(name))
            // If two children share the same dictCode, the later index wins, because the loop
            // keeps overwriting currentTab.
            if (childrens[i].dictCode == subject.dictCode) {
                currentTab = i
            }
        }
        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(stuyPlanTabs)
        findViewById<CommonTabLayout>(R.id.tab_layout).currentTab = currentTab
    }

    /**
     * 设置题目数据
     */
    private fun setTopicData(topic: Topic) {
        findViewById<TextView>(R.id.tv_topic_number).text = "题号:" + topic.topicNumber
        findViewById<TextView>(R.id.tv_search_topic_number).text = "" + topic.topicNumber
        // Uses the subject that matches the topic's subjectType if there is one. Otherwise it
        // falls back to the subject currently selected in appModel.
        val subject = getSubjectBySubjectType(appModel.selectExamType, topic.subjectType)
        if (subject != null) {
            setSubject(subject, topic)
        } else {
            setSubject(appModel.selectSubject, topic)
        }
    }

    /**
     * 客观题
     */
    private fun showObjectiveTopic(topic: ObjectiveTopic) {
        setTopicData(topic)
        findViewById<ShowTopicView>(R.id.stv_topic_title).setTopicContent(topic.title)
        // Only optionType 1 is labelled single-choice. Every other value, including 0, is shown as
        // multiple-choice.
        if (topic.optionType == 1) {
            findViewById<TextView>(R.id.tv_topic_type).text = "单选题"
        } else {
            findViewById<TextView>(R.id.tv_topic_type).text = "多选题"
        }
        // The answers are copied into a new ArrayList, and the adapter is given that copy.
        val adapterList = ArrayList<ObjectiveTopic.Answer>()
        adapterList.addAll(topic.answers)
        val adapter = object : EmptyAdapter<ObjectiveTopic.Answer>(
                this, R.layout.item_objective_topic_answer,
                adapterList) {
            override fun convert(holder: ViewHolder, data: ObjectiveTopic.Answer, position: Int) {
                val tvLetter = holder.getView<TextView>(R.id.tv_letter)
                val clTopicAnswer = holder.getView<ConstraintLayout>(R.id.cl_topic_answer)
                val tvTopicAnswer = holder.getView<FlexibleRichTextView>(R.id.tv_topic_answer)
                tvTopicAnswer.setHtmlText( data.content)
                tvLetter.text = data.letter
                // Every option gets the unselected gray styling, because no answer exists to
                // highlight.
                tvLetter.setBackgroundResource(R.drawable.shape_ova_gray_line)
                clTopicAnswer.setBackgroundResource(R.drawable.shape_single_chose_un_selected)
                tvTopicAnswer.setTextColor(ContextCompat.getColor(this@ShareTopicNotDoneActivity, R.color.text_black))
            }

        }
        findViewById<RecyclerView>(R.id.recycler_view_topic).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view_topic).layoutManager = RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * 主观题
     */
    private fun showSubjectiveTopic(topic: SubjectiveTopic) {
        // setTopicData runs first so the number, subject header and tabs are set before the
        // question body is filled.
        setTopicData(topic)
        findViewById<ShowTopicView>(R.id.stv_topic_title).setTopicContent(topic.title)
        findViewById<TextView>(R.id.tv_topic_type).text = topic.typeContent
        val adapterList = ArrayList<SubjectiveTopic.Squestions>()
        adapterList.addAll(topic.squestions)
        val adapter = object : EmptyAdapter<SubjectiveTopic.Squestions>(
                this, R.layout.item_share_topic_question,
                adapterList) {
            override fun convert(holder: ViewHolder, data: SubjectiveTopic.Squestions, position: Int) {
                val tvQuestionNumber = holder.getView<TextView>(R.id.tv_question_number)
                val clTopicAnswer = holder.getView<ShowTopicView>(R.id.stv_topic)
                // Sub-questions are numbered from 1 in Chinese numerals, in the same way as the
                // materials.
                tvQuestionNumber.text = "问题" + StringUtils.number2CN(position+1)
                clTopicAnswer.setTopicContent(data.questionTitle)
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view_topic).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view_topic).layoutManager = RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Materials are shown only when the list is non-null and non-empty. Otherwise
        // recycler_view_data keeps whatever visibility the layout gives it.
        if (!topic.stopicMaterials.isNullOrEmpty()) {
            initRVStopicMaterials(topic)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_share_topic_not_done
    }

    override fun onViewCreate() {
        // The objective extra is checked first, so if both extras are present the objective topic
        // wins. If neither is present, nothing is filled and the layout shows as inflated.
        val objectiveTopic = intent.getSerializableExtra("ObjectiveTopic") as ObjectiveTopic?
        val subjectiveTopic = intent.getSerializableExtra("SubjectiveTopic") as SubjectiveTopic?
        if (objectiveTopic != null) {
            showObjectiveTopic(objectiveTopic)
        } else if (subjectiveTopic != null) {
            showSubjectiveTopic(subjectiveTopic)
        }
    }

    companion object {
        /**
         * Despite its name, this starts the activity itself and returns nothing. A Topic that is
         * neither ObjectiveTopic nor SubjectiveTopic is sent with no extra, so the screen it opens
         * stays empty.
         */
        fun newIntent(context: Context, topic: Topic) {
            val intent = Intent(context, ShareTopicNotDoneActivity::class.java)
            when (topic) {
                is ObjectiveTopic -> {
                    intent.putExtra("ObjectiveTopic", topic)
                }
                is SubjectiveTopic -> {
                    intent.putExtra("SubjectiveTopic", topic)
                }
            }

            context.startActivity(intent)
        }
    }
}
