/*
 * Shows one comment taken from the launching intent and lets the user report it by picking one
 * reason from a server-supplied list and adding text. initView fills the comment header, builds
 * the reason list and the character counter, wires the commit button, then requests the reason
 * types. initRvQuestion runs before getTypes so that listType and adapterType exist when the types
 * arrive; otherwise the safe calls in setCommentTypes would drop them. selectType is shared by the
 * list rows and onCommit: tapping a row sets it, and committing is refused while it is null.
 */
package com.sellatia.cpa.ui.analysis.comment

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.FeedBackTypeBean
import com.sellatia.cpa.mvp.bean.analysis.CommentBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView

import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.ArrayList

class ReportCommentActivity : BaseActivity() {

    /**
     * The comment being reported. It is null when the intent lacks the "comment" extra, and then
     * the header is left unfilled.
     */
    var commentBean: CommentBean? = null
    /**
     * The chosen reason. The row binder matches it to rows by id, not by object identity.
     */
    var selectType: FeedBackTypeBean? = null

    var adapterType: EmptyAdapter<FeedBackTypeBean>? = null
    /**
     * Backing list held by adapterType. setCommentTypes changes it in place, so the adapter sees
     * the new items without being replaced.
     */
    private var listType: MutableList<FeedBackTypeBean>? = null

    override fun layoutId(): Int {
        return R.layout.activity_report_comment
    }

    override fun loadData() {}

    override fun initView() {
        setTitleText(getString(R.string.str_report))
        // The key matches the one written by newIntent.
        commentBean = intent.getSerializableExtra("comment") as CommentBean?
        if (commentBean != null) {
            setCommentData(commentBean!!)
        }
        initRvQuestion()
        initInputView()
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { onCommit() }
        getTypes()
    }

    /**
     * 设置问题类型
     * @param types
     */
    private fun setCommentTypes(types: List<FeedBackTypeBean>) {
        // Clearing before adding replaces the list instead of appending to it, so a repeated fetch
        // does not duplicate rows.
        listType?.clear()
        listType?.addAll(types)
        adapterType?.notifyDataSetChanged()
    }

    /**
     * 设置评论数据
     * @param bean
     */
    private fun setCommentData(bean: CommentBean) {
        findViewById<UserAvatarView>(R.id.uiv_from).setUserLogoUrl(bean.fromUserAvatar)
        findViewById<TextView>(R.id.tv_user_name).text = bean.fromUserName
        // Hides the like, reply, point and settings controls so that only the author, text and
        // time show.
        findViewById<LinearLayout>(R.id.ll_like).visibility = View.GONE
        findViewById<TextView>(R.id.tv_content).text = bean.content
        findViewById<TextView>(R.id.tv_time).text = DateUtil.mill2CommentTime(bean.createTime)
        findViewById<TextView>(R.id.tv_reply).visibility = View.GONE
        findViewById<TextView>(R.id.view_point).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_setting).visibility = View.GONE
    }

    /**
     * 初始化问题类型
     */
    private fun initRvQuestion() {
        listType = ArrayList()
        adapterType = object : EmptyAdapter<FeedBackTypeBean>(this, R.layout.item_feedback_question, listType) {
            override fun convert(holder: ViewHolder, data: FeedBackTypeBean, position: Int) {
                val iv = holder.getView<ImageView>(R.id.iv_select)
                holder.getView<TextView>(R.id.tv_question).text = data.content
                // Example: with selectType id 3 and rows with ids 1, 3 and 5, only the row with id
                // 3 gets the selected icon.
                if (selectType != null && selectType!!.id == data.id) {
                    iv.setImageResource(R.mipmap.ic_radio_button_selected)
                } else {
                    iv.setImageResource(R.mipmap.ic_radio_button_unselect)
                }
                holder.itemView.setOnClickListener {
                    // Redrawing every row turns the previously selected row back to unselected, so
                    // only one reason is shown as selected at a time.
                    selectType = data
                    adapterType?.notifyDataSetChanged()
                }
            }
        }
        val layoutManager =
                RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_question).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_question).adapter = adapterType
    }

    /**
     * 初始化输入框
     */
    private fun initInputView() {
        findViewById<EditText>(R.id.et_report).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateTextNumber()
            }
        })
        // Runs once now so the counter is set before the first edit, for example "0/300" for an
        // empty field.
        updateTextNumber()
    }

    /**
     * 更新字数
     */
    private fun updateTextNumber() {
        // Length counts String chars. For example, "abc" gives "3/300".
        val number = findViewById<EditText>(R.id.et_report).text.toString().length
        findViewById<TextView>(R.id.tv_input_number).text = "$number/300"
    }


    /**
     * 提交数据
     */
    private fun onCommit() {
        // Without a chosen reason no request is sent; the user only gets a toast.
        if (selectType == null) {
            showToast("请选择举报类型")
            return
        }
        val content = findViewById<EditText>(R.id.et_report).text.toString()
        // Sends the comment id, the reason id and the raw text, which may be empty.
        DataManager.getInstance().commitReport(commentBean!!.id, selectType!!.id, content)
                .subscribe(object : DataHelper.OnResultListener<Void?> {
                    // On success the server message is shown and the screen closes. On failure it
                    // stays open with the typed text and selection kept, so the user can commit
                    // again.
                    override fun onSuccess(response: BaseResponse<Void?>) {
                        dismissLoadingDialog()
                        showToast(response.msg)
                        finish()
                    }

                    override fun onFail(code: Int?, message: String?) {
                        dismissLoadingDialog()
                        showToast(message)
                    }
                })
    }

    private fun getTypes() {
        DataManager.getInstance().commentTagTypes().
        subscribe(object : DataHelper.OnResultListener<List<FeedBackTypeBean>> {
            override fun onSuccess(response: BaseResponse<List<FeedBackTypeBean>>) {
                dismissLoadingDialog()
                // The fetched types replace the list contents and redraw the rows.
                setCommentTypes(response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                dismissLoadingDialog()
                showToast(message)
            }
        })
    }

    companion object {
        /**
         * Starts the activity directly instead of returning the intent. The bean travels as a
         * serializable extra under "comment".
         */
        fun newIntent(context: Context, commentBean: CommentBean) {
            val intent = Intent(context, ReportCommentActivity::class.java)
            intent.putExtra("comment", commentBean)
            context.startActivity(intent)
        }
    }
}
