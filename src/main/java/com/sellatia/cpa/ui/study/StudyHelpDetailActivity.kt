/*
 * Shows one comment thread: the parent comment passed in the intent sits at the top, and its
 * replies fill a reversed list below, fetched page by page through scoringHelpReply using the
 * parent id and a paging cursor. initView reads both serialized extras and skips all setup if
 * either is missing. loadData then calls refresh, which sets lastId to zero so that setData clears
 * the list before adding the page. Sending from the bottom box or replying from a row posts
 * through addStudyComment and inserts the returned comment at index 0. Every scoringHelpReply
 * response, success or failure, ends in overLoad, which stops both loading states and redraws on
 * the UI thread.
 */
package com.sellatia.cpa.ui.study

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.StudyCommentBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.InputDialog
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.ArrayList
import java.util.Collections

class StudyHelpDetailActivity : BaseActivity() {

    /**
     * Thread head read from the intent; its id is the target in onSend, the key in requestData,
     * and the value setCommentData compares against to decide on an @ prefix.
     */
    var parent: StudyCommentBean? = null
    var packageDetailBean: StudyPackageDetailBean? = null
    var adapter: EmptyAdapter<StudyCommentBean>? = null
    /**
     * Paging cursor: 0 asks for the first page and tells setData to clear the list; otherwise it
     * holds the id of the last item in listData.
     */
    var lastId: Long = 0
    /**
     * Backing list shared with the adapter; comments added after a send go in at index 0, which
     * the reversed layout draws at the bottom.
     */
    var listData: MutableList<StudyCommentBean>? = ArrayList()
    /**
     * Bottom-box dialog and row-reply dialog, each created once on first use and then reused.
     */
    var dialog: InputDialog? = null
    var replyDialog: InputDialog? = null

