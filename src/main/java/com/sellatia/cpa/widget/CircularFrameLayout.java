/*
 * Recomputes the parent's corner radius on each draw as half the shorter side, which gives a
 * circular clip when square and a pill shape otherwise.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 圆形容器
 */

public class CircularFrameLayout extends CornersFrameLayout {


    public CircularFrameLayout(Context context) {
        super(context);
    }

    public CircularFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Example: 200 by 120 gives radius 60; it is set before super so the clip tracks size
        // changes.
        int width = getWidth();
        int height = getHeight();
        if (width > height){
            setRound(height / 2);
        }else {
            setRound(width / 2);
        }
        super.dispatchDraw(canvas);
    }


}
