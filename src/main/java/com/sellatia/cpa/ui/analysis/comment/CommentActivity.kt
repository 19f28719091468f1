/*
 * Shows the comments of one topic as a paged list. Each comment has like, reply, report or delete
 * actions and a preview of its replies. The topic arrives as an intent extra and goes with every
 * list and send request. lastPageSize and getLastId drive paging: each load after the first asks
 * for items after the last loaded id. Sending a comment or reply goes through onSend, which posts
 * the result as an event, and onAddCommentEvent then inserts it at the top of the list or into its
 * parent's replies. Likes and deletions change the bound CommentBean in place and redraw the
 * adapter instead of reloading.
 */
package com.sellatia.cpa.ui.analysis.comment

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.CommentBean
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.dialog.CommentDetailDialog
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.InputDialog
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import com.sellatia.cpa.widget.CommentChildView
import com.sellatia.cpa.widget.UserAvatarView
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_topic_comment.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 话题评论界面
 */
class CommentActivity : BaseRecycleActivity<CommentBean>() {

    /**
     * Set once in initView from the intent. onAddCommentEvent compares it with != to ignore
     * comments for other topics, and a null value makes showMoreDialog do nothing.
     */
    var topicBean: RequestTopicBean? = null
    /**
     * One InputDialog reused for both top-level comments and replies; showInputDialog rebinds its
     * listener on every open.
     */
    var dialog: InputDialog? = null
    /**
     * Size of the most recent page; it starts at 10 so the first load-more request is always sent.
     */
    private var lastPageSize = 10

    companion object {
        /**
         * Starts the activity directly rather than returning the intent; the "topic" key must
         * match the one read in initView.
         */
        fun newIntent(context: Context, topic: RequestTopicBean) {
            val intent = Intent(context, CommentActivity::class.java)
            intent.putExtra("topic", topic)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        super.initView()
        setRefreshAble(false)
        setTitleText(getString(R.string.str_topic_comment))
        // Read before refresh() below, since requestData passes topicBean to the list request.
        topicBean = intent?.getSerializableExtra("topic") as RequestTopicBean?

        tv_bottom_comment.setOnClickListener {
            showInputDialog(tv_bottom_comment, null)
        }

        refresh()
    }

    override fun loadData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_topic_comment
    }

    override fun getItemLayout(): Int {
        return R.layout.item_activity_comment
    }

