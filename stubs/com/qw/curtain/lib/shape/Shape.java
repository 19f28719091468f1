// Stand-in for the unserved library Curtain (package com.qw.curtain.lib.shape): only the members this
// app needs. The outline of a hole cut in the guide's curtain around a highlighted view.
package com.qw.curtain.lib.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface Shape {
    /** Draws the hole for a view whose bounds (padding included) are rect, in the curtain's coordinates. */
    void drawShape(Canvas canvas, Paint paint, RectF rect);
}
