/*
 * Shows one parent comment with its reply thread in a dialog anchored to the bottom of the screen,
 * and lets the user like, reply to, report or delete that comment, or close the dialog by dragging
 * it down. onViewCreated needs both parent and topicBean to be set before the view exists, or it
 * binds nothing. The header is drawn by setParentCommentData, which runs again after each
 * successful like or delete so the display follows the changed CommentBean. Replies go through one
 * reused InputDialog. A comment the server accepts is posted on EventBus under
 * "tag_send_comment_success".
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.CommentBean
import com.sellatia.cpa.mvp.bean.analysis.ReplyBean
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import com.sellatia.cpa.ui.analysis.comment.CommentChildListFragment
import com.sellatia.cpa.ui.analysis.comment.ReportCommentActivity
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.widget.UserAvatarView

import org.simple.eventbus.EventBus

class CommentDetailDialog : BaseDialogFragment {

    /**
     * The comment shown in the header. The like and delete callbacks change this same instance in
     * place and then redraw the header from it.
     */
    var parent: CommentBean? = null
    var topicBean: RequestTopicBean? = null
    /**
     * lastY holds the raw screen Y at ACTION_DOWN. offsetY holds the latest drag distance from
     * that point, where a positive value means downward, and ACTION_UP reads it to choose between
     * snapping back and dismissing.
     */
    private var lastY = 0
    private var offsetY = 0

    private var mGestureDetector: GestureDetector? = null

    /**
     * With this constructor, parent and topicBean stay null unless they are assigned before the
     * view is created. If they are still null, onViewCreated returns early.
     */
    constructor() {}

    constructor(parent: CommentBean, topicBean: RequestTopicBean) {
        this.parent = parent
        this.topicBean = topicBean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect if it runs before onCreateDialog builds the dialog, which is
        // why it is called here.
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // Clearing the decor padding and setting both dimensions to MATCH_PARENT lets the layout
        // fill the window edge to edge. The bottom gravity then only matters if the content is
        // shorter than the window.
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        //将dialog的内容放置在底部的居中。
        layoutParams?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // The changed params are assigned back to the window so that it applies them.
        window?.attributes = layoutParams
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null root, so the layout params declared on its root
        // element are not used.
        return inflater.inflate(R.layout.dialog_comment_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without both values the child list cannot be built, so the dialog stays unbound: no
        // listeners are attached and the header stays empty.
        if (parent == null || topicBean == null) {
            return
        }

        // Each time the child list reports its data, the reply count is written into tv_count. For
        // example, a replyCount of 12 shows "12条回复". The safe call on view means a report that
        // arrives after the view is gone does nothing.
        val f = CommentChildListFragment.newInstance(parent!!, topicBean!!)
        f.setOnGetReplyListListener(object : CommentChildListFragment.OnGetReplyListListener {
            override fun onGetReplyList(data: ReplyBean) {
                val title = this@CommentDetailDialog.view?.findViewById<TextView>(R.id.tv_count)
                title?.setText(data.replyCount.toString() + "条回复")
            }
        })

        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, f).commit()



        if (parent != null) {
            setParentCommentData(parent!!)
        }

        // Both the reply button and the bottom bar open the input dialog for a reply to parent.
        // Each passes the bottom bar as the view that keeps the unsent draft.
        requireView().findViewById<TextView>(R.id.tv_reply).setOnClickListener {
            showInputDialog(requireView().findViewById<TextView>(R.id.tv_bottom_comment), parent)
        }



        requireView().findViewById<TextView>(R.id.tv_bottom_comment).setOnClickListener { showInputDialog(requireView().findViewById<TextView>(R.id.tv_bottom_comment), parent) }

        requireView().findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { this@CommentDetailDialog.dismiss() }


        // The settings menu opens only when a parent comment exists.
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener { if (parent != null) showSettingDialog(parent!!) }




        // Fling thresholds: a vertical speed below 100 px/s is consumed with no effect. A fling
        // that ends more than 200 px below its start dismisses the dialog; for example, rawY going
        // from 300 to 550 is 250 px. A fling that ends more than 200 px above its start is
        // consumed.
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                LogUtils.vTag("CommentDetailDialog", "onFling ")
                if (Math.abs(velocityY) < 100) {
                    LogUtils.vTag("CommentDetailDialog", "手指移动的太慢了")
                    return true
                }
                if (e2.rawY - e1.rawY > 200) {
                    this@CommentDetailDialog.dismiss()
                    return true
                }
                return if (e1.rawY - e2.rawY > 200) {
                    true
                } else super.onFling(e1, e2, velocityX, velocityY)
            }
        })


        LogUtils.vTag("CommentDetailDialog", "setOnTouchListener")
        // Drag to dismiss: ACTION_MOVE moves the view down by the drag distance, and upward drags
        // leave it in place. On ACTION_UP, a drag shorter than a third of the view height snaps
        // back; with a height of 1800, 450 px returns the view to 0 and 700 px dismisses.
        // Returning true claims the whole gesture for this view.
        view.setOnTouchListener(View.OnTouchListener { v, event ->
            val y = event.rawY.toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> lastY = event.rawY.toInt()
                MotionEvent.ACTION_MOVE -> {
                    offsetY = y - lastY
                    if (offsetY > 0) {
                        v.translationY = offsetY.toFloat()
                    }
                }

                MotionEvent.ACTION_UP -> if (offsetY > 0) {
                    if (offsetY < v.height / 3) {
                        v.translationY = 0f
                    } else {
                        this@CommentDetailDialog.dismiss()
                    }
                }
                else -> {
                }
            }
            true
        })

    }


    /**
     * The menu holds exactly one entry: "删除" (delete) when the comment's author is the current
     * user, and "举报" (report) otherwise. The click handler dispatches by comparing the label
     * string, so the labels here and in the checks below must stay identical.
     */
    private fun showSettingDialog(data: CommentBean) {
        val list = ArrayList<ListSelectBottomDialog.Item>()
        val itemBlack = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String = "举报"
        }


        val itemDel = object : ListSelectBottomDialog.Item() {
            override fun getContentString(): String = "删除"
        }
        if (data.fromUserId == MyApplication.getContext().getUserID()) {
            list.add(itemDel)
        } else {
            list.add(itemBlack)
        }


        val dialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                if (mItem.getContentString() == "举报") {
                    goReportActivity(data)
                } else if (mItem.getContentString() == "删除") {
                    showDelCommentDialog(data)
                }
            }
        })
        dialog.show(getChildFragmentManager(), "showSettingDialog")
    }



    private fun showDelCommentDialog(data: CommentBean) {

        // The right button runs the delete and is colored red. The left button is only given a
        // label.
        val builder = CommonConfirmDialog.getBuilder()
                .setInfo(getString(R.string.str_comfirm_del_comment))
                .setRightButtonText(getString(R.string.str_del)).setRightButtonOnClick(View.OnClickListener {
                    doDelComment(data)
                }).setRightButtonColor(R.color.text_red)
                .setLeftButtonText(getString(R.string.str_not_del_now))

        val dialog = builder.build()
        dialog.show(getChildFragmentManager(), "showDelCommentDialog")

    }

    /**
     * After a successful delete, the comment is not removed from the screen. It is marked locally
     * with displayStatus 3 and the deleted-comment text, and the header is redrawn in its deleted
     * state. On failure, the server message is shown.
     */
    private fun doDelComment(data: CommentBean) {
        val id = data.id
        DataManager.getInstance().deleteComment(id).subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onFail(code: Int?, message: String?) {
                this@CommentDetailDialog.showToast(message)
            }

            override fun onSuccess(response: BaseResponse<Void>) {
                this@CommentDetailDialog.showToast(response.msg)
                data.displayStatus = 3
                data.content = getString(R.string.str_comment_be_del)
                setParentCommentData(data)
            }
        })
    }

    private fun goReportActivity(data: CommentBean) {
        // Passes the context and the comment to ReportCommentActivity.newIntent.
        ReportCommentActivity.newIntent(requireContext(), data)
    }



    /**
     * Sets every header view explicitly on each call, so it can safely run again after state
     * changes. Like count: 0 hides the label, any other value below 1000 is shown as it is, and
     * values above 999 show "999+"; for example, 1000 shows "999+".
     */
    private fun setParentCommentData(parent: CommentBean) {
        requireView().findViewById<UserAvatarView>(R.id.uiv_from).setUserLogoUrl(parent.fromUserAvatar)
        requireView().findViewById<TextView>(R.id.tv_user_name).setText(parent.fromUserName)
        if (parent.likeCount == 0) {
            requireView().findViewById<TextView>(R.id.tv_like).setVisibility(View.GONE)
        } else if (parent.likeCount <= 999) {
            requireView().findViewById<TextView>(R.id.tv_like).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_like).setText("" + parent.likeCount)
        } else if (parent.likeCount > 999) {
            requireView().findViewById<TextView>(R.id.tv_like).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_like).setText("999+")
        }


        // Status 3 is the deleted state that doInvalid uses. It hides the time, like, settings,
        // reply and dot views and grays the text. Any other status makes all of them visible
        // again, because an earlier call may have hidden them.
        if (parent.displayStatus == 3) {
            requireView().findViewById<TextView>(R.id.tv_time).setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.ll_like).setVisibility(View.GONE)
            requireView().findViewById<ImageView>(R.id.iv_setting).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tv_time).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tv_reply).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.view_point).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_gray))
        } else {
            requireView().findViewById<TextView>(R.id.tv_time).setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.ll_like).setVisibility(View.VISIBLE)
            requireView().findViewById<ImageView>(R.id.iv_setting).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_time).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_reply).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.view_point).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
        }

        // A liked comment only shows a toast on tap, so it cannot be liked twice from this dialog.
        if (parent.liked == 1) {
            requireView().findViewById<ImageView>(R.id.iv_lick).setImageResource(R.mipmap.ic_licked)
            requireView().findViewById<ImageView>(R.id.iv_lick).setOnClickListener { showToast(getString(R.string.str_already_click_lick)) }
        } else {
            requireView().findViewById<ImageView>(R.id.iv_lick).setImageResource(R.mipmap.ic_not_lick)
            // The click listener is replaced on every redraw, so it always acts on the comment
            // most recently passed to this method.
            requireView().findViewById<ImageView>(R.id.iv_lick).setOnClickListener { addLick(parent) }
        }

        requireView().findViewById<TextView>(R.id.tv_content).setText(parent.content)
        requireView().findViewById<TextView>(R.id.tv_time).setText(DateUtil.mill2CommentTime(parent.createTime))
        // The bottom bar hint becomes "回复 " (reply) followed by the author's name.
        requireView().findViewById<TextView>(R.id.tv_bottom_comment).setHint("回复 " + parent.fromUserName)
    }



    /**
     * On success, the like is applied locally instead of being fetched again: liked becomes 1 and
     * likeCount goes up by one, then the header is redrawn. For example, 999 becomes 1000 and
     * shows "999+".
     */
    private fun addLick(data: CommentBean) {
        DataManager.getInstance().commentLike(data.id).subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onFail(code: Int?, message: String?) {
                this@CommentDetailDialog.showToast(message)
            }

            override fun onSuccess(response: BaseResponse<Void>) {
                this@CommentDetailDialog.showToast(getString(R.string.str_add_lick_success))
                data.liked = 1
                data.likeCount = data.likeCount+1
                setParentCommentData(data)
            }
        })
    }


    /**
     * Gives access to the shared InputDialog. The send and dismiss callbacks read it through this
     * method.
     */
    fun getDialog_2(): InputDialog? {
        return dialog
    }

    fun setDialog(dialog: InputDialog?) {
        this.dialog = dialog
    }

    /**
     * Created the first time showInputDialog runs and reused after that. Its listener is replaced
     * on each show so the callbacks use the current arguments.
     */
    private var dialog: InputDialog? = null


    /**
     * Prefill order: the comment's tempContent when it is non-empty; otherwise, when tvHint is the
     * bottom bar, the draft stored in its tag; otherwise empty text. The hint names the comment's
     * author, or falls back to a generic prompt when there is no comment.
     */
    private fun showInputDialog(tvHint: View?, data: CommentBean?) {
        if (dialog == null) {
            dialog = InputDialog()
        }
        dialog?.let {
            it.setInputDialogListener(object : InputDialog.InputDialogListener {
                override fun onSendClick(input: String) {
                    onSend(input, data)
                }

                // The dialog's current text is stored as tvHint's tag and copied into the bottom
                // bar. The next time the input opens, it restores this text as the draft.
                override fun onDismiss(input: String) {
                    val inputText = getDialog_2()?.getInputText()
                    tvHint?.setTag(inputText)
                    // This is a reference identity check: the text is mirrored only when the hint
                    // view is this dialog's own bottom bar.
                    if (tvHint === view?.findViewById<TextView>(R.id.tv_bottom_comment)) {
                        view?.findViewById<TextView>(R.id.tv_bottom_comment)?.setText(inputText)
                    }
                    this@CommentDetailDialog.hideKeyboard()
                }
            })
        }


        if (!StringUtils.isEmpty(data?.tempContent)) {
            dialog?.setContentText(data!!.tempContent)
        } else {
            if (tvHint === requireView().findViewById<TextView>(R.id.tv_bottom_comment) && tvHint?.getTag() != null) {
                dialog?.setContentText(tvHint!!.getTag() as String)
            } else {
                dialog?.setContentText("")
            }
        }



        if (data != null) {
            dialog?.setHintText("回复 " + data.fromUserName)
        } else {
            dialog?.setHintText(getString(R.string.str_please_input_comment))
        }
        dialog?.show(getChildFragmentManager(), "showInputCommentDialog")
        this@CommentDetailDialog.showKeyboard()
    }


    /**
     * The parent id is 0 when there is no target comment, and the comment's id otherwise. It is
     * sent together with topicBean. On success, the input is cleared and closed, and the returned
     * comment has topicBean attached before it is broadcast.
     */
    fun onSend(content: String, data: CommentBean?) {
        val id: Long
        if (data == null) {
            id = 0
        } else {
            id = data.id
        }
        DataManager.getInstance().addComment(topicBean, id, content)
                .subscribe(object : DataHelper.OnResultListener<CommentBean> {
                    override fun onFail(code: Int?, message: String?) {
                        this@CommentDetailDialog.showToast(message)
                    }

                    override fun onSuccess(commentBaseResponse: BaseResponse<CommentBean>) {
                        this@CommentDetailDialog.showToast("发送成功！")

                        this@CommentDetailDialog.getDialog_2()?.setContentText("")
                        this@CommentDetailDialog.getDialog_2()?.dismiss()
                        commentBaseResponse.data.topicBean = topicBean
                        this@CommentDetailDialog.addCommentToList(commentBaseResponse.data)
                    }
                })
    }


    fun addCommentToList(data: CommentBean) {
        // The new comment is only posted under this tag. This dialog does not insert it into the
        // child list itself.
        EventBus.getDefault().post(data, "tag_send_comment_success")
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
