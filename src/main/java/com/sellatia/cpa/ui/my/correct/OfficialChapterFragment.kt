/*
 * Shows a book's official errata as a list of chapters, where each row can open up to show its
 * child chapters. Tapping a child chapter opens its errata detail list. newInstance puts the book
 * id into the arguments, and initView reads it back before requestData fetches the chapter tree
 * for that id. The fetched tree is passed to setData, and a failure calls overLoad. The map
 * records which rows are open, so each rebind draws a row the same way it was left.
 */
package com.sellatia.cpa.ui.my.correct

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.correct.ChapterTree
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class OfficialChapterFragment : BaseRecycleFragment<ChapterTree>() {
    /**
     * Stays 0 when there are no arguments or the "bookId" key is missing.
     */
    var bookId = 0

    // 章节展开状态：章节 id -> 1 展开，0 收起
    var map: MutableMap<Int, Int>? = null
    override fun getItemLayout(): Int {
        return R.layout.item_qa_chapter_sort
    }

    override fun initView() {
        if (arguments != null) {
            // The default value is the current bookId, so a missing key keeps it at 0.
            bookId = requireArguments().getInt("bookId", bookId)
        }
        // The whole tree arrives in one request, so loading more pages is turned off.
        setLoadMoreAble(false)
        map = HashMap()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemConvert(holder: ViewHolder, data: ChapterTree, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvNum = holder.getView<TextView>(R.id.tv_num)
        val ivExpand = holder.getView<ImageView>(R.id.iv_expand)
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        // Rows are recycled, so child views from an earlier binding are cleared first; without
        // this, child rows would pile up on each bind.
        llChild.removeAllViews()
        tvTitle.text = data.content
        tvNum.text = data.num.toString() + "条"
        for (item in data.children) {
            val inflate = View.inflate(requireContext(), R.layout.item_qa_chapter_sort_child, null)
            val childTvTitle = inflate.findViewById<TextView>(R.id.tv_title)
            val childTvNum = inflate.findViewById<TextView>(R.id.tv_num)
            childTvTitle.text = item.content
            childTvNum.text = item.num.toString() + "条"
            inflate.setOnClickListener { goCorrectChapterDetailPage(item) }
            llChild.addView(inflate)
        }
        // An id not yet in the map gives null rather than 1, so a row starts closed until the user
        // opens it.
        if (map != null && map!![data.id] == 1) {
            llChild.visibility = View.VISIBLE
            ivExpand.setImageResource(R.mipmap.ic_expand_arrow_up)
        } else {
            llChild.visibility = View.GONE
            ivExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
        }
        // The tap flips this row's child list and writes 1 or 0 into the map under the chapter id,
        // so a later rebind keeps the row as it was left.
        holder.itemView.setOnClickListener {
            if (llChild.visibility == View.VISIBLE) {
                llChild.visibility = View.GONE
                ivExpand.setImageResource(R.mipmap.ic_expand_arrow_down)
                if (map != null) {
                    map!![data.id] = 0
                }
            } else {
                llChild.visibility = View.VISIBLE
                ivExpand.setImageResource(R.mipmap.ic_expand_arrow_up)
                if (map != null) {
                    map!![data.id] = 1
                }
            }
            // Rebinds every row, and each row reads its state back from the map.
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 跳转章节勘误详情页面
     */
    private fun goCorrectChapterDetailPage(item: ChapterTree) {
        CorrectBookDetailListActivity.newIntent(requireContext(), item)
    }

    override fun requestData(page: Int) {
        DataManager.getInstance().bookErrataOfficialtree(bookId)
            .subscribe(object : DataHelper.OnResultListener<List<ChapterTree>> {
                override fun onFail(code: Int?, message: String?) {
                    overLoad()
                }

                override fun onSuccess(response: BaseResponse<List<ChapterTree>>) {
                    setData(response.data)
                }
            })
    }

    override fun setEmptyView(adapter: EmptyAdapter<ChapterTree>?) {
        // Shown when the fetched tree has no chapters.
        adapter?.setEmptyView(R.layout.layout_empty_view) { holder ->
            holder.setText(R.id.tv_empty, "还没有讲义勘误问答哦~")
            val ivEmpty = holder.getView<ImageView>(R.id.iv_empty)
            ivEmpty.setImageResource(R.mipmap.ic_empty_no_correct)
        }
    }

    companion object {
        fun newInstance(bookId: Int): OfficialChapterFragment {
            val args = Bundle()
            // Uses the same "bookId" key that initView reads.
            args.putInt("bookId", bookId)
            val fragment = OfficialChapterFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
