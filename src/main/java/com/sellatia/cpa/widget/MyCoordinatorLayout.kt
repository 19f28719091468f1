/*
 * A CoordinatorLayout whose only change is an empty onSizeChanged, so size changes never reach the
 * base-class handling; the three constructors just pass their arguments through.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet

import androidx.coordinatorlayout.widget.CoordinatorLayout

class MyCoordinatorLayout : CoordinatorLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        //尺寸变化时不做任何处理，也不交给父类处理
    }
}
