/*
 * Shows one nested comment as a single line of TextView text: a gray name prefix followed by the
 * comment content.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.analysis.CommentBean

class CommentChildView : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_comment_child, this)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(context, R.layout.view_comment_child, this)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        inflate(context, R.layout.view_comment_child, this)
    }

    fun setCommentData(data: CommentBean) {
        val builder = SpannableStringBuilder()
        val nameBuilder = SpannableStringBuilder()
        // When toCommentId differs from parentId, the prefix names both users joined by 回复;
        // otherwise it names only the sender.
        if (data.toCommentId != data.parentId) {
            nameBuilder.append(data.fromUserName + "回复" + data.toUserName + ":  ")
        } else {
            nameBuilder.append(data.fromUserName + ":  ")
        }
        // The span covers only the prefix because it is applied before the content is appended;
        // for example, fromUserName A and toUserName B give "A回复B:  ", with a span of 0..7.
        nameBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_gray)), 0, nameBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(nameBuilder)
        // The content is appended after the colored prefix and carries no span of its own.
        builder.append(data.content)
        findViewById<TextView>(R.id.tv_content).text = builder
    }
}
