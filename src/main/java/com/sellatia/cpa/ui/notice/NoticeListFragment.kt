/*
 * Shows a paged list of notices of the type given by noticeType, draws each row, and lets the user
 * delete a notice after confirming or open its detail page. requestData asks DataManager for a
 * page and passes the returned list to setData; on failure it shows the message and calls
 * overLoad. A delete click opens a confirm dialog, whose confirm button calls deleteNotice under a
 * loading dialog and reloads the list on success. Subclasses can override noticeType and the typed
 * onItemConvert to change what is loaded and how rows look.
 */
package com.sellatia.cpa.ui.notice

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.NoticeBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * The base class is typed on Any, so each row is cast to NoticeBean before it is bound.
 */
open class NoticeListFragment : BaseRecycleFragment<Any>() {

    companion object {
        fun newInstance(): NoticeListFragment {
            val args = Bundle()

            val fragment = NoticeListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initView() {
    }

    override fun getItemLayout(): Int {
        return R.layout.item_notice_list

    }

    /**
     * The page number is passed to the server unchanged. Only the list part of the response
     * reaches setData.
     */
    override fun requestData(page: Int) {
        DataManager.getInstance()
            .getNoticeList(noticeType, page)
            .subscribe(object : DataHelper.OnResultListener<ListBean<NoticeBean>> {
                override fun onSuccess(response: BaseResponse<ListBean<NoticeBean>>) {
                    setData(response.data.list)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }
            })
    }

    /**
     * Defaults to 1. Subclasses override it to load another notice type from the same endpoint.
     */
    open val noticeType:Int
    get() = 1


    override fun onItemConvert(holder: ViewHolder, t: Any, position: Int) {
        // The cast assumes every item is a NoticeBean. This holds while requestData supplies only
        // NoticeBean lists, but other item types would throw ClassCastException here.
        onItemConvert(holder, t as NoticeBean, position)
    }

    open fun onItemConvert(holder: ViewHolder, t: NoticeBean, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        val ivDel = holder.getView<View>(R.id.iv_del)
        val unRead = holder.getView<View>(R.id.view_un_read)
        tvTitle.text = t.title
        tvTime.text = DateUtil.mill2DateMin(t.createTime)

        // The listener is set on every bind, so a recycled row always deletes the notice it now
        // shows.
        ivDel.setOnClickListener {
            showDelDialog(t)
        }
        //未读
        if ( t.isRead == 0){
            unRead.visibility = View.VISIBLE
        }else{
            unRead.visibility = View.GONE
        }

        // Items with contentType 2 show no body text. Setting an empty string clears text left
        // over from a recycled row.
        if (t.contentType != 2) {
            tvContent.text = t.content
        }else{
            tvContent.text =""
        }

        holder.itemView.setOnClickListener {
            goDetailPage(t)
        }
    }

    private fun showDelDialog(t: NoticeBean) {
        CommonConfirmDialog.getBuilder()
            .setInfo(getString(R.string.str_confirm_del_notice))
            .setLeftButtonText(getString(R.string.str_not_del))
            .setRightButtonColor(R.color.text_orange)
            .setRightButtonText(getString(R.string.str_confirm_del))
            .setLeftButtonColor(R.color.text_black)
            .setRightButtonOnClick(View.OnClickListener { doDelNotice(t) })
            .build().show(
                childFragmentManager, "showDelDialog"
            )
    }

    private fun doDelNotice(t: NoticeBean) {
        // The loading dialog is dismissed on both result paths, but the list is reloaded only on
        // success.
        showLoadingDialog()
        DataManager.getInstance()
            .deleteNotice(t.id)
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    showToast(response.msg)
                    dismissLoadingDialog()
                    refresh()
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })

    }

    override fun setEmptyView(adapter: EmptyAdapter<Any>?) {
        // A null adapter means no empty view is set.
        adapter?.setEmptyView(
            R.layout.layout_empty_view,
            object : EmptyAdapter.ConvertEmptyView {
                override fun convertEmptyView(holder: ViewHolder?) {
                    // Fills the shared empty layout with the notice-specific image and text.
                    val ivEmpty = holder!!.getView<ImageView>(R.id.iv_empty)
                    val tvEmpty = holder!!.getView<TextView>(R.id.tv_empty)
                    ivEmpty.setImageResource(R.mipmap.ic_empty_no_news)
                    tvEmpty.text = getString(R.string.str_empty_notice_news)
                }

            })
    }

    private fun goDetailPage(t: NoticeBean) {
        // Hands the context and the notice id to NoticeDetailActivity.newIntent.
        NoticeDetailActivity.newIntent(requireContext(), t.id)
    }

}
