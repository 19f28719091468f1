// Stand-in for the unserved library MPAndroidChart (package com.github.mikephil.charting.charts): only
// the members this app calls. A View that draws its LineData on a Canvas: grid and axis lines, limit
// lines, each data set's line with circles and value labels, axis labels through the axes' value
// formatters, the legend and the description. Touch, zoom and highlight are not implemented.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Extends View directly, while the library's charts are ViewGroups through their base classes.
 */
public class LineChart extends View {
    private static final String NO_DATA_TEXT = "No chart data available.";

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private boolean drawGridBackground;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private boolean touchEnabled = true;
    private float[] viewPortOffsets;
    private float phaseX = 1f;
    private ValueAnimator animator;
    private float contentLeft;
    private float contentTop;
    private float contentRight;
    private float contentBottom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        calcMinMax();
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** Fixed offsets (px) of the drawing area from the view's edges, instead of working them out. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[] {left, top, right, bottom};
        invalidate();
    }

    /** Draws the lines from left to right over durationMillis. */
    public void animateX(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(a -> {
            phaseX = (float) a.getAnimatedValue();
            invalidate();
        });
        phaseX = 0f;
        animator.start();
    }

    private boolean hasEntries() {
        return data != null && data.getEntryCount() > 0;
    }

    /** Works out the axes' ranges from the data, keeping the ones set by hand. */
    private void calcMinMax() {
        float xMin = 0f;
        float xMax = 0f;
        float yMin = 0f;
        float yMax = 0f;
        if (hasEntries()) {
            xMin = Float.MAX_VALUE;
            xMax = -Float.MAX_VALUE;
            yMin = Float.MAX_VALUE;
            yMax = -Float.MAX_VALUE;
            for (ILineDataSet set : data.getDataSets()) {
                if (set.getEntryCount() == 0) {
                    continue;
                }
                xMin = Math.min(xMin, set.getXMin());
                xMax = Math.max(xMax, set.getXMax());
                yMin = Math.min(yMin, set.getYMin());
                yMax = Math.max(yMax, set.getYMax());
            }
        }
        calcAxis(xAxis, xMin, xMax, 0f, 0f);
        calcAxis(axisLeft, yMin, yMax, axisLeft.getSpaceTop(), axisLeft.getSpaceBottom());
        // Both Y axes get the range of all data sets; the library gives each axis the range of
        // only the sets that depend on it.
        calcAxis(axisRight, yMin, yMax, axisRight.getSpaceTop(), axisRight.getSpaceBottom());
    }

    private static void calcAxis(AxisBase axis, float dataMin, float dataMax, float spaceTop, float spaceBottom) {
        float min = axis.isAxisMinCustom() ? axis.mAxisMinimum : dataMin;
        float max = axis.isAxisMaxCustom() ? axis.mAxisMaximum : dataMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            if (!axis.isAxisMaxCustom()) {
                max += 1f;
            }
            if (!axis.isAxisMinCustom()) {
                min -= 1f;
            }
            range = Math.abs(max - min);
        }
        axis.mAxisMinimum = axis.isAxisMinCustom() ? min : min - range / 100f * spaceBottom;
        axis.mAxisMaximum = axis.isAxisMaxCustom() ? max : max + range / 100f * spaceTop;
    }

    private float dp(float value) {
        return value * density;
    }

    private float px(float x) {
        float range = xAxis.mAxisMaximum - xAxis.mAxisMinimum;
        if (range == 0f) {
            return (contentLeft + contentRight) / 2f;
        }
        return contentLeft + (x - xAxis.mAxisMinimum) / range * (contentRight - contentLeft);
    }

    private float py(YAxis axis, float y) {
        float range = axis.mAxisMaximum - axis.mAxisMinimum;
        if (range == 0f) {
            return (contentTop + contentBottom) / 2f;
        }
        return contentBottom - (y - axis.mAxisMinimum) / range * (contentBottom - contentTop);
    }

    /**
     * Spreads labels evenly from minimum to maximum, so a range of 0 to 110 with 6 labels gives 0,
     * 22, 44, 66, 88, 110; the library, unless labels are forced, rounds the step to a round
     * number and puts labels on its multiples.
     */
    private static float[] labelValues(AxisBase axis) {
        int count = axis.getLabelCount();
        float[] values = new float[count];
        float step = (axis.mAxisMaximum - axis.mAxisMinimum) / (count - 1);
        for (int i = 0; i < count; i++) {
            values[i] = axis.mAxisMinimum + step * i;
        }
        return values;
    }

    private float textHeight(float sizeDp) {
        paint.setTextSize(dp(sizeDp));
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float maxLabelWidth(YAxis axis) {
        paint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : labelValues(axis)) {
            width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        }
        return width;
    }

    private void computeContentRect() {
        float left;
        float top;
        float right;
        float bottom;
        if (viewPortOffsets != null) {
            left = viewPortOffsets[0];
            top = viewPortOffsets[1];
            right = viewPortOffsets[2];
            bottom = viewPortOffsets[3];
        } else {
            left = dp(10);
            top = dp(10);
            right = dp(10);
            bottom = dp(10);
            if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
                float h = Math.max(textHeight(legend.getTextSize()), dp(legend.getFormSize())) + dp(6);
                if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                    top += h;
                } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
                    bottom += h;
                }
            }
            if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
                left += maxLabelWidth(axisLeft) + dp(5);
            }
            if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
                right += maxLabelWidth(axisRight) + dp(5);
            }
            if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
                float h = textHeight(xAxis.getTextSize()) + dp(5);
                XAxis.XAxisPosition pos = xAxis.getPosition();
                if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    bottom += h;
                }
                if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    top += h;
                }
            }
        }
        contentLeft = left;
        contentTop = top;
        contentRight = getWidth() - right;
        contentBottom = getHeight() - bottom;
    }

    private void strokePaint(int color, float width, float[] dash) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[] {dash[0], dash[1]}, dash[2]));
    }

    private void textPaint(int color, float sizeDp, Paint.Align align) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(dp(sizeDp));
        paint.setTextAlign(align);
    }

    private void line(Canvas canvas, float x1, float y1, float x2, float y2) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            textPaint(0xFFF7BD33, 12f, Paint.Align.CENTER);
            canvas.drawText(NO_DATA_TEXT, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // Ranges are worked out again on every draw, so an axis minimum, maximum or spacing set
        // after setData still takes effect; the library works them out when data is set or
        // notifyDataSetChanged is called.
        calcMinMax();
        computeContentRect();
        if (drawGridBackground) {
            paint.reset();
            paint.setColor(0xFFF0F0F0);
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, paint);
        }
        drawGridAndAxisLines(canvas);
        // Limit lines always go beneath the data here; the library draws them over the data unless
        // told to draw them behind it. The library also draws X axis limit lines, which this stub
        // skips.
        drawLimitLines(canvas, axisLeft);
        drawLimitLines(canvas, axisRight);
        for (ILineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawAxisLabels(canvas);
        drawLegend(canvas);
        if (description.isEnabled() && description.getText() != null && !description.getText().isEmpty()) {
            textPaint(description.getTextColor(), description.getTextSize(), Paint.Align.RIGHT);
            canvas.drawText(description.getText(), contentRight - dp(5), contentBottom - dp(5), paint);
        }
    }

    private void drawGridAndAxisLines(Canvas canvas) {
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            strokePaint(xAxis.getGridColor(), dp(1), xAxis.getGridDash());
            for (float v : xLabelValues()) {
                line(canvas, px(v), contentTop, px(v), contentBottom);
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                strokePaint(axis.getGridColor(), dp(1), axis.getGridDash());
                for (float v : labelValues(axis)) {
                    line(canvas, contentLeft, py(axis, v), contentRight, py(axis, v));
                }
            }
        }
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            strokePaint(xAxis.getAxisLineColor(), dp(1), xAxis.getAxisLineDash());
            XAxis.XAxisPosition pos = xAxis.getPosition();
            if (pos != XAxis.XAxisPosition.TOP && pos != XAxis.XAxisPosition.TOP_INSIDE) {
                line(canvas, contentLeft, contentBottom, contentRight, contentBottom);
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.TOP_INSIDE
                    || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                line(canvas, contentLeft, contentTop, contentRight, contentTop);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            strokePaint(axisLeft.getAxisLineColor(), dp(1), axisLeft.getAxisLineDash());
            line(canvas, contentLeft, contentTop, contentLeft, contentBottom);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            strokePaint(axisRight.getAxisLineColor(), dp(1), axisRight.getAxisLineDash());
            line(canvas, contentRight, contentTop, contentRight, contentBottom);
        }
    }

    /** Forced labels spread evenly over the range; otherwise whole steps from the first whole x. */
    private float[] xLabelValues() {
        if (xAxis.isForceLabelsEnabled()) {
            return labelValues(xAxis);
        }
        float min = xAxis.mAxisMinimum;
        float max = xAxis.mAxisMaximum;
        // The step here is a whole number of at least 1, not the library's rounded interval: x
        // from 0.5 to 10 with 6 labels gives step ceil(9.5 / 5) = 2, first 1 and count floor(9 /
        // 2) + 1 = 5, so the labels are 1, 3, 5, 7, 9.
        float step = (float) Math.max(1, Math.ceil((max - min) / (xAxis.getLabelCount() - 1)));
        float first = (float) Math.ceil(min);
        int count = (int) Math.floor((max - first) / step) + 1;
        float[] values = new float[Math.max(0, count)];
        for (int i = 0; i < values.length; i++) {
            values[i] = first + step * i;
        }
        return values;
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        for (LimitLine ll : axis.getLimitLines()) {
            if (!ll.isEnabled()) {
                continue;
            }
            float y = py(axis, ll.getLimit());
            strokePaint(ll.getLineColor(), dp(ll.getLineWidth()), ll.getDash());
            line(canvas, contentLeft, y, contentRight, y);
            String label = ll.getLabel();
            if (label != null && !label.isEmpty()) {
                LimitLine.LimitLabelPosition pos = ll.getLabelPosition();
                boolean right = pos == LimitLine.LimitLabelPosition.RIGHT_TOP || pos == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                boolean top = pos == LimitLine.LimitLabelPosition.LEFT_TOP || pos == LimitLine.LimitLabelPosition.RIGHT_TOP;
                textPaint(ll.getTextColor(), ll.getTextSize(), right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                float x = right ? contentRight - dp(4) : contentLeft + dp(4);
                float ty = top ? y - dp(4) : y + textHeight(ll.getTextSize());
                canvas.drawText(label, x, ty, paint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        int visible = Math.min(count, (int) Math.ceil(phaseX * (count - 1)) + 1);
        Path path = new Path();
        for (int i = 0; i < visible; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            // Every set is placed against the left axis, so the right axis only labels its own
            // range; in the library each set is plotted against the axis it depends on.
            float y = py(axisLeft, e.getY());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Points are always joined by straight segments; the library can also draw stepped or
        // cubic lines, chosen by the data set's mode, and can fill the area under the line.
        strokePaint(set.getColor(), dp(set.getLineWidth()), null);
        canvas.drawPath(path, paint);
        for (int i = 0; i < visible; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            float y = py(axisLeft, e.getY());
            if (set.isDrawCirclesEnabled() && set.getCircleRadius() > 0f) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    // The hole is always white; the library uses the data set's circle hole color,
                    // which is white by default.
                    paint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                ValueFormatter formatter = set.getValueFormatter() != null ? set.getValueFormatter() : new ValueFormatter();
                textPaint(set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
                float offset = set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : 0f;
                canvas.drawText(formatter.getFormattedValue(e.getY()), x, y - offset - dp(4), paint);
            }
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            textPaint(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
            float height = textHeight(xAxis.getTextSize());
            XAxis.XAxisPosition pos = xAxis.getPosition();
            for (float v : xLabelValues()) {
                String text = xAxis.getValueFormatter().getFormattedValue(v);
                if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    canvas.drawText(text, px(v), contentBottom + dp(5) + height, paint);
                }
                if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                    canvas.drawText(text, px(v), contentTop - dp(5), paint);
                }
                if (pos == XAxis.XAxisPosition.BOTTOM_INSIDE) {
                    canvas.drawText(text, px(v), contentBottom - dp(5), paint);
                }
                if (pos == XAxis.XAxisPosition.TOP_INSIDE) {
                    canvas.drawText(text, px(v), contentTop + dp(5) + height, paint);
                }
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
                continue;
            }
            boolean left = axis == axisLeft;
            textPaint(axis.getTextColor(), axis.getTextSize(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float half = textHeight(axis.getTextSize()) / 3f;
            for (float v : labelValues(axis)) {
                float x = left ? contentLeft - dp(5) : contentRight + dp(5);
                canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x, py(axis, v) + half, paint);
            }
        }
    }

    /**
     * Lays all entries in one row with no wrapping; the library also offers vertical orientation
     * and word wrap.
     */
    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) {
            return;
        }
        float form = dp(legend.getFormSize());
        float gap = dp(6);
        textPaint(legend.getTextColor(), legend.getTextSize(), Paint.Align.LEFT);
        float total = 0f;
        for (ILineDataSet set : data.getDataSets()) {
            total += form + dp(3) + paint.measureText(set.getLabel() == null ? "" : set.getLabel()) + gap;
        }
        float x;
        if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
            x = legend.isDrawInsideEnabled() ? contentLeft : dp(10);
        } else if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            x = (legend.isDrawInsideEnabled() ? contentRight : getWidth() - dp(10)) - total;
        } else {
            x = (getWidth() - total) / 2f;
        }
        float height = Math.max(textHeight(legend.getTextSize()), form);
        float centerY;
        if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            centerY = (legend.isDrawInsideEnabled() ? contentTop : dp(4)) + height / 2f;
        } else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            centerY = (legend.isDrawInsideEnabled() ? contentBottom : getHeight() - dp(4)) - height / 2f;
        } else {
            centerY = getHeight() / 2f;
        }
        for (ILineDataSet set : data.getDataSets()) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(set.getColor());
            switch (legend.getForm()) {
                case CIRCLE:
                    canvas.drawCircle(x + form / 2f, centerY, form / 2f, paint);
                    break;
                case LINE:
                    paint.setStrokeWidth(dp(3));
                    canvas.drawLine(x, centerY, x + form, centerY, paint);
                    break;
                case NONE:
                case EMPTY:
                    break;
                default:
                    canvas.drawRect(x, centerY - form / 2f, x + form, centerY + form / 2f, paint);
                    break;
            }
            x += form + dp(3);
            String label = set.getLabel() == null ? "" : set.getLabel();
            textPaint(legend.getTextColor(), legend.getTextSize(), Paint.Align.LEFT);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2f, paint);
            x += paint.measureText(label) + gap;
        }
    }
}
