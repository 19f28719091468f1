/*
 * Shows a paged list of official errata entries for one book, optionally narrowed to one chapter.
 * newInstance stores the ids in the fragment arguments, and initView copies them into bookId and
 * chapterId. requestData sends both ids and the page number to bookErrataOfficiallist, passes the
 * returned list to setData and turns load-more on or off from the pager. onItemConvert fills each
 * row with the page number, formatted creation time, content and up to three comma-separated
 * question images. When there are no entries, setEmptyView supplies a fixed message and image.
 */
package com.sellatia.cpa.ui.my.correct

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.correct.OfficialListBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ShowPicDialog
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder

class OfficialCorrectListFragment : BaseRecycleFragment<OfficialListBean>() {

    /**
     * Starts at 0 and is replaced in initView by the "bookId" argument when arguments exist; every
     * page request sends it unchanged.
     */
    var bookId = 0
    /**
     * A null value sends no chapter to bookErrataOfficiallist; initView sets it from the
     * "chapterId" argument.
     */
    var chapterId: Int? = null

    companion object {
        fun newInstance(bookId: Int, chapterId: Int?): OfficialCorrectListFragment {
            val bundle = Bundle()
            bundle.putInt("bookId", bookId)
            // The key is written only for a non-null chapter, so initView falls back to its
            // default of 0 and turns that into null; a chapter id of 0 passed here is also read
            // back as null.
            if (chapterId != null) {
                bundle.putInt("chapterId", chapterId)
            }
            val fragment = OfficialCorrectListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.item_correct_detail
    }

    override fun initView() {
        arguments?.let {
            bookId = it.getInt("bookId", bookId)
            chapterId = it.getInt("chapterId", 0)
            // 0 means no chapter was given
            if (chapterId == 0) {
                chapterId = null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemConvert(holder: ViewHolder, data: OfficialListBean, position: Int) {
        holder.getView<TextView>(R.id.tv_title)
        holder.getView<TextView>(R.id.tv_page).let {
            it.text = "页码：${data.pageNumber}"
        }
        holder.getView<TextView>(R.id.tv_date).let {
            it.text = DateUtil.getDateString(data.createTime, "yyyy-MM-dd HH:mm")
        }
        // A non-empty contentUrl takes precedence; the question text is shown only when contentUrl
        // is empty.
        holder.getView<ShowTopicView>(R.id.stv_content).let {
            if (!StringUtils.isEmpty(data.contentUrl)){
                it.setTopicContent(data.contentUrl)
            }else{
                it.setTopicContent(data.question)
            }
        }
        holder.getView<View>(R.id.ll_imgs).let { ll_imgs ->
            if (StringUtils.isEmpty(data.questionImgs)) {
                ll_imgs.visibility = View.GONE
            } else {
                ll_imgs.visibility = View.VISIBLE
                try {
                    val iv_img_1 = holder.getView<ImageView>(R.id.iv_img_1)
                    val iv_img_2 = holder.getView<ImageView>(R.id.iv_img_2)
                    val iv_img_3 = holder.getView<ImageView>(R.id.iv_img_3)
                    // All three slots are hidden first because a recycled holder may still show
                    // images from an earlier item; only slots that get a non-empty part are shown
                    // again.
                    iv_img_1.visibility = View.GONE
                    iv_img_2.visibility = View.GONE
                    iv_img_3.visibility = View.GONE
                    // Each comma-separated part maps to a slot by its index: "a,,b" splits into a,
                    // an empty part and b, so the first slot shows a, the second stays hidden and
                    // the third shows b; parts after the third are ignored.
                    val imgs = data.questionImgs.split(",")
                    for (i in imgs.indices) {
                        if (!StringUtils.isEmpty(imgs[i])) {
                            when (i) {
                                0 -> {
                                    iv_img_1.visibility = View.VISIBLE
                                    Glide.with(this).load(imgs[i]).into(iv_img_1)
                                    // The listener captures this part's URL and opens it in a
                                    // ShowPicDialog on the child fragment manager, and each slot
                                    // uses its own tag.
                                    iv_img_1.setOnClickListener {
                                        ShowPicDialog(imgs[i]).show(childFragmentManager, "ShowPicDialog1")
                                    }
                                }
                                1 -> {
                                    iv_img_2.visibility = View.VISIBLE
                                    Glide.with(this).load(imgs[i]).into(iv_img_2)
                                    iv_img_2.setOnClickListener {
                                        ShowPicDialog(imgs[i]).show(childFragmentManager, "ShowPicDialog2")
                                    }
                                }
                                2 -> {
                                    iv_img_3.visibility = View.VISIBLE
                                    Glide.with(this).load(imgs[i]).into(iv_img_3)
                                    iv_img_3.setOnClickListener {
                                        ShowPicDialog(imgs[i]).show(childFragmentManager, "ShowPicDialog3")
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

    }

    /**
     * The base class passes the page to load, and the returned entries go to setData.
     */
    override fun requestData(page: Int) {
        DataManager.getInstance().bookErrataOfficiallist(bookId, chapterId, page).subscribe(object :
            DataHelper.OnResultListener<ListBean<OfficialListBean>> {

            override fun onFail(code: Int?, message: String?) {
                // On failure the base class is only told that loading has ended; no data is set.
                overLoad()
            }

            override fun onSuccess(response: BaseResponse<ListBean<OfficialListBean>>) {
                setData(response.data.list)
                // Load-more stays on while the requested page is below totalPage: with totalPage
                // 3, page 2 keeps it on and page 3 turns it off.
                if (response.data.pager.totalPage <= page) {
                    setLoadMoreAble(false)
                } else {
                    setLoadMoreAble(true)
                }
            }
        })

    }

    /**
     * The adapter shows this layout when the list has no entries, with a fixed message and image.
     */
    override fun setEmptyView(adapter: EmptyAdapter<OfficialListBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view, EmptyAdapter.ConvertEmptyView { holder ->
            holder.setText(R.id.tv_empty, "还没有讲义勘误问答哦~")
            holder.getView<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.ic_empty_no_correct)
        })
    }

}
