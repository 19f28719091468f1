/*
 * Closes the given guide whenever the view it's attached to is clicked.
 */
package com.sellatia.cpa.ui.study

import android.view.View
import com.qw.curtain.lib.IGuide

class GuideDismissListener(private val guide: IGuide): View.OnClickListener {
    override fun onClick(p0: View?) {
        guide.dismissGuide()
    }

}
