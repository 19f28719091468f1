/*
 * Single shared click listener whose click handler does nothing at all.
 */
package com.sellatia.cpa.ui.study

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(p0: View?) {

    }

}
