// Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting.components): only the members this app calls.
package com.github.mikephil.charting.components;

/** A vertical axis (left or right); spaceTop/spaceBottom are percent of the data range added as room. */
public class YAxis extends AxisBase {
    private float spaceTop = 10f;
    private float spaceBottom = 10f;
    private int zeroLineColor = 0xFF888888;

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }

    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    public int getZeroLineColor() {
        return zeroLineColor;
    }

    public void setZeroLineColor(int color) {
        zeroLineColor = color;
    }
}
