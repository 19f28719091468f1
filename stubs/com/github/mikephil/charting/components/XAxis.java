// Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting.components): only the members this app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels go above and/or below the chart as position says. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }
}
