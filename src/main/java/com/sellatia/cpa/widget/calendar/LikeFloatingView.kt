/*
 * Shows a like counter on a floating view and plays a one-shot animation on a separate label.
 * setLikeCount abbreviates large counts. showAnimation makes the label visible, runs the animation
 * with a linear interpolator and hides the label again when the animation ends.
 */
package com.sellatia.cpa.widget.calendar

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.widget.FloatingView

class LikeFloatingView(context: Context) : FloatingView(context) {

    init {
        View.inflate(context, R.layout.layout_like_floating_view, this)
    }

    fun setLikeCount(count: Long){
        var likeString: String = "$count"

        // Counts above 100000 become ten-thousands by integer division: 123456 becomes "12w+",
        // while exactly 100000 stays as plain digits.
        if(count > 100000){
            likeString = "${count / 10000}w+"
        }

        findViewById<TextView>(R.id.tv_like).text=likeString
    }

    fun showAnimation(){

        findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE

        val animation = AnimationUtils.loadAnimation( context, R.anim.anim_add_like)
        val lin =LinearInterpolator()
        animation.interpolator=lin
        findViewById<TextView>(R.id.tv_add).startAnimation(animation)



        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                // Setting GONE here means the label appears only while an animation plays.
                findViewById<TextView>(R.id.tv_add).visibility = View.GONE
            }

            override fun onAnimationStart(p0: Animation?) {

            }

        })

    }

}
