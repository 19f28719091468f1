/*
 * Shows a horizontal row of up to five lecturers, each drawn from an item layout that holds an
 * avatar and a name. setAvatarsList rebuilds the row from scratch on every call.
 */
package com.sellatia.cpa.widget.study

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.study.LecturerBean
import com.sellatia.cpa.widget.UserAvatarView

class StudyUavsWithNameView : LinearLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        orientation = HORIZONTAL
        attributeSet?.let { initAttr(it) }
    }

    private fun initAttr(attributeSet: AttributeSet) {
        context.obtainStyledAttributes(attributeSet, R.styleable.StudyUavsView)
    }


    fun setAvatarsList(avatars: List<LecturerBean>?) {
        // Clearing first means a null or empty list leaves the row empty.
        removeAllViews()
        var index = 0
        avatars?.apply {
            if (this.isEmpty()) {
                return
            }
            for (lecturer in avatars) {
                // Only the first five lecturers are shown; the rest are ignored.
                index++
                if (index > 5) {
                    return
                }

                val itemView = inflate(context, R.layout.view_study_uav_avatars_with_name, null)
                val avatarView = itemView.findViewById<UserAvatarView>(R.id.uav_avatar)
                val nameView = itemView.findViewById<TextView>(R.id.tv_uav_name)

                avatarView.setUserLogoUrl(lecturer.avatar)
                nameView.text = lecturer.name

                // The item is inflated without a parent and added without params, so it uses this
                // LinearLayout's default wrap-content params rather than those of its layout root.
                addView(itemView)
            }

        }

    }
}
