// Stand-in for the unserved library CodeView (package io.github.kbiakov.codeview): only the members
// this app calls. dpToPx converts density-independent pixels to whole screen pixels.
package io.github.kbiakov.codeview

import android.content.Context
import android.util.TypedValue

fun dpToPx(context: Context, dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
