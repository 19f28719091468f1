/*
 * Shows a two-level chapter tree for one subject type. requestData fetches the tree with
 * DataManager.chapterTree(type, subjectType) and hands the list to setData, and onItemConvert
 * draws each top-level chapter with its children inlined in ll_child. Tapping a chapter row opens
 * or shuts its children, while tapping a child opens ChapterListQAActivity for that child. Open or
 * shut state is kept in map by chapter id, so a recycled row is redrawn correctly. requestData
 * uses the values initView reads from the arguments, so a request made earlier would send the
 * defaults 0 and 1.
 */
package com.sellatia.cpa.ui.my.qa

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.qa.QAChapterBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class MyQAObjectTopicChapterListFragment : BaseRecycleFragment<QAChapterBean>() {

    /**
     * Subject filter sent to chapterTree; stays 0 until initView reads it from the arguments.
     */
    var subjectType = 0
    /**
     * Topic type sent to chapterTree and to ChapterListQAActivity; newInstance stores no type, so
     * fragments built there keep 1.
     */
    var type = 1
    // Expand state per chapter id: 1 = expanded, 0 = collapsed
    var map: MutableMap<Long, Long>? = HashMap()

    companion object {
        // Only subjectType goes into the arguments; initView reads it back.
        fun newInstance(subjectType: Int): MyQAObjectTopicChapterListFragment {
            val bundle = Bundle()
            bundle.putInt("subjectType", subjectType)
            val activity = MyQAObjectTopicChapterListFragment()
            activity.arguments = bundle
            return activity
        }
    }

    override fun getItemLayout(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQAObjectTopicChapterListFragment", "method:getItemLayout")
        MonitorTime.start()
        return R.layout.item_qa_chapter_sort
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQAObjectTopicChapterListFragment", "method:initView")
        MonitorTime.start()
        val arguments = arguments
        arguments?.let {
            subjectType = it.getInt("subjectType", subjectType)
            type = it.getInt("type", type)
        }
        // The whole tree arrives in one response, so paging is off and requestData ignores
        // currentPage.
        setLoadMoreAble(false)
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQAObjectTopicChapterListFragment", "method:initView")
    }

    override fun onItemConvert(holder: ViewHolder, data: QAChapterBean, position: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQAObjectTopicChapterListFragment", "method:onItemConvert")
        MonitorTime.start()
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvNum = holder.getView<TextView>(R.id.tv_num)
        val ivExpand = holder.getView<ImageView>(R.id.iv_expand)
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        // A recycled row still holds the previous chapter's children, so they must be dropped
        // first or children would pile up across binds.
        llChild.removeAllViews()
        tvTitle.text = data.content
        tvNum.text = "" + data.mainQuestionNum + "条"
        // Children are inflated on every bind, even for a collapsed chapter; a chapter with 3
        // children always adds 3 views, and visibility is set afterwards.
        for (childBean in data.children) {
            val childView = View.inflate(requireContext(), R.layout.item_qa_chapter_sort_child, null)
            val tvChildTitle = childView.findViewById<TextView>(R.id.tv_title)
            val tvChildNum = childView.findViewById<TextView>(R.id.tv_num)
            tvChildTitle.text = childBean.content
            tvChildNum.text = "" + childBean.mainQuestionNum + "条"
            childView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The child bean, not the parent chapter, is passed on, together with this
                    // fragment's type.
                    ChapterListQAActivity.newIntent(requireContext(), childBean, type)
                }
            })
            llChild.addView(childView)
        }
        // Expand state comes from map rather than the view, because the view may have belonged to
        // another chapter. A missing id renders the row collapsed.
        val boolean = map?.get(data.id)
        // Example: after chapter 7 is tapped open, map holds 7 -> 1, so any later bind of chapter
        // 7 shows it open; the 0 written on collapse shows it shut.
        if (boolean != null && boolean!!.toLong() == 1L) {
            llChild.setVisibility(View.VISIBLE)
            ivExpand.setImageResource(R.mipmap.ic_expand_arrow_up)
        } else {
            llChild.setVisibility(View.GONE)
            ivExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
        }
        // The listener is replaced on every bind, so it always acts on the current data.id and on
        // this row's own container and arrow.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Toggles based on current visibility, then records 1 or 0 so the state survives
                // recycling.
                if (llChild.getVisibility() == View.VISIBLE) {
                    llChild.setVisibility(View.GONE)
                    ivExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
                    map?.put(data.id, 0L)
                } else {
                    llChild.setVisibility(View.VISIBLE)
                    ivExpand.setImageResource(R.mipmap.ic_expand_arrow_up)
                    map?.put(data.id, 1L)
                }
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQAObjectTopicChapterListFragment", "method:onItemConvert")
    }

    public override fun requestData(currentPage: Int) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQAObjectTopicChapterListFragment", "method:requestData")
        MonitorTime.start()
        // On success the returned list goes straight to setData; on failure only overLoad is
        // called.
        DataManager.getInstance().chapterTree(type, subjectType)
            .subscribe(object : DataHelper.OnResultListener<List<QAChapterBean>> {
                override fun onSuccess(response: BaseResponse<List<QAChapterBean>>) {
                    setData(response.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    overLoad()
                }
            })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQAObjectTopicChapterListFragment", "method:requestData")
    }

    override fun setEmptyView(adapter: EmptyAdapter<QAChapterBean>?) {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQAObjectTopicChapterListFragment", "method:setEmptyView")
        MonitorTime.start()
        // The message depends on appModel.isVip: VIP users are told they have asked nothing yet,
        // others that only VIP members may submit questions.
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder) {
                if (appModel.isVip) {
                    holder.setText(R.id.tv_empty, "你还没有提问哦～")
                } else {
                    holder.setText(R.id.tv_empty, "仅VIP才有提交答疑权限")
                }
            }
        })
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQAObjectTopicChapterListFragment", "method:setEmptyView")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/MyQAObjectTopicChapterListFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/my/qa/MyQAObjectTopicChapterListFragment", "method:onDestroyView")
    }
}