    override fun onItemConvert(holder: ViewHolder, data: CommentBean, position: Int) {
        val avatarView = holder.getView<UserAvatarView>(R.id.view_avatar)
        val tvUserName = holder.getView<TextView>(R.id.tv_user)
        val llLike = holder.getView<View>(R.id.ll_like)
        val tvLikeCount = holder.getView<TextView>(R.id.tv_like_count)
        val ivLikeIcon = holder.getView<ImageView>(R.id.iv_like_icon)
        val tvComment = holder.getView<TextView>(R.id.tv_comment)
        val tvTime = holder.getView<TextView>(R.id.tv_time)
        val tvReply = holder.getView<TextView>(R.id.tv_reply)

        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        val llChildReply = holder.getView<LinearLayout>(R.id.ll_child_reply)
        val tvShowMore = holder.getView<TextView>(R.id.tv_show_more)
        val flMore = holder.getView<View>(R.id.fl_more)
        val vDivider = holder.getView<View>(R.id.v_divider)

        avatarView.setUserLogoUrl(data.fromUserAvatar)
        tvUserName.text = data.fromUserName
        // Example: 0 hides the count, 42 shows "42", 1500 shows "999+".
        if (data.likeCount == 0) {
            tvLikeCount.visibility = View.GONE
        } else if (data.likeCount <= 999) {
            tvLikeCount.visibility = View.VISIBLE
            tvLikeCount.text = "" + data.likeCount
        } else if (data.likeCount > 999) {
            tvLikeCount.visibility = View.VISIBLE
            tvLikeCount.text = "999+"
        }
        tvShowMore.text = "查看全部" + data.replyCount + "条回复"

        // Status 3 is the value doDelComment assigns after a successful delete: such rows lose
        // reply, like, time and menu controls and show grey text. Every view's visibility is set
        // in both branches because ViewHolders are reused across rows.
        when (data.displayStatus) {
            3 -> {
                tvReply.visibility = View.GONE
                llLike.visibility = View.GONE
                vDivider.visibility = View.GONE
                flMore.visibility = View.GONE
                tvTime.visibility = View.GONE
                tvComment.setTextColor(ContextCompat.getColor(this, R.color.text_gray))
            }
            else -> {
                vDivider.visibility = View.VISIBLE
                tvReply.visibility = View.VISIBLE
                llLike.visibility = View.VISIBLE
                flMore.visibility = View.VISIBLE
                tvTime.visibility = View.VISIBLE
                tvComment.setTextColor(ContextCompat.getColor(this, R.color.text_black))
            }
        }

        // Listeners are reassigned on each bind so a reused row never acts on the previous row's
        // comment; an already liked comment only shows a toast.
        if (data.liked == 1) {
            ivLikeIcon.setImageResource(R.mipmap.ic_licked)
            llLike.setOnClickListener { showToast(getString(R.string.str_already_click_lick)) }
        } else {
            ivLikeIcon.setImageResource(R.mipmap.ic_not_lick)
            llLike.setOnClickListener { addLick(data) }
        }

        tvComment.text = data.content
        tvTime.text = DateUtil.mill2CommentTime(data.createTime)
        tvReply.setOnClickListener { showInputDialog(tvReply, data) }

        if (data.children.isNullOrEmpty()) {
            llChild.visibility = View.GONE
        } else {
            llChild.visibility = View.VISIBLE
            // Cleared before re-adding so rebinding a reused row does not stack duplicate reply
            // views.
            llChildReply.removeAllViews()
            for (child in data.children!!) {
                val commentChildView = CommentChildView(this)
                commentChildView.setCommentData(child)
                llChildReply.addView(commentChildView)
            }
            if (data.hasMoreReply == 1) {
                tvShowMore.visibility = View.VISIBLE
            } else {
                tvShowMore.visibility = View.GONE
            }
        }

        llChild.setOnClickListener { showMoreDialog(data) }
        flMore.setOnClickListener { showSettingDialog(data) }

    }

    /**
     * 展示更多回复
     *
     * @param data 当前评论信息
     */
    private fun showMoreDialog(data: CommentBean) {
        // With no topic loaded, tapping a reply preview does nothing.
        if (topicBean != null) {
            val commentDetailDialog = CommentDetailDialog(data, topicBean!!)
            commentDetailDialog.show(supportFragmentManager, "showMoreDialog")
        }
    }

    /**
     * 显示回复dialog
     *
     * @param tvHint 输入框底部显示的提示
     * @param comment 评论信息
     */
    private fun showInputDialog(tvHint: View?, comment: CommentBean?) {
        // Created lazily and kept, so the same dialog instance serves every reply target.
        if (dialog == null) {
            dialog = InputDialog()
        }
        // The listener is replaced on each call, so send and dismiss act on the comment that
        // opened the dialog this time.
        dialog?.setInputDialogListener(object : InputDialog.InputDialogListener {
            override fun onSendClick(input: String) {
                onSend(content = input, data = comment)
            }

            override fun onDismiss(input: String) {
                // On dismiss the unsent text is kept as a draft: on the opening view's tag and,
                // for replies, on the comment's tempContent.
                tvHint?.tag = input
                comment?.tempContent = input
                showLog("tvHint?.tag = " + tvHint?.tag)
                if (tvHint == tv_bottom_comment) {
                    tv_bottom_comment?.text = input
                }
                hideKeyboard()
            }
        })

        showLog("tvHint?.tag = " + tvHint?.tag)

        // Draft restore order: the reply's own tempContent first, then the bottom bar's stored
        // tag, otherwise an empty box. Tags stored on reply buttons are not read back here.
        if (!StringUtils.isEmpty(comment?.tempContent)) {
            dialog?.setContentText(comment!!.tempContent)
        } else {
            if (tvHint == tv_bottom_comment && tvHint?.tag != null) {
                dialog?.setContentText(tvHint?.tag as String)
            } else {
                dialog?.setContentText("")
            }
        }

        if (comment != null) {
            dialog?.setHintText("回复 " + comment.fromUserName)
        } else {
            dialog?.setHintText(getString(R.string.str_please_input_comment))
        }

        dialog?.show(supportFragmentManager, "showInputCommentDialog")
        showKeyboard()
    }

