/*
 * Shows the replies under one parent comment as a paged recycler list, using the id of the last
 * loaded reply as the cursor for each further page. Each row shows the avatar, name, like count,
 * time and content, and wires up the like, reply and settings actions. A sent reply is posted on
 * the EventBus tag "tag_send_comment_success", and onAddCommentEvent puts it at the top of the
 * list when its topic and parent match. newInstance must supply the parent and topic, because
 * initView reads them from the arguments and requestData loads nothing without a parent. After
 * each successful load, the ReplyBean is also passed to an optional listener.
 */
package com.sellatia.cpa.ui.analysis.comment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.CommentBean
import com.sellatia.cpa.mvp.bean.analysis.ReplyBean
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.InputDialog
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Rows are CommentBean items held in the base class's listData and bound in onItemConvert.
 */
class CommentChildListFragment : BaseRecycleFragment<CommentBean>() {
    /**
     * showInputDialog creates this on first use and reuses it for every reply tap. onSend clears
     * it and dismisses it after a successful send.
     */
    var dialog: InputDialog? = null
    /**
     * The root of the reply thread. requestData does nothing while this is null, and
     * setCommentData compares each reply's toCommentId against its id.
     */
    var parent: CommentBean? = null
    var topicBean: RequestTopicBean? = null
    var mOnGetReplyListListener: OnGetReplyListListener? = null
    /**
     * The number of replies in the last page received. It starts at 10 so the first load-more is
     * not blocked before any response arrives.
     */
    private var lastPageSize = 10

