/*
 * Floating view that inflates its own layout; setImageRes swaps the drawable of the iv_gxy image
 * and, through the safe call, does nothing when that view is not found.
 */
package com.sellatia.cpa.widget.quecknote

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.sellatia.cpa.R
import com.sellatia.cpa.widget.FloatingView

class GXYFloatingView(context: Context) : FloatingView(context) {

    init {
        View.inflate(context, R.layout.layout_gxy_floating_view, this)
    }

    fun setImageRes(res: Int) {
        findViewById<ImageView>(R.id.iv_gxy)?.setImageResource(res)
    }
}
