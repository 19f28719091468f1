/*
 * Displays an energy count that bobs up and down while the count is non-zero and hides itself at
 * zero. setEnergyData chooses between showing and hiding. The animator held in anim is cancelled
 * before it is replaced and when the view leaves the window, so at most one loop drives this view.
 */
package com.sellatia.cpa.widget.task

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.dp
import com.sellatia.cpa.mvp.bean.task.EnergyMainInfoBean
import kotlinx.android.synthetic.main.view_task_energy.view.*

class TaskEnergyView : FrameLayout {

    // The last bean passed to setEnergyData; it stays null before the first call.
    var data: EnergyMainInfoBean.Energy? = null
    var anim : ObjectAnimator? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_task_energy, this)
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        inflate(context, R.layout.view_task_energy, this)
    }

    constructor(context: Context, attr: AttributeSet, defStyleInt: Int) : super(context, attr, defStyleInt) {
        inflate(context, R.layout.view_task_energy, this)
    }

    fun showAnimate(){
        try {
            // Cancelling first keeps repeated calls from stacking animators that fight over
            // translationY.
            anim?.cancel()
            // The keyframes run 0, up dp(5), 0, down dp(5), 0 over 2000 ms at a linear pace and
            // repeat forever, so the view drifts in one continuous loop.
            anim = ObjectAnimator.ofFloat(
                this,
                "translationY",
                0f,
                -dp(5).toFloat(),0f,dp(5).toFloat(),0f
            )
            anim?.interpolator = LinearInterpolator()
            anim?.repeatCount = ValueAnimator.INFINITE
            anim?.duration = 2000
            anim?.start()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the infinite loop once the view is detached, since nothing else would end it.
        cancelAnimate()
    }

    fun setEnergyData(data: EnergyMainInfoBean.Energy){
        this.data = data
        tv_energy.text = "${data.num}"
        tv_energy_type.text = "${data.typeStr}"
        // A num of 0 hides the view and stops the motion; any other value, negative ones included,
        // shows the view and restarts the loop.
        if (data.num == 0) {
            visibility = View.GONE
            cancelAnimate()
        }else{
            visibility = View.VISIBLE
            showAnimate()
        }
    }

    private fun cancelAnimate(){
        try {
            anim?.cancel()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