    companion object {
        /**
         * Puts both beans in as Serializable extras under "parent" and "packageDetailBean", the
         * keys initView reads back, and starts the activity.
         */
        fun newIntent(
            context: Context,
            parent: StudyCommentBean,
            packageDetailBean: StudyPackageDetailBean
        ) {
            val intent = Intent(context, StudyHelpDetailActivity::class.java)
            intent.putExtra("parent", parent)
            intent.putExtra("packageDetailBean", packageDetailBean)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        parent = intent.getSerializableExtra("parent") as StudyCommentBean?
        packageDetailBean =
            intent.getSerializableExtra("packageDetailBean") as StudyPackageDetailBean?
        val packageDetailBean = packageDetailBean
        val parent = parent
        if (parent == null || packageDetailBean == null) return
        findViewById<UserAvatarView>(R.id.uav_comment).setUserLogoUrl(parent.fromUserAvatar)
        findViewById<TextView>(R.id.tv_user_name).setText(parent.fromUserName)
        findViewById<TextView>(R.id.tv_comment_content).setText(parent.content)
        findViewById<TextView>(R.id.tv_bottom_comment).setOnClickListener { showInputDialog() }
        findViewById<ImageView>(R.id.iv_cancel).setOnClickListener { onBackPressed() }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        val activity=this
        val mRefreshLayout = findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // Pull-down runs loadMore, which pages from the last item's id, and the load-more gesture
        // runs refresh, which starts again from lastId 0.
        mRefreshLayout.setEnableRefresh(true)
            .setEnableLoadmore(true)
            .setRefreshHeader(MyRefreshHeader(activity))
            .setPrimaryColorsId(R.color.bg_white, R.color.colorPrimary)
            .setOnLoadmoreListener { refresh()}
            .setOnRefreshListener { loadMore() }
        adapter = object : EmptyAdapter<StudyCommentBean>(activity, R.layout.item_study_comment,listData) {
            override fun convert(holder: ViewHolder, data: StudyCommentBean, position: Int) {
                val tv_user_name = holder.getView<TextView>(R.id.tv_user_name)
                val uav_user_avatar = holder.getView<UserAvatarView>(R.id.uav_user_avatar)
                val tv_comment_content = holder.getView<TextView>(R.id.tv_comment_content)
                tv_user_name.text=data.fromUserName
                uav_user_avatar.setUserLogoUrl(data.fromUserAvatar)
                setCommentData(data,tv_comment_content)
                // A tap opens the reply dialog only when the row's canReply is 1; see goReply.
                holder.itemView.setOnClickListener {
                    goReply(data)
                }
            }
        }
        setEmptyView(adapter)
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.adapter=adapter
        val layoutManager = RecyclerViewNoBugLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        layoutManager.stackFromEnd = true
        // With reverseLayout, adapter position 0 is laid out at the bottom, which is why new
        // comments go in at index 0 and scrollToBottom scrolls to position 0.
        layoutManager.reverseLayout = true
        val mRecyclerView2 = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView2.layoutManager = layoutManager
    }

    fun goReply(data: StudyCommentBean) {
        if (data.canReply == 1) {
            showReplyDialog(data)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_study_help_detail
    }

    override fun loadData() {
        refresh()
    }

    private fun onReply(data: StudyCommentBean, data1: String) {
        showLoadingDialog()
        // Same call as onSend, except that the tapped comment's id is passed where onSend passes
        // the parent's id.
        DataManager.getInstance().addStudyComment(3, packageDetailBean!!.packageId, data.id, data1)
            .subscribe(object : DataHelper.OnResultListener<StudyCommentBean> {

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<StudyCommentBean>) {
                    replyDialog?.dismiss()
                    showToast(response.msg)
                    dismissLoadingDialog()
                    // lastId is left unchanged, so the next loadMore still reads its cursor from
                    // the end of the list.
                    listData?.add(0, response.data)
                    adapter?.notifyDataSetChanged()
                }
            })
    }

    private fun onSend(data: String) {
        showLoadingDialog()
        DataManager.getInstance()
            .addStudyComment(3, packageDetailBean!!.packageId, parent!!.id, data)
            .subscribe(object : DataHelper.OnResultListener<StudyCommentBean> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<StudyCommentBean>) {
                    dialog?.dismiss()
                    // Clears the text mirrored in the bottom box, so the next showInputDialog
                    // opens empty.
                    findViewById<TextView>(R.id.tv_bottom_comment)?.setText("")
                    showToast(response.msg)
                    dismissLoadingDialog()
                    listData?.add(0, response.data)
                    scrollToBottom()
                    adapter?.notifyDataSetChanged()
                }
            })
    }

    private fun scrollToBottom() {
        findViewById<RecyclerView>(R.id.mRecyclerView).scrollToPosition(0)
    }

    private fun showInputDialog() {
        if (dialog == null) {
            dialog = InputDialog()
        }
        // The listener is set again on every open. onDismiss copies the unsent text back into the
        // bottom box, and setContentText below loads it again, so a draft survives closing the
        // dialog.
        dialog?.setInputDialogListener(object : InputDialog.InputDialogListener {
            override fun onSendClick(data: String) {
                onSend(data)
            }

            override fun onDismiss(data: String) {
                findViewById<TextView>(R.id.tv_bottom_comment)?.text = data
                hideKeyboard()
            }
        })
        dialog
            ?.setContentText(findViewById<TextView>(R.id.tv_bottom_comment)?.text.toString())
        dialog?.show(
            supportFragmentManager,
            "showInputCommentDialog"
        )
            .let {
                showKeyboard()
            }
    }

    private fun showReplyDialog(data: StudyCommentBean) {
        if (replyDialog == null) {
            replyDialog = InputDialog()
        }
        replyDialog?.setInputDialogListener(object : InputDialog.InputDialogListener {
            override fun onSendClick(data1: String) {
                onReply(data, data1)
            }

            override fun onDismiss(data: String) {
                hideKeyboard()
            }
        })
        // The reply dialog always opens empty; reply drafts are not kept.
        replyDialog?.setContentText("")
        replyDialog?.show(
            supportFragmentManager,
            "showReplyDialog"
        )
            .let {
                showKeyboard()
            }
    }

    fun overLoad() {
        val activity=this
        // The work runs on the UI thread, so overLoad can be called from any thread.
        activity.runOnUiThread {
            findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadmore()
            adapter?.notifyDataSetChanged()
        }
    }

    fun refresh() {
        var activity=this
        activity.execute {
            // The field is reset before the request because setData reads the field, not the
            // argument, to decide whether to clear.
            activity.lastId = 0L
            requestData(activity.lastId)
        }
    }
    fun loadMore() {
        var activity=this
        activity.execute {
            // For example, if listData ends with an item whose id is 42, the request sends 42; on
            // an empty list the previous lastId is reused.
            if (listData != null && !listData!!.isEmpty()) {
                activity.lastId = listData!![listData!!.size - 1].id
            }
            requestData(activity.lastId)
        }
    }

    fun requestData(lastId: Long) {
        DataManager.getInstance().scoringHelpReply(parent!!.id, lastId)
            .subscribe(object : DataHelper.OnResultListener<Any?> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }

                override fun onSuccess(response: BaseResponse<Any?>) {
                    // The untyped response data is cast to a nullable list of comments; null or
                    // empty is handled in setData.
                    setData(response.data as List<StudyCommentBean>?)
                }
            })
    }

    fun setData(list: List<StudyCommentBean>?) {
        // Clearing happens only after the response arrives, so old rows stay visible while a
        // refresh is in flight.
        if (lastId == 0L) {
            listData?.clear()
        }
        if (null == list || list.size == 0) {
            overLoad()
        } else {
            // Each page is reversed in place and then appended after the items already in
            // listData.
            Collections.reverse(list)
            listData?.addAll(list)
            overLoad()
        }
    }

    /**
     * 设置评论数据
     */
    fun setCommentData(data: StudyCommentBean, tv_content: TextView) {
        val builder = SpannableStringBuilder()
        // A reply aimed at a comment other than the parent gets a coloured prefix; for example,
        // toUserName "X" gives "@X  ", and the span covers all four characters, 0 to 4.
        if (data.toCommentId != parent!!.id) {
            val builder2 = SpannableStringBuilder()
            builder2.append("@" + data.toUserName + "  ")
            builder2.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_blue)),
                0,
                builder2.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(builder2)
        }
        builder.append(data.content)
        tv_content.text = builder
    }

    /**
     * 空白页处理
     */
    fun setEmptyView(adapter: EmptyAdapter<StudyCommentBean>?) {
        // Shown by EmptyAdapter in place of rows while listData is empty.
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder) {
                val iv_empty = holder.getView<ImageView>(R.id.iv_empty)
                val tv_empty = holder.getView<TextView>(R.id.tv_empty)
                iv_empty.setImageResource(R.mipmap.ic_empty_no_news)
                tv_empty.text = getString(R.string.str_empty_notice_news)
            }
        })
    }

}
