/*
 * Inflates one row with an icon, a title and a red dot. The icon and title come from ItemView XML
 * attributes when they are present, and showRedPoint shows or hides the dot.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.util.StringUtils

class HomeMyItemView : FrameLayout {
    var imgId = 0
    var title: String? = null

    /**
     * When the view is built from code, no attributes are read, so the layout's own icon and title
     * stay.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_home_my_item_layout, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_home_my_item_layout, this)
        initAttr(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.view_home_my_item_layout, this)
        initAttr(attrs)
    }

    private fun initAttr(attrs: AttributeSet?) {
        attrs?.let {
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.ItemView
            )
            // Index 0 holds the icon resource and index 3 the title; imgId stays 0 when the icon
            // attribute is missing.
            imgId = ta.getResourceId(
                0,
                imgId
            )
            title = ta.getString(3)
        }
        // A value of 0 means no icon was given, so the layout's image is left unchanged; an empty
        // title likewise keeps the layout's text.
        if (imgId != 0) {
            findViewById<ImageView>(R.id.iv_info)?.setImageResource(imgId)
        }
        if (!StringUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title)?.text = title
        }
    }

    fun showRedPoint(show: Boolean) {
        if (show) {
            findViewById<View>(R.id.v_red_point)?.visibility = VISIBLE
        } else {
            // GONE also frees the space the dot takes up, unlike INVISIBLE.
            findViewById<View>(R.id.v_red_point)?.visibility = GONE
        }
    }
}
