/*
 * Guide overlay that inflates a hand-image layout and plays a two-step swipe hint when asked.
 * Every constructor inflates the same layout, so showAnimation can find the hand view afterwards.
 * It plays the to-left animation with linear timing and, when that ends, starts the to-right
 * animation on the same view.
 */
package com.sellatia.cpa.widget.quecknote

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.sellatia.cpa.R

class LeftRightGuideView : FrameLayout {

    constructor(context: Context) : super(context){
        View.inflate(context, R.layout.layout_quick_note_topic_left_right_guide, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        View.inflate(context, R.layout.layout_quick_note_topic_left_right_guide, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        View.inflate(context, R.layout.layout_quick_note_topic_left_right_guide, this)
    }

    fun showAnimation() {
        // Each call loads a new animation object, so repeated calls restart the hint from the
        // beginning.
        val anim = AnimationUtils.loadAnimation(context, R.anim.anim_to_left)
        val lin = LinearInterpolator()
        anim.interpolator = lin
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // Only the first step is forced to linear timing; this step keeps the interpolator
                // from its resource and has no listener, so the sequence ends after it.
                val anim2 = AnimationUtils.loadAnimation(context, R.anim.anim_to_right)
                findViewById<ImageView>(R.id.iv_guide_hand).startAnimation(anim2)
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        // The listener is attached before starting, so the end callback fires for this run.
        findViewById<ImageView>(R.id.iv_guide_hand).startAnimation(anim)
    }
}