    /*
       给评论点赞
       */
    private fun addLick(data: CommentBean) {
        // The like is marked locally only after the server succeeds. The count goes up in place
        // and the whole list is refreshed, so a count of 999 becomes 1000 and then shows as
        // "999+".
        DataManager.getInstance().commentLike(data.id).subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onSuccess(response: BaseResponse<Void?>) {
                showToast(getString(R.string.str_add_lick_success))
                data.liked = 1
                data.likeCount = data.likeCount + 1
                adapter?.notifyDataSetChanged()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
    }

    /*
         删除一条评论
         */
    private fun doDelComment(data: CommentBean) {
        // On success the row stays in the list instead of being removed. Its content is replaced
        // and displayStatus is set to 3, which onItemConvert draws grey with the actions hidden.
        DataManager.getInstance().deleteComment(data.id).subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onSuccess(response: BaseResponse<Void?>) {
                showToast(response.msg)
                data.displayStatus = 3
                data.content = getString(R.string.str_comment_be_del)
                adapter?.notifyDataSetChanged() //删除后刷新界面
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
    }

    /*
      获取上次请求的最后一条评论的id
      */
    private val lastId: Long
        get() = if (listData != null && !listData!!.isEmpty() && page > 1) {
            listData!![listData!!.size - 1].id
        } else 0

    private fun goReportActivity(data: CommentBean) {
        // Opens the report screen for this comment.
        ReportCommentActivity.newIntent(requireContext(), data)
    }

    private fun showDelCommentDialog(data: CommentBean) {
        // Deletion runs only from the right button. The left button gets no click handler here.
        val dialog = CommonConfirmDialog.getBuilder()
            .setInfo(getString(R.string.str_comfirm_del_comment))
            .setRightButtonText(getString(R.string.str_del))
            .setRightButtonOnClick(object : View.OnClickListener {
                override fun onClick(v: View) {
                    doDelComment(data) //点击了删除按钮
                }
            })
            .setRightButtonColor(R.color.text_red)
            .setLeftButtonText(getString(R.string.str_not_del_now))
            .build()
        dialog.show(childFragmentManager, "showDelCommentDialog")
    }

    /**
     * 显示输入框
     */
    private fun showInputDialog(tvHint: View?, data: CommentBean?) {
        // The same dialog instance is reused, but its listener is replaced on each call. This way
        // a send targets the comment tapped most recently.
        if (dialog == null) dialog = InputDialog()
        dialog?.setInputDialogListener(object : InputDialog.InputDialogListener {
            // On dismiss the draft is kept on the view's tag and on the comment's tempContent, so
            // reopening the dialog can restore it.
            override fun onDismiss(input: String) {
                tvHint?.tag = input
                data?.tempContent = input
                showLog("tvHint?.tag = " + tvHint?.tag)
                // Only the bottom comment box shows the draft text. Reply buttons in rows keep the
                // draft only on their tag and the comment.
                if (tvHint === view?.findViewById<View>(R.id.tv_bottom_comment)) {
                    val tvBottomComment: TextView? =
                        view?.findViewById(R.id.tv_bottom_comment)
                    tvBottomComment?.text = input
                }
                hideKeyboard()
            }

            override fun onSendClick(input: String) {
                onSend(input, data)
            }
        })
        showLog("tvHint?.tag = " + tvHint?.tag)
        // Draft text is chosen in this order: the comment's own tempContent, then the bottom box's
        // tag, otherwise empty.
        if (!StringUtils.isEmpty(data?.tempContent)) {
            dialog?.setContentText(data!!.tempContent)
        } else if (tvHint === view?.findViewById<View>(R.id.tv_bottom_comment)
            && tvHint?.tag != null
        ) {
            dialog?.setContentText(tvHint.tag as String)
        } else {
            dialog?.setContentText("")
        }
        // A reply (data not null) names the user being replied to. A top-level comment gets the
        // generic prompt instead.
        if (data != null) {
            dialog?.setHintText("回复 " + data.fromUserName)
        } else {
            dialog?.setHintText(getString(R.string.str_please_input_comment))
        }
        dialog?.show(childFragmentManager, "showInputCommentDialog")
        showKeyboard() //自动弹起键盘
    }

    /*
        显示设置的dialog
        */
    private fun showSettingDialog(data: CommentBean) {
        // The menu always has exactly one item: delete for the current user's own comments, report
        // for anyone else's.
        val list = ArrayList<ListSelectBottomDialog.Item>()
        val reportItem = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "举报"
            }
        }
        val deleteItem = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "删除"
            }
        }
        if (data.fromUserId == appModel.userID) {
            list.add(deleteItem)
        } else {
            list.add(reportItem)
        }
        val dialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                // Items are recognised by their display string, so these labels must match the
                // ones returned by the items above.
                if (mItem.getContentString() == "举报") {
                    goReportActivity(data)
                } else if (mItem.getContentString() == "删除") {
                    showDelCommentDialog(data)
                }
            }
        })
        dialog.show(childFragmentManager, "showSettingDialog")
    }

    /*
        将回复通知到child list
       */
    fun addCommentToList(data: CommentBean) {
        // Posting the comment instead of inserting it directly lets every listening fragment
        // decide, by topic and parent, whether the reply belongs to it.
        EventBus.getDefault().post(data, "tag_send_comment_success")
    }

    override fun getItemLayout(): Int = R.layout.item_activity_comment

    override fun initView() {
        // These keys must match the ones written in newInstance.
        val bundle = arguments
        topicBean = bundle?.getSerializable("topicQO") as RequestTopicBean?
        parent = bundle?.getSerializable("parent") as CommentBean?
        setRefreshAble(false)
    }

    /**
     * Receives replies posted by addCommentToList. A reply is accepted only if its topicBean
     * equals this fragment's and its parentId equals the parent's id. It is inserted at index 0,
     * so the newest appears first.
     */
    @Subscriber(tag = "tag_send_comment_success")
    fun onAddCommentEvent(data: CommentBean) {
        if (data.topicBean == topicBean && data.parentId == parent!!.id) {
            if (listData != null) {
                listData!!.add(0, data)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Binds one reply row. Every visibility and listener is set on both branches because row views
     * are reused for other items.
     */
    override fun onItemConvert(holder: ViewHolder, data: CommentBean, position: Int) {
        val avatar_img = holder.getView<UserAvatarView>(R.id.avatar_img)
        val tv_name = holder.getView<TextView>(R.id.tv_name)
        val tv_lick_count = holder.getView<TextView>(R.id.tv_lick_count)
        val iv_lick = holder.getView<ImageView>(R.id.iv_lick)
        val ll_lick = holder.getView<View>(R.id.ll_lick)
        val tv_content = holder.getView<TextView>(R.id.tv_content)
        val tv_time = holder.getView<TextView>(R.id.tv_time)
        val tv_reply = holder.getView<TextView>(R.id.tv_reply)
        val iv_setting = holder.getView<View>(R.id.iv_setting)
        val view_point = holder.getView<View>(R.id.view_point)
        avatar_img.setUserLogoUrl(data?.fromUserAvatar)
        tv_name.text = data?.fromUserName
        // displayStatus 3 marks a deleted comment: everything but the avatar, name and replaced
        // text is hidden, and the text turns grey.
        if (data?.displayStatus == 3) {
            tv_reply.visibility = View.GONE
            ll_lick.visibility = View.GONE
            view_point.visibility = View.GONE
            tv_time.visibility = View.GONE
            iv_setting.visibility = View.GONE
            tv_content.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        } else {
            view_point.visibility = View.VISIBLE
            tv_reply.visibility = View.VISIBLE
            ll_lick.visibility = View.VISIBLE
            iv_setting.visibility = View.VISIBLE
            tv_time.visibility = View.VISIBLE
            tv_content.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        }

        //点赞数
        if (data!!.likeCount == 0) {
            tv_lick_count.visibility = View.GONE
        } else if (data.likeCount <= 999) {
            tv_lick_count.setVisibility(View.VISIBLE)
            tv_lick_count.setText("" + data.likeCount)
        } else if (data.likeCount > 999) {
            tv_lick_count.setVisibility(View.VISIBLE)
            tv_lick_count.text = "999+"
        }

        //点赞
        if (data.liked == 1) {
            iv_lick.setImageResource(R.mipmap.ic_licked)
            ll_lick.setOnClickListener { showToast(getString(R.string.str_already_click_lick)) }
        } else {
            iv_lick.setImageResource(R.mipmap.ic_not_lick)
            ll_lick.setOnClickListener { addLick(data) }
        }

        //评论时间
        tv_time.text = DateUtil.mill2CommentTime(data.createTime)
        //回复评论
        tv_reply.setOnClickListener { showInputDialog(tv_reply, data) }
        //点击设置
        iv_setting.setOnClickListener { showSettingDialog(data) }
        // Content may get a "reply to" prefix, depending on whom the reply targets.
        setCommentData(data, tv_content)

        //修改还原item样式
        holder.itemView.setBackgroundResource(R.color.bg_gray)
    }

    /*
         发送回复
         */
    fun onSend(content: String, data: CommentBean?) {
        // The reply target is the tapped comment's id, or 0 when data is null, meaning a top-level
        // comment on the topic.
        val commentId = if (data != null //回复别人那条评论
        ) data.id else 0L
        DataManager.getInstance().addComment(topicBean, commentId, content)
            .subscribe(object : DataHelper.OnResultListener<CommentBean> {
                override fun onSuccess(response: BaseResponse<CommentBean>) {
                    showToast("发送成功！")
                    if (dialog != null) {
                        dialog!!.setContentText("")
                    }
                    if (dialog != null) {
                        dialog!!.dismiss()
                    }
                    // Copying this fragment's topicBean onto the new comment makes the topic
                    // equality check in onAddCommentEvent match.
                    response.data.topicBean = topicBean //给评论设置题目
                    addCommentToList(response.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })
    }

    override fun requestData(page: Int) {
        // No request is made without a parent, so nothing loads until initView has read it from
        // the arguments.
        if (parent == null) {
            return
        }
        val rsList = listData
        val resultCount = rsList?.size
        // Pages hold 10 replies, so a last page of fewer than 10 means there is nothing more to
        // load. Page 1 always requests, so a refresh still goes out. A full last page still sends
        // one more request.
        if (resultCount != null && page != 1 && lastPageSize < 10) {
            showToast(getString(R.string.toast_no_more_comment))
            overLoad()
            return
        }
        // Asks for 10 replies to the parent after lastId. This page size matches the under-10 stop
        // check above.
        DataManager.getInstance().scoringReply(topicBean, parent!!.id, lastId, 10)
            .subscribe(object : DataHelper.OnResultListener<ReplyBean> {
                override fun onSuccess(response: BaseResponse<ReplyBean>) {
                    // The size is recorded for the next call's stop check. A null list counts as
                    // 0, so the next load-more stops.
                    lastPageSize = response.data.replies?.size ?: 0
                    setData(response.data.replies)
                    if (mOnGetReplyListListener != null) {
                        mOnGetReplyListListener!!.onGetReplyList(response.data)
                    }
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    // Calls overLoad on failure as well, just as in the no-more-data case.
                    overLoad()
                }
            })
    }

    fun setCommentData(data: CommentBean, tv_content: TextView) {
        val builder = SpannableStringBuilder()
        // With no parent, or when the reply targets a comment other than the parent, the text gets
        // a prefix: "回复" plus the grey target name. For example, with parent id 5, toCommentId 5
        // shows only the content, while toCommentId 8 shows "回复" + grey "name:  " + content.
        if (parent == null || data.toCommentId != parent!!.id) { //有人回复
            val s1 = SpannableStringBuilder()
            builder.append("回复") //回复
            s1.append(data.toUserName + ":  ") //名称
            val fg = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.text_gray)) // 设置前景色为灰色
            s1.setSpan(
                fg,
                0,
                s1.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(s1)
        }
        builder.append(data.content) //评论内容
        tv_content.text = builder
    }

    /**
     * 获取子回复列表
     */
    interface OnGetReplyListListener {
        fun onGetReplyList(bean: ReplyBean)
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnGetReplyListListener(mOnGetReplyListListener: OnGetReplyListListener) {
        this.mOnGetReplyListListener = mOnGetReplyListListener
    }

    companion object {
        /**
         * Stores both objects as Serializable under the keys that initView reads back.
         */
        fun newInstance(parent: CommentBean, topicBean: RequestTopicBean): CommentChildListFragment {
            val bundle = Bundle()
            bundle.putSerializable("parent", parent)
            bundle.putSerializable("topicQO", topicBean)
            val fragment = CommentChildListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
