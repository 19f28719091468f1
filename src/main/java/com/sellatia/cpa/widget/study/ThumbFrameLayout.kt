/*
 * Wraps its children in a collapsible panel. It inflates view_thumb_shadow into itself and sends
 * later child views into fl_thumb_content. It then switches between a shadow state and a content
 * state by swapping sv_thumb_content and ll_thumb_shadow between fl_thumb_shadow and
 * fl_thumb_content_parent. Tapping ll_thumb_shadow calls showContent, tapping fl_up calls
 * showShadow, and alwaysShow(true) holds the content state by hiding fl_up.
 */
package com.sellatia.cpa.widget.study

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.sellatia.cpa.LogV
import com.sellatia.cpa.R
import kotlinx.android.synthetic.main.view_thumb_shadow.view.*

class ThumbFrameLayout : FrameLayout{
    constructor(context: Context) : super(context,null) {
        View.inflate(context, R.layout.view_thumb_shadow, this)
        ll_thumb_shadow.setOnClickListener{
            showContent()
        }
        fl_up.setOnClickListener{
            showShadow()
        }
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_thumb_shadow, this)
        ll_thumb_shadow.setOnClickListener{
            showContent()
        }
        fl_up.setOnClickListener{
            showShadow()
        }
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_thumb_shadow, this)
        ll_thumb_shadow.setOnClickListener{
            showContent()
        }
        fl_up.setOnClickListener{
            showShadow()
        }
    }
    fun showContent(){
        // A view can have only one parent, so each view is removed from its old container before
        // it is added to the other. Exceptions, such as addView finding that the view already has
        // a parent, are printed and not rethrown, and the steps after the one that threw do not
        // run.
        try{
            fl_thumb_shadow.removeView(ll_thumb_shadow)
            fl_thumb_content_parent.removeView(sv_thumb_content)
            fl_thumb_shadow.addView(sv_thumb_content)
            fl_thumb_content_parent.addView(ll_thumb_shadow)
            fl_thumb_content_parent.visibility = View.GONE
            fl_up.visibility = View.VISIBLE
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
    fun showShadow(){
        try{
            fl_thumb_shadow.removeView(sv_thumb_content)
            fl_thumb_content_parent.removeView(ll_thumb_shadow)
            fl_thumb_shadow.addView(ll_thumb_shadow)
            fl_thumb_content_parent.addView(sv_thumb_content)
            fl_up.visibility = View.GONE
            fl_thumb_content_parent.visibility = View.VISIBLE
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    // true moves to the content state and hides fl_up, so the panel can't be collapsed again.
    // false only shows fl_up and leaves both views where they are.
    fun alwaysShow(show:Boolean){
        LogV("alwaysShow $show")
        if(show){
            showContent()
            fl_up.visibility = View.GONE
        }else{
            fl_up.visibility = View.VISIBLE
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Before the shadow layout is inflated, children go to this layout itself
        if(fl_thumb_content!=null){
            // Only the child is forwarded; index and params are dropped. Measured heights come
            // from the last measure pass, so views not yet measured both report 0 and the switch
            // to content doesn't happen.
            fl_thumb_content.addView(child)
            if(sv_thumb_content.measuredHeight > ll_thumb_shadow.measuredHeight){
                showContent()
            }
        }else{
            super.addView(child, index, params)
        }
    }
}
