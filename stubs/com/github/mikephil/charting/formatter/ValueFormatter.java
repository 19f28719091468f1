// Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting.formatter): only the members this app calls.
package com.github.mikephil.charting.formatter;

/** Turns a value (a data point's y, an axis position) into the text the chart draws for it. */
public class ValueFormatter {
    public String getFormattedValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
