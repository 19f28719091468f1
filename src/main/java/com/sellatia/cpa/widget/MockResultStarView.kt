/*
 * A row of five star images, inflated from a layout, that lights the first N stars one after
 * another. setStarNum resets every star to unlit and then starts a chain at star 1. With
 * showAnimation on, the end of each star's scale animation lights the next star; with it off,
 * showStar calls itself directly. The chain reads the shared index and number fields when each
 * step runs. setProgress turns a 0–100 score into a star count.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import com.sellatia.cpa.R

class MockResultStarView : FrameLayout {

    /**
     * This is 1-based, and it is a field so that the animation listener can read it when the
     * animation ends.
     */
    var index: Int = 0//当前要第几个设置星星
    var number: Int = 0//需要总共设置几个星星
    /**
     * Every constructor sets this to true, so the immediate path runs only if a caller sets it
     * false.
     */
    var showAnimation: Boolean = false

    constructor(context: Context) : super(context){
        View.inflate(getContext(), R.layout.view_mock_result_star_view, this)
        showAnimation = true
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.view_mock_result_star_view, this)
        showAnimation = true
    }

    constructor(context: Context, attrs: AttributeSet?,  defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.view_mock_result_star_view, this)
        showAnimation = true
    }

    /**
     * Resetting first lets a later call lower the rating. A number of 0 or less leaves all five
     * stars unlit.
     */
    fun setStarNum(number: Int) {
        this.number = number
        //先全部设置为无星状态
        findViewById<ImageView>(R.id.iv_star_1).setImageResource(R.mipmap.ic_mock_result_star_un)
        findViewById<ImageView>(R.id.iv_star_2).setImageResource(R.mipmap.ic_mock_result_star_un)
        findViewById<ImageView>(R.id.iv_star_3).setImageResource(R.mipmap.ic_mock_result_star_un)
        findViewById<ImageView>(R.id.iv_star_4).setImageResource(R.mipmap.ic_mock_result_star_un)
        findViewById<ImageView>(R.id.iv_star_5).setImageResource(R.mipmap.ic_mock_result_star_un)

        if (number > 0) {
            showStar(1)
        }
    }

    /**
     * 设置单个星星亮起，并触发后面一个星星亮起
     */
    private fun showStar(num: Int) {

        // Another setStarNum call during an unfinished chain overwrites index and number, and the
        // old listener then continues from the new values.
        index = num
        val listener = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                //设置完当前就触发后一个
                if (number > index) {
                    showStar(index + 1)
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        }

        val view = getViewByStarIndex(index)
        // The star becomes lit before its animation starts, so it scales while already showing the
        // lit image.
        view?.setImageResource(R.mipmap.ic_mock_result_star_on)
        if (showAnimation){
            // Beyond star 5, view is null, so no listener is attached and the animated chain
            // stops. For example, setStarNum(7) lights stars 1 to 5.
            if (view != null) {
                val amin = AnimationUtils.loadAnimation(getContext(), R.anim.set_star_scale)
                view.setAnimation(amin)
                amin.setAnimationListener(listener)
                amin.start()
            }
        } else {
            //没有动画，判断设置完，然后展示下一个星星
            if (number > index) {
                showStar(index + 1)
            }
        }
    }

    /**
     * Maps positions 1 to 5 to the layout's star ids; any other value gives null.
     */
    fun getViewByStarIndex(index: Int): ImageView? {

        if (index == 1) {
            return findViewById(R.id.iv_star_1)
        } else if (index == 2) {
            return findViewById(R.id.iv_star_2)
        } else if (index == 3) {
            return findViewById(R.id.iv_star_3)
        } else if (index == 4) {
            return findViewById(R.id.iv_star_4)
        } else if (index == 5) {
            return findViewById(R.id.iv_star_5)
        } else {
            return null
        }
    }

    /**
     * 0 gives 0 stars, 1–19 gives 1, 20–39 gives 2, 40–59 gives 3, 60–79 gives 4 and 80–100 gives
     * 5; 45, for example, gives 3. A negative value gives 1 star, and a value above 100 leaves num
     * at 0.
     */
    fun setProgress(process: Int){
        var num = 0
        if (process == 0){
            num = 0
        } else if (process < 20){
            num = 1
        } else if (process < 40){
            num = 2
        } else if (process < 60){
            num = 3
        } else if (process < 80){
            num = 4
        } else if (process <= 100){
            num = 5
        }

        setStarNum(num)
    }
}
