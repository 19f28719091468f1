/*
 * Shows a course-rating screen made of the course passed in the launching intent, a list of rating
 * rows built from a server-supplied comment template, and a free-text review box with a character
 * counter. On start, initView wires the input box and the list, then getCommentTemplate fetches
 * templates, and setCommentTemplateData fills the shared listData that the adapter renders. Each
 * row's RatingBar writes its star value back into that row's Data object, so onCommit reads the
 * ratings straight from listData and sends them with the text and the template id. Commit does
 * nothing until a template has loaded.
 */
package com.sellatia.cpa.ui.course.notpurchased

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.course.CourseCommentTemplateBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_course_comment.*

class CourseCommentActivity : BaseActivity() {
    // The adapter holds this same list object, so later loads fill it in place rather than
    // replacing it.
    var listData: MutableList<CourseCommentTemplateBean.Data>? = null
    var adapter: EmptyAdapter<CourseCommentTemplateBean.Data>? = null
    var course: CourseDetailBean? = null

    var mCourseCommentTemplateBean: CourseCommentTemplateBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_course_comment
    }

    override fun initView() {
        setTitleText("评价课程")
        // Read from the "course" extra that newIntent puts; onCommit dereferences it with !!, so
        // the activity needs to be started with that extra.
        course = intent.getSerializableExtra("course") as CourseDetailBean?
        initInputView()
        initRvView()
        tv_commit.setOnClickListener { onCommit() }
        getCommentTemplate()
    }

    private fun initInputView() {
        et_report.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                updateTextNumber()
            }
        })
        // Run once here so the counter is correct before any typing, for example "0/300" for an
        // empty field.
        updateTextNumber()
    }

    private fun initRvView() {
        listData = ArrayList()
        adapter = object : EmptyAdapter<CourseCommentTemplateBean.Data>(this@CourseCommentActivity, R.layout.item_course_comment_template,
            listData
        ) {
            override fun convert(holder: ViewHolder, data: CourseCommentTemplateBean.Data, position: Int) {
                val tvTitle = holder.getView<TextView>(com.sellatia.baidunetdisk.R.id.tv_title)
                val ratingBar = holder.getView<RatingBar>(R.id.ratingbar)
                tvTitle.text = data.content
                // The star defaults to 5 the first time a row is bound and is kept on later binds;
                // it also means star is never null once a row has been shown.
                ratingBar.onRatingBarChangeListener = null
                if (data.star == null) {
                    data.star = 5
                }
                ratingBar.rating = data.star!!.toFloat()
                // The listener is attached only after the rating is set, because it was cleared
                // first: setting the rating on a recycled view must not write into the Data object
                // the holder was bound to before.
                ratingBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, _ -> data.star = rating.toInt() }
            }
        }
        rv_comment.setAdapter(adapter)
        rv_comment.setLayoutManager(RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false))
    }

    private fun onCommit() {
        // Returns without any message until getCommentTemplate has delivered a template.
        if (mCourseCommentTemplateBean == null || listData == null) {
            return
        }
        // 每一项都必须已评分才能提交
        for (data in listData!!) {
            if (data.star == null) {
                showToast("请先评价" + data.content)
                return
            }
            // Copies each row's id into evaluationItemId, the field sent alongside the star; a row
            // with a null star stops the loop, and rows before it are already copied.
            data.evaluationItemId = data.id
        }

        val content: String = et_report.getText().toString()
        showLoadingDialog()
        // On success the page closes. On failure the dialog is dismissed and the server message is
        // shown, leaving the inputs in place for another try.
        DataManager.getInstance().addCourseComment(course!!.id, content, mCourseCommentTemplateBean!!.id, listData).subscribe(object : DataHelper.OnResultListener<Void?> {
            override fun onSuccess(response: BaseResponse<Void?>) {
                dismissLoadingDialog()
                showToast("评价成功")
                finish() //关闭评价页面
            }

            override fun onFail(code: Int?, message: String?) {
                dismissLoadingDialog()
                showToast(message)
            }
        })
    }

    /**
     * 评价模板数据填充
     *
     * @param data
     */
    private fun setCommentTemplateData(data: CourseCommentTemplateBean) {
        // Kept so that onCommit can send the template's id.
        mCourseCommentTemplateBean = data
        if (listData != null) {
            // Clearing first means a second load replaces the rows instead of appending
            // duplicates; a template whose items are null leaves the list empty.
            listData!!.clear()
        }
        if (mCourseCommentTemplateBean != null) {
            if (mCourseCommentTemplateBean!!.items != null) {
                if (listData != null) {
                    listData!!.addAll(mCourseCommentTemplateBean!!.items)
                }
            }
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun updateTextNumber() {
        val text = et_report.text.toString()
        val length = text.length
        // Example: typing "good" shows "4/300"; this only displays the count.
        tv_input_number.text = "$length/300"
    }

    /**
     * 获取课程评价模板
     */
    fun getCommentTemplate() {
        showLoadingDialog()
        DataManager.getInstance().courseCommentTemplate
                .subscribe(object : DataHelper.OnResultListener<List<CourseCommentTemplateBean>> {
                    override fun onSuccess(response: BaseResponse<List<CourseCommentTemplateBean>>) {
                        dismissLoadingDialog()
                        if (response.data != null && !response.data.isEmpty()) {
                            // Only the first template in the response is used; a null or empty
                            // list leaves the screen without rows, and commits then stop at the
                            // null check.
                            setCommentTemplateData(response.data.get(0))
                        }
                    }

                    override fun onFail(code: Int?, message: String?) {
                        dismissLoadingDialog()
                        showToast(message)
                    }
                })
    }

    override fun loadData() {}

    companion object {
        /**
         * Starts the activity itself rather than returning the Intent; the course travels as a
         * serializable extra that initView casts back.
         */
        fun newIntent(context: Context, course: CourseDetailBean) {
            val intent = Intent(context, CourseCommentActivity::class.java)
            intent.putExtra("course", course)
            context.startActivity(intent) //进入课程评价页面
        }
    }
}
