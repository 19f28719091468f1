/*
 * Lists collected question groups for the selected exam type and subject, filtered by a type value
 * given at creation. newInstance stores that type in the arguments, and initView copies it into
 * stype. requestData then uses stype for the network call whose result fills the list. Tapping a
 * row opens SubjectiveCollectListActivity for that group with the same stype.
 */
package com.sellatia.cpa.ui.collect

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.CollectChapterBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class SubjectCollectFragment : BaseRecycleFragment<CollectChapterBean>() {

    /**
     * Keeps 1 only when the fragment has no arguments; newInstance always supplies a value.
     */
    var stype = 1

    companion object {
        fun newInstance(type: Int): SubjectCollectFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val fragment = SubjectCollectFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getItemLayout(): Int = R.layout.item_common_chapter_expandable_child


    override fun initView() {
        setLoadMoreAble(false)
        arguments?.let {
            // Bundle.getInt returns 0 if the "type" key is absent, replacing the default of 1.
            stype = it.getInt("type")
        }
    }

    override fun onItemConvert(holder: ViewHolder, data: CollectChapterBean, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvNumber = holder.getView<TextView>(R.id.tv_number)
        tvTitle.text = data.content
        // Shows the question count with the 题 suffix, e.g. num 12 shows as "12题".
        tvNumber.text = data.num.toString() + "题"
        holder.itemView.setOnClickListener {
            SubjectiveCollectListActivity.newIntent(
                requireContext(),
                data,
                stype
            )
        }
    }


    /**
     * The page argument is ignored because loading more is turned off in initView, so each call
     * fetches the whole group list.
     */
    override fun requestData(page: Int) {
        DataManager.getInstance().selectStopicGroupList(
            stype,
            appModel.selectExamType.dictCode,
            appModel.selectSubject.dictCode
        ).subscribe(object : DataHelper.OnResultListener<List<CollectChapterBean>> {
            override fun onSuccess(response: BaseResponse<List<CollectChapterBean>>) {
                setData(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                // On failure nothing is passed to setData; the message is toasted and overLoad is
                // called instead.
                showToast(message)
                overLoad()
            }

        })

    }

    /**
     * Replaces the generic empty layout's image and text with the not-collected ones when the list
     * has no items.
     */
    override fun setEmptyView(mAdapter: EmptyAdapter<CollectChapterBean>?) {
        mAdapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder) {
                val ivEmpty = holder.getView<ImageView>(R.id.iv_empty)
                val tvEmpty = holder.getView<TextView>(R.id.tv_empty)
                ivEmpty.setImageResource(R.mipmap.ic_empty_collect)
                tvEmpty.text = getString(R.string.notice_not_collect)
            }

        })
    }

}
