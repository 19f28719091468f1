/*
 * Shows a horizontal row of at most five user avatars loaded from URL strings, each a square of
 * configurable size with a configurable right gap. The constructors read both sizes from XML
 * attributes before setAvatarsList builds the row.
 */
package com.sellatia.cpa.widget.study

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import com.sellatia.cpa.LogV
import com.sellatia.cpa.R
import com.sellatia.cpa.dp
import com.sellatia.cpa.widget.UserAvatarView

class StudyUavsView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        orientation = HORIZONTAL
        // Property initializers have already run here, so this logs the defaults before the XML
        // values are read.
        LogV("initAttr constructor width = $mWidth margin = $marginRight")
        attributeSet?.let { initAttr(it) }
    }

    var mWidth: Int = dp(24)

    var marginRight: Int = dp(0)

    private fun initAttr(attributeSet: AttributeSet) {
        val typeArray = context.obtainStyledAttributes(attributeSet, R.styleable.StudyUavsView)
        // Reads by index from the StudyUavsView styleable: index 1 sets the avatar size and index
        // 0 the right gap, each in pixels, truncated, and falling back to the default.
        mWidth = typeArray.getDimension(1, mWidth.toFloat()).toInt()
        marginRight = typeArray.getDimension(0, marginRight.toFloat()).toInt()
        LogV("initAttr width = $mWidth margin = $marginRight")
    }

    fun setAvatarsList(avatars: List<String>) {
        removeAllViews()
        var index = 0
        for (url in avatars) {
            // Stops at the sixth URL, so seven URLs give five avatars.
            index++
            if (index > 5){
                return
            }
            val itemView = inflate(context, R.layout.view_study_uav_avatars, null)
            val uav = itemView.findViewById<UserAvatarView>(R.id.uav_avatar)
            uav.setUserLogoUrl(url)
            val lp = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            lp.setMargins(0, 0, marginRight, 0)
            // Equal width and height make every avatar an mWidth-pixel square.
            lp.width = mWidth
            lp.height = mWidth
            lp.rightMargin = marginRight
            addView(itemView, lp)
        }
    }
}
