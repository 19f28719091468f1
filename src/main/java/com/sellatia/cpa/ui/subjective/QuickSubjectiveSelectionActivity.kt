/*
 * Lists chapters for quick practice of subjective questions in the exam type and subject the user
 * currently has selected. Each row shows the chapter name and a completed/total count.
 * BaseRecycleActivity drives the cycle: it calls requestData, the result goes to setData, and each
 * item is bound through onItemConvert with the row layout from getItemLayout. Paging is off, so
 * the whole chapter list comes from a single request. Tapping a row opens
 * SubjectiveSelectionListActivity for that chapter with mode 2, the same value sent with the
 * request.
 */
package com.sellatia.cpa.ui.subjective

import android.util.Log
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.SubjectiveSelectionBean
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * The item type is Any so the base adapter accepts the raw response list; items are cast to
 * SubjectiveSelectionBean only when a row is bound.
 */
class QuickSubjectiveSelectionActivity : BaseRecycleActivity<Any>(){

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/QuickSubjectiveSelectionActivity","method:initView")
        MonitorTime.start()
        super.initView()
        // With loading more disabled, each request must return the full list; the page argument of
        // requestData is ignored.
        setLoadMoreAble(false)
        setTitleText("速刷题")

        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = RecyclerViewNoBugLinearLayoutManager(this)
        MonitorTime.end("com/sellatia/cpa/ui/subjective/QuickSubjectiveSelectionActivity","method:initView")
    }

    override fun requestData(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/QuickSubjectiveSelectionActivity","method:requestData")
        MonitorTime.start()
        // The exam type and subject codes are read from the shared appModel selection, so the list
        // follows whatever the user last picked.
        DataManager.getInstance().getSubjectiveSelection(appModel.selectExamType.dictCode, appModel.selectSubject.dictCode, 2).subscribe(object : DataHelper.OnResultListener<Any>{
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                // overLoad is called only on the failure path.
                overLoad()
            }

            override fun onSuccess(response: BaseResponse<Any>) {
                // The response data must be a list whose items are SubjectiveSelectionBean,
                // because each item is cast to that type when its row is bound.
                setData(response.data as MutableList<Any>)
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/subjective/QuickSubjectiveSelectionActivity","method:requestData")
    }

    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/QuickSubjectiveSelectionActivity","method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_quick_subjective_selection
    }

    /**
     * This is the base-class hook with an untyped item. It casts the item and forwards it to the
     * typed overload below, which Kotlin picks because the argument is a SubjectiveSelectionBean.
     */
    override fun onItemConvert(holder: ViewHolder, `object`: Any, i: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/QuickSubjectiveSelectionActivity","method:onItemConvert")
        MonitorTime.start()
        onItemConvert(holder, `object` as SubjectiveSelectionBean, i)
        MonitorTime.end("com/sellatia/cpa/ui/subjective/QuickSubjectiveSelectionActivity","method:onItemConvert")
    }

    fun onItemConvert(viewHolder: ViewHolder, data: SubjectiveSelectionBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/QuickSubjectiveSelectionActivity","method:onItemConvert")
        MonitorTime.start()
        var tv_chapter_name = viewHolder.getView<TextView>(R.id.tv_chapter_name)
        var tv_chapter_record = viewHolder.getView<TextView>(R.id.tv_chapter_record)

        tv_chapter_name.text = data.chapterName
        // For example, completedNum 3 and totalNum 10 show the completed label followed by 3/10.
        tv_chapter_record.text = "完成" + data.completedNum + "/" + data.totalNum

        viewHolder.itemView.setOnClickListener {
            // The chapter bean and mode 2 are passed on, matching the mode used in requestData.
            SubjectiveSelectionListActivity.newIntent(this@QuickSubjectiveSelectionActivity, data, 2)
        }
        MonitorTime.end("com/sellatia/cpa/ui/subjective/QuickSubjectiveSelectionActivity","method:onItemConvert")
    }
}
