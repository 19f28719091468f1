/*
 * Guide overlay with a hand image that plays a pull-down hint. Each constructor inflates the same
 * layout into this FrameLayout. showAnimation then loads the pull-down animation, forces linear
 * timing and starts it once on the hand image, with no follow-up step.
 */
package com.sellatia.cpa.widget.quecknote

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.sellatia.cpa.R

class PullDownGuideView : FrameLayout {

    constructor(context: Context) : super(context){
        View.inflate(context, R.layout.layout_quick_note_topic_pull_down_add_memory_guide, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        View.inflate(context, R.layout.layout_quick_note_topic_pull_down_add_memory_guide, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        View.inflate(context, R.layout.layout_quick_note_topic_pull_down_add_memory_guide, this)
    }

    fun showAnimation() {
        val anim = AnimationUtils.loadAnimation(context, R.anim.anim_pull_down)
        val lin = LinearInterpolator()
        // This overrides any interpolator given in the animation resource, so the hand moves at a
        // constant speed.
        anim.interpolator = lin
        findViewById<ImageView>(R.id.iv_guide_hand).startAnimation(anim)
    }
}
