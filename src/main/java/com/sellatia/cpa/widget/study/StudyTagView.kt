/*
 * Shows a horizontal row of small tag labels built in code, one TextView per string. The
 * constructors only fix the orientation. setTagList rebuilds the whole row on each call.
 */
package com.sellatia.cpa.widget.study

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.util.AppUtils

class StudyTagView : LinearLayout {

    constructor(context: Context) : super(context) {
        orientation = HORIZONTAL
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        orientation = HORIZONTAL
    }

    constructor(context: Context, attributeSet: AttributeSet, defInt: Int) : super(
        context, attributeSet, defInt
    ) {
        orientation = HORIZONTAL
    }

    fun setTagList(list: List<String>?) {
        // Children are cleared first, so a repeated call replaces the tags instead of appending to
        // them. A null or empty list leaves the row empty.
        removeAllViews()
        if (list.isNullOrEmpty()) {
            return
        }
        list.forEach {
            val tv = TextView(context).apply {
                // The padding is 4dp on each side horizontally, converted to pixels for the
                // device, with no vertical padding.
                setPadding(AppUtils.dp2px(context, 4f), 0, AppUtils.dp2px(context, 4f), 0)
                setBackgroundResource(R.drawable.shape_study_package_tag)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
                setTextColor(ContextCompat.getColor(context, R.color.text_orange))
                gravity = Gravity.CENTER_VERTICAL
                text = it
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // An 8dp right margin separates the tags. The last tag gets it too.
                    setMargins(0, 0, AppUtils.dp2px(context, 8f), 0)
                }
                // A 60dp cap, together with single line and END ellipsize, cuts long tags short
                // with an ellipsis instead of wrapping them.
                maxWidth = AppUtils.dp2px(context, 60f)
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
            }
            addView(tv)
        }
    }

}
