/*
 * Shows a paged list of the user's submitted errata questions for one subject type. It is built on
 * BaseRecycleFragment, which calls requestData for each page and onItemConvert for each row. The
 * subject type arrives through newInstance's arguments and is read in initView. It is then reused
 * by the data request, the add button and the comment screen. Each row shows the book, page, time,
 * question text, up to three images, the answer if there is one, and an evaluate button whose
 * state follows whether evaluation content exists.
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
import com.sellatia.cpa.mvp.bean.correct.MyCorrectListBean
import com.sellatia.cpa.ui.my.correct.add.AddCorrect1Activity
import com.sellatia.cpa.ui.my.correct.add.CommentCorrectActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ShowPicDialog
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder

class MyCorrectListFragment : BaseRecycleFragment<MyCorrectListBean>() {

    /**
     * Stays 0 until initView reads the "subjectType" argument; every request and every launched
     * screen uses the value held at that moment.
     */
    var subjectType = 0
    override fun layoutId(): Int {
        return R.layout.fragment_my_correct_list
    }

    override fun getItemLayout(): Int {
        return R.layout.item_my_correct_detail
    }

    /**
     * Visibility is set explicitly on both sides of each branch below because the holder may be
     * reused from a row with different data.
     */
    override fun onItemConvert(holder: ViewHolder, data: MyCorrectListBean, position: Int) {
        val tvTitle = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
        val tvPage = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_page)
        val tvTime = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_time)
        val stvContent = holder.getView<ShowTopicView>(R.id.stv_content)
        val llImgs = holder.getView<View>(R.id.ll_imgs)
        val ivImg1 = holder.getView<ImageView>(R.id.iv_img_1)
        val ivImg2 = holder.getView<ImageView>(R.id.iv_img_2)
        val ivImg3 = holder.getView<ImageView>(R.id.iv_img_3)
        val tvRecommend = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_recommend)
        val tvComment = holder.getView<TextView>(R.id.tv_comment)
        val stvRecommend = holder.getView<ShowTopicView>(R.id.stv_recommend)


        tvTitle?.text = data.bookName
        stvContent?.setTopicContent(data.question)
        tvPage?.text = "页码：${data.pageNumber}"
        val createTime = data.createTime
        tvTime?.text = DateUtil.getDateString(createTime, "yyyy-MM-dd HH:mm")

        // 图片
        if(StringUtils.isEmpty(data.questionImgs)) {
            llImgs?.visibility = View.GONE
        } else {
            llImgs?.visibility = View.VISIBLE
            try {
                // All three views are hidden first so a recycled row with fewer images does not
                // keep showing earlier ones; each non-blank entry then reveals its own view.
                ivImg1?.visibility = View.GONE
                ivImg2?.visibility = View.GONE
                ivImg3?.visibility = View.GONE
                // Only the first three entries get a view, and blank entries are skipped: "a,,c"
                // shows images 1 and 3 and leaves image 2 hidden, and a fourth entry is ignored.
                var imgs = data.questionImgs.split(",")
                imgs?.forEachIndexed { index, s ->
                    if(!StringUtils.isEmpty(s)) {
                        when(index) {
                            0 -> {
                                ivImg1?.visibility = View.VISIBLE
                                Glide.with(this).load(s).into(ivImg1)
                                // The click opens the full-size picture of the same entry in a
                                // dialog hosted by this fragment's child fragment manager.
                                ivImg1?.setOnClickListener {
                                    // 点击查看大图
                                    ShowPicDialog(imgs[index]).show(childFragmentManager, "ShowPicDialog1")
                                }
                            }
                            1 -> {
                                ivImg2?.visibility = View.VISIBLE
                                Glide.with(this).load(s).into(ivImg2)
                                ivImg2?.setOnClickListener {
                                    // 点击查看大图
                                    ShowPicDialog(imgs[index]).show(childFragmentManager, "ShowPicDialog2")
                                }
                            }
                            2 -> {
                                ivImg3?.visibility = View.VISIBLE
                                Glide.with(this).load(s).into(ivImg3)
                                ivImg3?.setOnClickListener {
                                    // 点击查看大图
                                    ShowPicDialog(imgs[index]).show(childFragmentManager, "ShowPicDialog3")
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {

            }
        }

        // Without an answer, the tvRecommend placeholder shows and the evaluate button stays
        // hidden; with one, the answer text replaces the placeholder and the button appears.
        if(StringUtils.isEmpty(data.answer)) {
            // 还没有回复
            tvComment?.visibility = View.GONE
            tvRecommend?.visibility = View.VISIBLE
            stvRecommend?.visibility = View.GONE
        } else {
            tvRecommend?.visibility = View.GONE
            stvRecommend?.visibility = View.VISIBLE
            stvRecommend?.setTopicContent(data.answer)
            tvComment?.visibility = View.VISIBLE
        }

        // This runs even when tvComment is hidden, so its text, background and listener are always
        // in a known state for the row.
        if(StringUtils.isEmpty(data.evaluationContent)) {
            tvComment?.text = "评价"
            tvComment?.setBackgroundResource(R.drawable.button_yellow_small_bg)
            tvComment?.setOnClickListener {
                // Copies the fragment's subject type onto the item so the comment screen receives
                // it together with the row's data.
                data.subjectType = subjectType
                CommentCorrectActivity.newIntent(requireContext(), data)
            }
        } else {
            tvComment?.text = "已评价"
            tvComment?.setBackgroundResource(R.drawable.shape_gray_bg_3dp)
            // An empty listener replaces any evaluate action left on the recycled view, so tapping
            // an already evaluated row does nothing.
            tvComment?.setOnClickListener {

            }
        }

    }

    override fun initView() {
        arguments?.let {
            // The current value is kept when the key is missing; the key must match the one
            // written in newInstance.
            subjectType = it.getInt("subjectType", subjectType)
        }

        requireView().findViewById<TextView>(R.id.tv_add_correct).setOnClickListener {
            // Only VIP users may open the add screen; everyone else gets a toast instead.
            if(appModel.isVip) {
                AddCorrect1Activity.newIntent(requireContext(), subjectType)
            } else {
                showToast("仅VIP学员才能提交勘误")
            }
        }
    }

    override fun setEmptyView(adapter: EmptyAdapter<MyCorrectListBean>?) {
        // Supplies the message and image shown when the list has no items.
        adapter?.setEmptyView(R.layout.layout_empty_view) { holder ->
            holder.setText(R.id.tv_empty, "您还没有提交讲义勘误问答哦~")
            val ivEmpty = holder.getView<ImageView>(R.id.iv_empty)
            ivEmpty.setImageResource(R.mipmap.ic_empty_no_correct)
        }
    }

    override fun requestData(page: Int) {
        DataManager.getInstance().bookErrataUserllist(subjectType, page)
            .subscribe(object : DataHelper.OnResultListener<ListBean<MyCorrectListBean>> {
                override fun onSuccess(response: BaseResponse<ListBean<MyCorrectListBean>>) {
                    setData(response.data.list)
                    // Loading more is turned off once the fetched page reaches the total: with
                    // totalPage 3, page 3 turns it off and page 2 keeps it on.
                    if(response.data.pager.totalPage<=page) {
                        setLoadMoreAble(false)
                    } else {
                        setLoadMoreAble(true)
                    }
                }

                // A failure only calls overLoad and leaves the load-more flag as the last
                // successful page set it.
                override fun onFail(code: Int?, message: String?) {
                    overLoad()
                }

            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         *
         * @param subjectType 科目类型
         * @return A new instance of fragment MyCorrectListFragment.
         */
        fun newInstance(subjectType: Int) =
            MyCorrectListFragment().apply {
                // Stores the subject type under the same key that initView reads.
                arguments = Bundle().apply {
                    putInt("subjectType", subjectType)
                }
            }
    }
}
