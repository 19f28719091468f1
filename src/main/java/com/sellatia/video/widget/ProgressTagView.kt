/*
 * Draws white filled dots along the vertical centre of the view, each at a fraction of the
 * measured width. setPointList replaces the stored fractions and requests a redraw. onDraw then
 * maps each fraction to an x position.
 */
package com.sellatia.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.sellatia.video.R

import java.util.ArrayList

class ProgressTagView : View {

    /**
     * Holds its own copy, so later changes to the caller's list do not reach the view.
     */
    private val mList = ArrayList<Float>()
    private var radius = 0f

    constructor(context: Context) : super(context){

        mProgPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
            color =  ContextCompat.getColor(context, R.color.white)
        }

        radius = 3f
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        mProgPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
            color =  ContextCompat.getColor(context, R.color.white)
        }

        radius = 3f
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        mProgPaint = Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            isDither = true
            color =  ContextCompat.getColor(context, R.color.white)
        }

        radius = 3f
    }


    /**
     * Null and empty both clear the points, and the view is invalidated either way so old dots
     * disappear.
     */
    fun setPointList(list : List<Float>?){
        mList.clear()
        if(list != null && list.isNotEmpty()){
            mList.addAll(list)
        }
        invalidate()
    }

    /**
     * No redraw is requested here, so the new radius shows on the next draw.
     */
    fun setPointRadius(value : Float){
        radius = value
    }


    lateinit var mProgPaint: Paint
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = measuredWidth
        Log.v("ProgressTagView", " measuredWidth =  $width")
        val centerY: Int = height / 2
        // Each point is a fraction of the view width
        for (point in mList) {
            Log.v("ProgressTagView", " point $point")
            val width2 = point * width
            Log.v("ProgressTagView", " width =  $width2")
            // The centre is shifted left by half the radius: for point 0.5, width 400 and radius
            // 3, the dot sits at x 198.5.
            canvas.drawCircle(width2 - this.radius / 2, centerY.toFloat(), radius, mProgPaint)
        }
    }
}
