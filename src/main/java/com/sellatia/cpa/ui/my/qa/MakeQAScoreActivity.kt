/*
 * Lets the user score one answer with a star rating and an optional written comment, then submits
 * both through DataManager. initView reads the answer id from the launching intent and wires every
 * control: the rating bar keeps myStar and its label in step, text changes refresh the character
 * counter, tip labels append their text to the comment, and the commit button validates before
 * submitting. On a successful submission the screen closes.
 */
package com.sellatia.cpa.ui.my.qa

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
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.widget.MyEditTextView

class MakeQAScoreActivity : BaseActivity() {

    /**
     * Read from the launching intent in initView. A value of 0 is treated as missing, and the
     * screen closes before any view is wired.
     */
    var answerId: Long = 0
    /**
     * This star score is sent with the evaluation. It starts at 5 and is overwritten by the rating
     * bar listener.
     */
    var myStar = 5

    companion object {
        /**
         * Starts the activity itself rather than returning the intent. The "answerId" extra key
         * must match the one initView reads.
         */
        fun newIntent(context: Context, answerId: Long) {
            val intent = Intent(context, MakeQAScoreActivity::class.java)
            intent.putExtra("answerId", answerId)
            context.startActivity(intent)
        }
    }

    //添加内容
    private fun addTips(tips: String) {
        try {
            // Each tip is appended followed by "!", and the cursor then moves to the end so
            // further typing continues after it.
            findViewById<MyEditTextView>(R.id.et_comment).append("$tips!")
            findViewById<MyEditTextView>(R.id.et_comment).setSelection(getCommentContent().length)
        } catch (e: Exception) {
        }
    }

    private fun initTipsView() {
        findViewById<TextView>(R.id.tv_commit_tip_1).setOnClickListener { view ->
            if (view is TextView) {
                addTips(view.text.toString())
            }
        }
        findViewById<TextView>(R.id.tv_commit_tip_2).setOnClickListener { view ->
            if (view is TextView) {
                addTips(view.text.toString())
            }
        }
        findViewById<TextView>(R.id.tv_commit_tip_3).setOnClickListener { view ->
            if (view is TextView) {
                addTips(view.text.toString())
            }
        }
        findViewById<TextView>(R.id.tv_commit_tip_4).setOnClickListener { view ->
            if (view is TextView) {
                addTips(view.text.toString())
            }
        }
        findViewById<TextView>(R.id.tv_commit_tip_5).setOnClickListener { view ->
            if (view is TextView) {
                addTips(view.text.toString())
            }
        }
    }

    private fun onCommit() {
        val commentText = getCommentContent()
        // The comment is required only for scores below 3. When a comment is present, its trimmed
        // length must be at least 10. For example, 2 stars with an empty comment is rejected, 5
        // stars with an empty comment is submitted, and any score with "good" is rejected as too
        // short.
        if (myStar < 3 && StringUtils.isEmpty(commentText)) {
            showToast("请输入评价")
        } else if (!StringUtils.isEmpty(commentText) && commentText.trim().length < 10) {
            showToast("评价字数最少10个字")
        } else {
            //提交评论
            DataManager.getInstance().evaluation(answerId, myStar, commentText).subscribe(object :
                DataHelper.OnResultListener<QADetailBean> {
                // The server message is shown and the screen closes. On failure it stays open so
                // the user can edit and retry.
                override fun onSuccess(response: BaseResponse<QADetailBean>) {
                    showToast(response.msg)
                    finish()
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })
        }
    }

    private fun updateTextNumber() {
        // This counts raw characters, including spaces, while onCommit's minimum uses the trimmed
        // length.
        val currentLen = getCommentContent().length
        findViewById<TextView>(R.id.tv_input_number).text = "$currentLen/200"
    }

    fun getCommentContent(): String {
        return findViewById<MyEditTextView>(R.id.et_comment).text.toString()
    }

    override fun initView() {
        answerId = intent.getLongExtra("answerId", 0)
        if (answerId == 0L) {
            finish()
            return
        }
        setTitleText("打分")
        findViewById<RatingBar>(R.id.rating_bar).onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, ratingCount, fromUser ->
            myStar = ratingCount.toInt()
            if (myStar >= 5) {
                // Clamps any value above 5 back to 5, so the stored score never exceeds five.
                myStar = 5
                findViewById<TextView>(R.id.tv_rating).text = "${myStar}分 很满意"
            } else if (myStar == 4) {
                findViewById<TextView>(R.id.tv_rating).text = "${myStar}分 比较满意"
            } else {
                findViewById<TextView>(R.id.tv_rating).text = "${myStar}分 一般"
            }
        }
        findViewById<MyEditTextView>(R.id.et_comment).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                updateTextNumber()
            }
        })
        // The 200 limit matches the denominator shown by updateTextNumber.
        findViewById<MyEditTextView>(R.id.et_comment).setMaxLength(200)
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { onCommit() }
        initTipsView()
        // Runs once at setup so the counter is correct before the first edit.
        updateTextNumber()
    }

    override fun loadData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_make_q_a_score
    }

}
