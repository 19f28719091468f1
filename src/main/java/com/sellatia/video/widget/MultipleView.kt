/*
 * Shows seven speed-factor labels and colours the one matching the current value yellow. A tap on
 * a label calls onMultipleChange with that label's fixed factor. That method first recolours the
 * labels through setMultiple and then notifies the optional listener. Calling setMultiple directly
 * changes the state and colours without any callback. nowMultiple holds the shared state and
 * starts at 1f, so each constructor ends by highlighting the 1.0 label.
 */
package com.sellatia.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.video.R

class MultipleView : FrameLayout {

    /**
     * Last value passed to setMultiple, kept even when it matches no label; its initializer runs
     * before any constructor body, so the constructors see 1f.
     */
    var nowMultiple : Float = 1f
    /**
     * When null, taps still move the highlight but notify no one.
     */
    var mMultipleChangeListener : MultipleChangeListener? = null

    /**
     * All three constructors repeat the same inflate-and-wire steps, so a new label must be added
     * to each of them and to both the reset list and the when in setMultiple.
     */
    constructor(context: Context) : super(context){
        inflate(context, R.layout.view_multiple, this)
        findViewById<TextView>(R.id.tv_multiple_20).setOnClickListener {
            onMultipleChange(2f)
        }
        findViewById<TextView>(R.id.tv_multiple_175).setOnClickListener {
            onMultipleChange(1.75f)
        }
        findViewById<TextView>(R.id.tv_multiple_15).setOnClickListener {
            onMultipleChange(1.5f)
        }
        findViewById<TextView>(R.id.tv_multiple_125).setOnClickListener {
            onMultipleChange(1.25f)
        }
        findViewById<TextView>(R.id.tv_multiple_10).setOnClickListener {
            onMultipleChange(1f)
        }
        findViewById<TextView>(R.id.tv_multiple_075).setOnClickListener {
            onMultipleChange(0.75f)
        }
        findViewById<TextView>(R.id.tv_multiple_050).setOnClickListener {
            onMultipleChange(0.5f)
        }
        // Runs after the click handlers are attached and uses the initial 1f, so the 1.0 label
        // starts yellow and the listener is not called.
        setMultiple(nowMultiple)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        inflate(context, R.layout.view_multiple, this)
        findViewById<TextView>(R.id.tv_multiple_20).setOnClickListener {
            onMultipleChange(2f)
        }
        findViewById<TextView>(R.id.tv_multiple_175).setOnClickListener {
            onMultipleChange(1.75f)
        }
        findViewById<TextView>(R.id.tv_multiple_15).setOnClickListener {
            onMultipleChange(1.5f)
        }
        findViewById<TextView>(R.id.tv_multiple_125).setOnClickListener {
            onMultipleChange(1.25f)
        }
        findViewById<TextView>(R.id.tv_multiple_10).setOnClickListener {
            onMultipleChange(1f)
        }
        findViewById<TextView>(R.id.tv_multiple_075).setOnClickListener {
            onMultipleChange(0.75f)
        }
        findViewById<TextView>(R.id.tv_multiple_050).setOnClickListener {
            onMultipleChange(0.5f)
        }
        setMultiple(nowMultiple)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        inflate(context, R.layout.view_multiple, this)
        findViewById<TextView>(R.id.tv_multiple_20).setOnClickListener {
            onMultipleChange(2f)
        }
        findViewById<TextView>(R.id.tv_multiple_175).setOnClickListener {
            onMultipleChange(1.75f)
        }
        findViewById<TextView>(R.id.tv_multiple_15).setOnClickListener {
            onMultipleChange(1.5f)
        }
        findViewById<TextView>(R.id.tv_multiple_125).setOnClickListener {
            onMultipleChange(1.25f)
        }
        findViewById<TextView>(R.id.tv_multiple_10).setOnClickListener {
            onMultipleChange(1f)
        }
        findViewById<TextView>(R.id.tv_multiple_075).setOnClickListener {
            onMultipleChange(0.75f)
        }
        findViewById<TextView>(R.id.tv_multiple_050).setOnClickListener {
            onMultipleChange(0.5f)
        }
        setMultiple(nowMultiple)
    }

    /**
     * The highlight is updated before the listener hears the value, so a listener reading
     * nowMultiple already sees the new factor.
     */
    fun onMultipleChange(value : Float){
        setMultiple(value)
        mMultipleChangeListener?.onMultipleChange(value)
    }

    /**
     * Fires no listener, so it can sync the view to a speed chosen elsewhere without an echo
     * callback.
     */
    fun setMultiple(value : Float){
        nowMultiple = value
        val white = ContextCompat.getColor(context, R.color.text_white)
        val yellow = ContextCompat.getColor(context, R.color.text_yellow)

        // Every label is reset to white first, so at most one stays yellow after the when below.
        findViewById<TextView>(R.id.tv_multiple_20).setTextColor(white)
        findViewById<TextView>(R.id.tv_multiple_175).setTextColor(white)
        findViewById<TextView>(R.id.tv_multiple_15).setTextColor(white)
        findViewById<TextView>(R.id.tv_multiple_125).setTextColor(white)
        findViewById<TextView>(R.id.tv_multiple_10).setTextColor(white)
        findViewById<TextView>(R.id.tv_multiple_075).setTextColor(white)
        findViewById<TextView>(R.id.tv_multiple_050).setTextColor(white)
        // Matching is by exact float equality; the seven constants are exactly representable, but
        // a value such as 1.1f matches no branch and leaves every label white.
        when(value){
            2f -> findViewById<TextView>(R.id.tv_multiple_20).setTextColor(yellow)
            1.75f -> findViewById<TextView>(R.id.tv_multiple_175).setTextColor(yellow)
            1.5f -> findViewById<TextView>(R.id.tv_multiple_15).setTextColor(yellow)
            1.25f -> findViewById<TextView>(R.id.tv_multiple_125).setTextColor(yellow)
            1f -> findViewById<TextView>(R.id.tv_multiple_10).setTextColor(yellow)
            0.75f -> findViewById<TextView>(R.id.tv_multiple_075).setTextColor(yellow)
            0.5f -> findViewById<TextView>(R.id.tv_multiple_050).setTextColor(yellow)
        }
    }

    interface MultipleChangeListener{
        fun onMultipleChange(multiple : Float)
    }

}
