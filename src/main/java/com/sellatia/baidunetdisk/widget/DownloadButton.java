/*
 * Draws a progress ring and a state icon on a canvas, sized 28dp by default. setProgress clamps
 * and stores the percent, while showDownload and showDownloadPause flip one flag. Each change
 * calls invalidate, so onDraw repaints from those two fields. Every drawn size is derived from the
 * current view size and the 2dp stroke.
 */
package com.sellatia.baidunetdisk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round button of a download row: a ring filled clockwise with the progress (0..100), and in the
 * middle a download arrow (showDownload: paused, stopped or failed; a tap starts it) or two pause
 * bars (showDownloadPause: running or waiting; a tap pauses it).
 */
public class DownloadButton extends View {

    private static final int COLOR_TRACK = 0xFFE5E5E5;
    private static final int COLOR_PROGRESS = 0xFF3C7CFC;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Path mArrow = new Path();
    private int mProgress;
    private boolean mShowPause;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Strokes are 2dp, so the ring and icon keep the same look at any screen density.
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * density);
        mIconPaint.setStyle(Paint.Style.STROKE);
        mIconPaint.setStrokeWidth(2 * density);
        mIconPaint.setStrokeCap(Paint.Cap.ROUND);
        mIconPaint.setColor(COLOR_PROGRESS);
    }

    /** progress in percent; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(100, progress));
        // Redraws only on a real change, so repeated progress callbacks with the same value cost
        // nothing.
        if (value != mProgress) {
            mProgress = value;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /** Shows the download arrow. */
    public void showDownload() {
        mShowPause = false;
        invalidate();
    }

    /** Shows the pause bars. */
    public void showDownloadPause() {
        mShowPause = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 28dp unless the parent asks for an exact size or gives less room.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mRingPaint.getStrokeWidth();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by the stroke so the ring stays inside the view; 28dp at density 2 gives 56px, cx
        // 28, stroke 4 and radius 24.
        float radius = Math.min(cx, cy) - stroke;
        if (radius <= 0) {
            return;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mRingPaint.setColor(COLOR_TRACK);
        canvas.drawOval(mOval, mRingPaint);
        if (mProgress > 0) {
            mRingPaint.setColor(COLOR_PROGRESS);
            // Starts at the top (-90 degrees) and sweeps clockwise; progress 25 gives 360 * 25 /
            // 100 = 90 degrees.
            canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mRingPaint);
        }
        // The icon's half-height is 40% of the radius, which is 9.6px for radius 24.
        float icon = radius * 0.4f;
        if (mShowPause) {
            // Two vertical bars, icon apart, centred on cx.
            canvas.drawLine(cx - icon / 2, cy - icon, cx - icon / 2, cy + icon, mIconPaint);
            canvas.drawLine(cx + icon / 2, cy - icon, cx + icon / 2, cy + icon, mIconPaint);
        } else {
            mArrow.reset();
            mArrow.moveTo(cx, cy - icon);
            mArrow.lineTo(cx, cy + icon);
            // Arrow head: two strokes start 0.7 icon to the left and right and 0.3 icon below
            // centre, and meet at the shaft's lower end.
            mArrow.moveTo(cx - icon * 0.7f, cy + icon * 0.3f);
            mArrow.lineTo(cx, cy + icon);
            mArrow.lineTo(cx + icon * 0.7f, cy + icon * 0.3f);
            canvas.drawPath(mArrow, mIconPaint);
        }
    }
}
