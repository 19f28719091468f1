// Stand-in for the unserved library jlatexmath for Android (package org.scilab.forge.jlatexmath.core):
// only the members this app calls. Holds the display metrics that sizes in sp are converted with
// (the system's until init is called) and gives the line leading for a text size.
package org.scilab.forge.jlatexmath.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.DisplayMetrics;

public class AjLatexMath {
    private static DisplayMetrics metrics;

    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    /** Extra space between lines for text of the given size, in the same unit as the size. */
    public static float getLeading(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return Math.max(0f, paint.getFontSpacing() - textSize);
    }

    static DisplayMetrics metrics() {
        return metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
    }
}
