/*
 * A LinearLayout subclass with no behaviour of its own, whose three constructors hand code-only,
 * XML-inflated and styled creation straight to the superclass.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class SelectPicToUpLayout : LinearLayout {
    constructor(context: Context) : super(context) {

    }
    constructor(context: Context, attributeSet: AttributeSet ) : super(context,attributeSet) {

    }
    constructor(context: Context, attributeSet: AttributeSet,defStyleAttr: Int ) : super(context,attributeSet,defStyleAttr) {

    }

}
