// Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting.data): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The points of one line and how it is drawn (sizes in dp). */
public class LineDataSet implements ILineDataSet {
    private static final int DEFAULT_COLOR = 0xFF8CEAFF;

    private final List<Entry> values;
    private final String label;
    private int color = DEFAULT_COLOR;
    private float lineWidth = 2.5f;
    private boolean drawCircles = true;
    private int circleColor = DEFAULT_COLOR;
    private float circleRadius = 8f;
    private boolean drawCircleHole = true;
    private float circleHoleRadius = 4f;
    private boolean drawValues = true;
    private float valueTextSize = 17f;
    private int valueTextColor = 0xFF000000;
    private ValueFormatter valueFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        this.values = yVals != null ? yVals : new ArrayList<>();
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : values) {
            min = Math.min(min, e.getX());
        }
        return min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : values) {
            max = Math.max(max, e.getX());
        }
        return max;
    }

    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (Entry e : values) {
            min = Math.min(min, e.getY());
        }
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (Entry e : values) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        // Stored as given; the library caps the width at 10 dp.
        lineWidth = width;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(float radius) {
        // Any radius is kept here; the library ignores radii below 1 dp.
        circleRadius = radius;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    @Override
    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public void setCircleHoleRadius(float holeRadius) {
        circleHoleRadius = holeRadius;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    @Override
    public ValueFormatter getValueFormatter() {
        // Null until a formatter is set in this stub, unlike the library, which then hands out its
        // default formatter.
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        // A null formatter is stored here, while the library ignores a null and keeps the
        // formatter it had.
        valueFormatter = formatter;
    }
}
