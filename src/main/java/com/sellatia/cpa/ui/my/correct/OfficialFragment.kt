/*
 * Lists the books for one subject type, and tapping a row calls
 * CorrectBookSubjectActivity.newIntent with that book. initView reads subjectType from the
 * arguments and turns off load-more. requestData then fetches the whole list in one bookllist call
 * and passes it to setData.
 */
package com.sellatia.cpa.ui.my.correct

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.correct.BookListBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class OfficialFragment : BaseRecycleFragment<BookListBean>() {

    /**
     * Stays 0 when no "subjectType" argument is given.
     */
    var subjectType = 0

    companion object {
        fun newInstance(subjectType: Int): OfficialFragment {
            val bundle = Bundle()
            bundle.putInt("subjectType", subjectType)
            val fragment = OfficialFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.item_correct_book
    }

    override fun initView() {
        arguments?.let {
            subjectType = it.getInt("subjectType", subjectType)
        }
        // The whole list arrives in one response, so paging is turned off before any request is
        // made.
        setLoadMoreAble(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemConvert(holder: ViewHolder, data: BookListBean, position: Int) {
        holder.getView<TextView>(R.id.tv_book_title).let {
            it.text = data.name
        }
        holder.itemView.setOnClickListener {
            // Each row's listener captures its own BookListBean, so a tap always opens the book
            // that was bound to that row.
            CorrectBookSubjectActivity.newIntent(requireContext(), data)
        }
    }

    /**
     * The page argument is not used; each call asks for the full list for subjectType.
     */
    override fun requestData(page: Int) {
        DataManager.getInstance()
            .bookllist(subjectType)
            .subscribe(object : DataHelper.OnResultListener<List<BookListBean>> {

                override fun onFail(code: Int?, message: String?) {
                    // On failure the base class is only told that loading has ended.
                    overLoad()
                }

                override fun onSuccess(response: BaseResponse<List<BookListBean>>) {
                    setData(response.data)
                }
            })
    }

    override fun setEmptyView(adapter: EmptyAdapter<BookListBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view, EmptyAdapter.ConvertEmptyView { holder ->
            holder.setText(R.id.tv_empty, "还没有讲义勘误问答哦~")
            holder.getView<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.ic_empty_no_correct)
        })
    }
}