    /**
     * 评论
     *
     * @param content 输入框的内容
     * @param data 被回复的评论，为空时直接评论话题
     */
    fun onSend(content: String, data: CommentBean?) {
        // A null target means a top-level comment, sent with parent id 0; onAddCommentEvent uses
        // the same 0 to decide where to insert.
        val parentId = if (data == null) 0L else data.id
        val commentBean = DataManager.getInstance().addComment(topicBean, parentId, content)
        commentBean.subscribe(object : DataHelper.OnResultListener<CommentBean> {
            override fun onSuccess(response: BaseResponse<CommentBean>) {
                showToast("发送成功！")
                dialog?.setContentText("")
                dialog?.dismiss()
                // Attaching the current topic lets the != check in onAddCommentEvent accept this
                // comment.
                response.data.topicBean = topicBean
                addCommentToList(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
    }

    /**
     * 评论成功后发送事件通知刷新界面
     *
     * @param data 评论信息
     */
    fun addCommentToList(data: CommentBean) {
        showLog("评论成功 $data")
        // The new comment is not added here directly; it reaches the list through this event,
        // handled by onAddCommentEvent.
        EventBus.getDefault().post(data, "tag_send_comment_success")
    }

    @Subscriber(tag = "tag_send_comment_success")
    fun onAddCommentEvent(data: CommentBean){
        showLog("onAddCommentEvent $data")
        // Events for any other topic are dropped.
        if(data.topicBean != topicBean)return
        if (data.parentId == (0).toLong()){
            // Top-level comments go to the head of the list, so the newest appears first.
            getListData()?.add(0, data)
            getAdapter()?.notifyDataSetChanged()
        }else{
            getListData()?.let {
                for (i in it.indices){
                    // A reply is prepended to the children of every item whose id equals its
                    // parentId. If none matches, the list is unchanged but is still redrawn.
                    if(it[i].id == data.parentId){
                        if(it[i].children == null){
                            it[i].children = ArrayList()
                        }
                        it[i].children?.add(0, data)
                    }
                }
                getAdapter()?.notifyDataSetChanged()
            }
        }
    }

    /**
     * 点赞评论
     *
     * @param comment 当前点赞的评论的数据
     */
    private fun addLick(comment: CommentBean) {
        val addLike = DataManager.getInstance().commentLike(comment.id)
        addLike.subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onSuccess(response: BaseResponse<Void>) {
                showToast(getString(R.string.str_add_lick_success))    //点赞成功
                // The bean is updated in place instead of refetched, so onItemConvert swaps the
                // icon and the next tap only shows the already-liked toast.
                comment.liked = 1  //是否点赞
                comment.likeCount += 1
                getAdapter()?.notifyDataSetChanged()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })

    }

    /**
     * 显示设置dialog， 只有回复人才有删除，其他人只有举报
     *
     * @param data 当前评论信息
     */
    private fun showSettingDialog(data: CommentBean) {
        val items = ArrayList<ListSelectBottomDialog.Item>()
        val reportItem = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "举报"
            }
        }
        val delItem = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String {
                return "删除"
            }
        }
        // Exactly one option is offered: delete for the author's own comment, report for anyone
        // else's.
        if (data.fromUserId == appModel.userID) {       //本人的回复 可以删除
            items.add(delItem)
        } else {                                        //不是本人的评论 可以举报
            items.add(reportItem)
        }

        val listSelectBottomDialog = ListSelectBottomDialog(
            items, object : ListSelectBottomDialog.OnItemClick {
                override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                    // Dispatch compares the label strings, so they must stay identical to those
                    // returned by reportItem and delItem.
                    if (mItem.getContentString() == "举报") {       //去举报界面
                        goReportActivity(data)
                    } else if (mItem.getContentString() == "删除") {  //去删除
                        showDelCommentDialog(data)
                    }
                }
            })
        listSelectBottomDialog.show(supportFragmentManager, "showSettingDialog")
    }

    /**
     * 显示删除dialog
     *
     * @param data 当前评论信息
     */
    private fun showDelCommentDialog(data: CommentBean) {
        val commonConfirmDialog = CommonConfirmDialog.getBuilder()
            .setInfo(getString(R.string.str_comfirm_del_comment))
            .setRightButtonText(getString(R.string.str_del))
            .setRightButtonOnClick(View.OnClickListener {
                doDelComment(data) //点了删除
            })
            .setRightButtonColor(R.color.text_red)
            .setLeftButtonText(getString(R.string.str_not_del_now))
            .build()
        commonConfirmDialog.show(supportFragmentManager, "showDelCommentDialog")
    }

    /**
     * 跳转举报界面
     *
     * @param data 当前评论信息
     */
    private fun goReportActivity(data: CommentBean) {
        ReportCommentActivity.newIntent(this, data)
    }

    /**
     * 删除评论
     *
     * @param data 当前评论信息
     */
    private fun doDelComment(data: CommentBean) {
        val deleteComment = DataManager.getInstance().deleteComment(data.id)
        deleteComment.subscribe(object : DataHelper.OnResultListener<Void> {

            override fun onSuccess(response: BaseResponse<Void>) {
                showToast(response.msg)
                // The deleted comment stays in the list as a placeholder: status 3 and the
                // replacement text make onItemConvert render it grey without actions.
                data.displayStatus = 3
                data.content = getString(R.string.str_comment_be_del)
                getAdapter()?.notifyDataSetChanged()
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
    }

    override fun requestData(page: Int) {
        // A null list or page 1 always falls through to a request.
        val size = getListData()?.size
        // Pages hold 10 items. If, after page 1, the last page came back with fewer than 10 items,
        // there is nothing more to fetch, so no request is sent. A full last page still triggers
        // one more request.
        if (size != null && page != 1 && lastPageSize < 10) {
            showToast(getString(R.string.toast_no_more_comment))
            overLoad()
        } else {
            // Sends the topic, a fixed 1, the cursor id from getLastId and a page size of 10. The
            // 10 must match the lastPageSize check above.
            val scoringComment = DataManager.getInstance().scoringComment(
                topicBean,
                1,
                getLastId(),
                10
            )

            scoringComment.subscribe(
                object : DataHelper.OnResultListener<List<CommentBean>> {
                    override fun onSuccess(response: BaseResponse<List<CommentBean>>) {
                        // A null data list counts as 0 items, which ends paging on the next load.
                        lastPageSize = response.data?.size ?: 0
                        setData(response.data)
                    }

                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        overLoad()
                    }
                }
            )
        }
    }

    /**
     * 获取最后一个数据的id，用于分页请求
     */
    private fun getLastId(): Long {
        // Paging cursor: 0 on page 1 or an empty list, otherwise the id of the last loaded item.
        // Example: page 3 with 20 items loaded returns the id at index 19.
        return if (getListData() != null && !getListData().isNullOrEmpty() && getPage() > 1) {
            getListData()?.get(getListData()!!.size - 1)?.id!!
        } else 0
    }
}
