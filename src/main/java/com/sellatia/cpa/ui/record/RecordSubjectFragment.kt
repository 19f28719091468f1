package com.sellatia.cpa.ui.record

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.SubjectRecordBean
import com.sellatia.cpa.ui.subjective.SubjectiveAnalysisActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class RecordSubjectFragment : BaseRecycleFragment<SubjectRecordBean>() {


    /**
     * Defaults to TYPE_NORMAL; initView overwrites it from the arguments before any request uses
     * it.
     */
    var type = 1
        get() {
            /** <MONITOR> Log Time Function In Here*/
            LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
            /** </MONITOR> Log Time Function In Here*/
            MonitorTime.start()
            return field
        }
        set(value) {
            /** <MONITOR> Log Time Function In Here*/
            LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
            /** </MONITOR> Log Time Function In Here*/
            MonitorTime.start()
            field = value
            /** <MONITOR> Log Time Function In Here*/
            MonitorTime.end("com/sellatia/cpa/ui/record/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
            /** </MONITOR> Log Time Function In Here*/
        }

    override fun getItemLayout(): Int {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        return R.layout.item_record_topic_subject
    }

    /**
     * Binds one record row; the whole row opens the analysis page for that record's recordId.
     */
    override fun onItemConvert(holder: ViewHolder, data: SubjectRecordBean, position: Int) {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        val type = holder.getView<FlexibleRichTextView>(R.id.tv_type)
        val time = holder.getView<TextView>(R.id.tv_time)
        val count = holder.getView<TextView>(R.id.tv_count)
        val content = holder.getView<TextView>(R.id.tv_content)

        content.text = data.typeContent

        // The title is rendered as rich HTML text while the type content is set as plain text.
        type.setHtmlText(data.title)
        // submitTime is converted by DateUtil.mill2DateMin, so it is expected in milliseconds.
        time.text = DateUtil.mill2DateMin(data.submitTime)
        count.text = "练习${data.totalTopic}题"

        holder.getView<View>(R.id.view_item).setOnClickListener {
            goAnalysisPage(data)
        }
        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    override fun initView() {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        // newInstance stores the type with putSerializable; getInt still returns it because the
        // value is a boxed Int. Without arguments (the plain constructor) getInt is not reached
        // and type stays 1.
        arguments?.getInt("type")?.let { this.type = it }
        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    override fun requestData(page: Int) {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        // The current type is sent with each page request, so it must be set in initView before
        // the first load.
        DataManager.getInstance().stopicRecordList(
            page,
            type
        )
            .subscribe(object :
                DataHelper.OnResultListener<ListBean<SubjectRecordBean>?> {
                // Assumes a successful response always carries data; a null data field throws
                // here.
                override fun onSuccess(response: BaseResponse<ListBean<SubjectRecordBean>?>) {
                    setData(response.data!!.list)
                }

                // overLoad ends the loading state on failure so the list does not stay waiting
                // after the toast.
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }
            })

        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    private fun goAnalysisPage(data: SubjectRecordBean) {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()

        // requireContext throws if the fragment is detached when the click arrives.
        SubjectiveAnalysisActivity.newIntent(requireContext() , data.recordId)
        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    override fun onDestroyView() {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        super.onDestroyView()
        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    override fun setEmptyView(adapter: EmptyAdapter<SubjectRecordBean>?) {
        /** <MONITOR> Log Time Function In Here*/
        LogSaveManager.getInstance().record(Log.INFO,"/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
        MonitorTime.start()
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder?) {
                // The empty-view callback expects a non-null holder and fails fast otherwise.
                val imageView = holder!!.getView<ImageView>(R.id.iv_empty)
                val textView = holder.getView<TextView>(R.id.tv_empty)
                imageView.setImageResource(R.mipmap.ic_empty_record)
                textView.text = getString(R.string.str_empty_notice_record)
            }

        })
        /** <MONITOR> Log Time Function In Here*/
        MonitorTime.end("com/sellatia/cpa/ui/record/RecordSubjectFragment","method:"+object{}.javaClass.enclosingMethod?.name)
        /** </MONITOR> Log Time Function In Here*/
    }

    companion object {


        /**
         * Values passed as the list request type; RecordActivity creates one page of each.
         */
        const val TYPE_NORMAL = 1 // 普通历史作答
        const val TYPE_QUICK = 2 // 速刷题

        fun newInstance(type: Int): RecordSubjectFragment {
            val args = Bundle()
            // Stored as a Serializable Int; initView reads it back with getInt, so the key and the
            // Int type must stay matched.
            args.putSerializable("type", type)
            val fragment = RecordSubjectFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
