/*
 * Clips everything drawn by the child views to a rounded rectangle inside the padding, whenever a
 * positive corner radius is set from the XML round attribute or through setRound.
 */
package com.sellatia.baidunetdisk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sellatia.baidunetdisk.R;

public class CornersFrameLayout extends FrameLayout {

    /**
     * Corner radius in pixels; zero or a negative value turns clipping off.
     */
    private float round = 0;

    public CornersFrameLayout(Context context) {
        this(context, null);
    }

    public CornersFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornersFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornersFrameLayout);
            // getDimension converts the attribute to pixels and keeps the current zero when the
            // attribute is absent.
            round = ta.getDimension(R.styleable.CornersFrameLayout_round, round);
        }
    }

    public void setRound(float round) {
        // The new radius is used on the next draw; this method does not request a redraw itself.
        this.round = round;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        try {
            if (round > 0) {
                Path path = new Path();
                // The clip excludes padding: for example, a width of 200 with padding 10 on each
                // side spans x from 10 to 190.
                RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                path.addRoundRect(rectF, round, round, Path.Direction.CW);
                // The clip is set before super.dispatchDraw, so every child drawn afterwards is
                // limited to the rounded shape.
                canvas.clipPath(path, Region.Op.INTERSECT);
            }

            super.dispatchDraw(canvas);
        } catch (Exception e) {
        }
    }
}
