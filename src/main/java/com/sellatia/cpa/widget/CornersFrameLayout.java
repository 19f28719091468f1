/*
 * Frame layout that clips its children to a rounded rectangle inside its padding when a positive
 * corner radius is set, either from the layout attribute or through setRound.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sellatia.cpa.R;

public class CornersFrameLayout extends FrameLayout {

    /**
     * Corner radius in pixels; zero or less disables clipping.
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
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornersFrameLayout);
            // getDimension converts the attribute at index 0 of the styleable to pixels, keeping 0
            // when it is absent.
            round = typedArray.getDimension(0, round);
        }
    }

    public void setRound(float round){
        this.round = round;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Any exception while building or applying the clip is ignored, so the children are still
        // drawn, just unclipped.
        try {
            if (round > 0){
                Path path = new Path();
                RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
                path.addRoundRect(rect, round, round, Path.Direction.CW);
                canvas.clipPath(path);
            }
        } catch (Exception e) {
        }
        super.dispatchDraw(canvas);
    }
}
