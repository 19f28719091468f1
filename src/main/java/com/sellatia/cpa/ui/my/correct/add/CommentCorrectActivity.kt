/*
 * Shows a scoring screen for one correction entry passed in through the launching intent, where
 * the user picks a star rating and may write a comment of up to 200 characters. The rating bar
 * listener keeps myStar and the rating label in sync. The text watcher, the tip buttons and the
 * counter all read the field through commentContent. onCommit checks the input, builds a
 * CreateCorrectBean from the passed entry plus the current exam type, and sends it. The screen
 * closes only when the update succeeds.
 */
package com.sellatia.cpa.ui.my.correct.add

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.RatingBar
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.analysis.qa.QADetailBean
import com.sellatia.cpa.mvp.bean.correct.CreateCorrectBean
import com.sellatia.cpa.mvp.bean.correct.MyCorrectListBean
import com.sellatia.cpa.util.StringUtils
import kotlinx.android.synthetic.main.activity_make_q_a_score.*


class CommentCorrectActivity : BaseActivity()
{
    // Filled in initView from the intent extra; without it the activity finishes before any view
    // is wired.
    var mMyCorrectListBean: MyCorrectListBean? = null


    override fun layoutId(): Int = R.layout.activity_make_q_a_score

    override fun initView()
    {
        mMyCorrectListBean = intent.getSerializableExtra("mMyCorrectListBean") as MyCorrectListBean?

        if (mMyCorrectListBean == null)
        {
            finish()
            return
        }

        setTitleText("打分")

        // The rating is truncated by toInt, so 4.5 becomes 4 ("比较满意"), and anything at 3 or below
        // shares one label. fromUser is ignored, so rating changes made in code update the label
        // too.
        rating_bar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, fromUser ->
            myStar = rating.toInt()
            if (myStar >= 5) {
                myStar = 5
                tv_rating.text =
                    "${myStar}分 很满意"
            } else if (myStar == 4) {
                tv_rating.text =
                    "${myStar}分 比较满意"
            } else {
                tv_rating.text = "${myStar}分 一般"
            }
        }

        // Only afterTextChanged does work: it refreshes the character counter after every edit,
        // typed or appended.
        et_comment.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?)
            {
                updateTextNumber()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            )
            {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            )
            {

            }
        })

        et_comment.setMaxLength(200)

        tv_commit.setOnClickListener {
            onCommit()
        }

        initTipsView()
        // Run once here so the counter is correct before the first edit.
        updateTextNumber()
    }

    override fun loadData()
    {

    }

    /**
     * 评价按钮额外自动填充按钮
     */
    private fun initTipsView() {
        tv_commit_tip_1.setOnClickListener {
            if (it is TextView) {
                addTips(it.text.toString())
            }
        }
        tv_commit_tip_2.setOnClickListener {
            if (it is TextView) {
                addTips(it.text.toString())
            }
        }
        tv_commit_tip_3.setOnClickListener {
            if (it is TextView) {
                addTips(it.text.toString())
            }
        }
        tv_commit_tip_4.setOnClickListener {
            if (it is TextView) {
                addTips(it.text.toString())
            }
        }
        tv_commit_tip_5.setOnClickListener {
            if (it is TextView) {
                addTips(it.text.toString())
            }
        }
    }

    // Appends the tapped tip text plus "!" and moves the cursor to the end. Any exception from
    // append or setSelection is discarded, and the tap then does nothing more.
    private fun addTips(content: String) {
        try {
            et_comment.append("$content!")
            et_comment.setSelection(commentContent.length)
        } catch (e: Exception) {
        }
    }

    // With 3 stars or fewer, a comment is required. Any non-empty comment needs at least 10
    // characters after trimming. For example, 5 stars with an empty comment is sent, but 5 stars
    // with "good" (4 characters) is rejected.
    private fun onCommit()
    {
        var commentContent = commentContent
        if (myStar <= 3 && StringUtils.isEmpty(commentContent))
        {
            showToast("请输入评价")
            return
        }

        if (!StringUtils.isEmpty(commentContent))
        {
            if (commentContent.trim().length < 10)
            {
                showToast("评价字数最少10个字")
                return
            }
        }

        val bean = CreateCorrectBean()
        bean.id = mMyCorrectListBean?.id
        bean.bookId = mMyCorrectListBean?.bookId
        bean.bookName = mMyCorrectListBean?.bookName
        bean.subjectType = mMyCorrectListBean?.subjectType
        // The exam type comes from the app-wide selection, not from the passed entry.
        bean.examType = appModel.selectExamType.dictCode
        bean.pageNumber = mMyCorrectListBean?.pageNumber
        bean.star = myStar
        bean.evaluationContent = commentContent

        // On failure the server message is shown and the screen stays open for another try. On
        // success the message is shown and the activity finishes.
        DataManager.getInstance().userupdateCorrect(bean)
                .subscribe(object : DataHelper.OnResultListener<QADetailBean?>
                {
                    override fun onFail(code: Int?, message: String?)
                    {
                        showToast(message)
                    }

                    override fun onSuccess(response: BaseResponse<QADetailBean?>)
                    {
                        showToast(response.getMsg())
                        finish()
                    }
                })
    }

    private fun updateTextNumber()
    {
        val number = commentContent.length
        tv_input_number.text = "$number/200"
    }

    // Starts at 5, so submitting without touching the rating bar sends 5 stars, and an empty
    // comment passes.
    var myStar = 5

    // Read from the field on every access, so each caller sees the current text.
    val commentContent:String
    get()
    {
        return et_comment.text.toString()
    }

    companion object
    {
        // Starts the activity directly instead of returning the intent. The entry is passed as a
        // Serializable extra under the same key that initView reads.
        fun newIntent(context: Context, mMyCorrectListBean: MyCorrectListBean)
        {
            val intent = Intent(context, CommentCorrectActivity::class.java)
            intent.putExtra("mMyCorrectListBean", mMyCorrectListBean)
            context.startActivity(intent)
        }
    }
}
