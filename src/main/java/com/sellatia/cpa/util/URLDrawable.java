/*
 * Placeholder drawable that paints the app logo sized to the screen width, with height three
 * quarters of the width. Drawing goes through the wrapped drawable field.
 */
package com.sellatia.cpa.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;

import com.sellatia.cpa.R;

public class URLDrawable extends BitmapDrawable {
    protected Drawable drawable;

    public URLDrawable(Context context) {
        setBounds(getDefaultImageBounds(context));

        drawable = context.getResources().getDrawable(
                R.mipmap.ic_logo);
        drawable.setBounds(getDefaultImageBounds(context));
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    public Rect getDefaultImageBounds(Context context) {
        // The context must be an Activity, because the bounds come from its window's display.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        // Integer arithmetic: a width of 1080 gives a height of 810.
        int height = width * 3 / 4;
        return new Rect(0, 0, width, height);
    }
}
