package com.sellatia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * The ring around the play button of the floating player: a background circle and the played
 * part (a percentage) clockwise from the top.
 */
public class CircleProgress extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /** Radius of the ring's centre line, px; 0 fits the view. */
    private float radius;
    /** 0 to 100. */
    private int progress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(3 * density);
        backgroundPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFC107);
    }

    /**
     * Colours are resource ids (ring background, played part); radius and stroke width are in dp.
     */
    public void setColorAndRadius(int backgroundColorRes, int progressColorRes, int radiusDp, int strokeDp) {
        float density = getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        progressPaint.setColor(ContextCompat.getColor(getContext(), progressColorRes));
        radius = radiusDp * density;
        backgroundPaint.setStrokeWidth(strokeDp * density);
        progressPaint.setStrokeWidth(strokeDp * density);
        invalidate();
    }

    /** Played percentage, clamped to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius > 0 ? radius : Math.min(cx, cy) - progressPaint.getStrokeWidth() / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
    }
}
