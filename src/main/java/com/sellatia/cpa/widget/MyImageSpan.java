/*
 * ImageSpan that centres its image vertically in the text line and makes the line exactly as tall
 * as the image. getSize writes the ascent and descent used for the line, and draw offsets the
 * drawable by half the free space between the line's top and bottom.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class MyImageSpan extends ImageSpan {

    public MyImageSpan(Drawable d) {
        super(d);
    }

    public MyImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public MyImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        try {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            // Ascent and descent span the drawable's height, shifted up by a quarter of the font
            // height. For a 40px image and a 32px font, ascent = -20 - 8 = -28 and descent = 20 -
            // 8 = 12.
            if (fontMetricsInt != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int centerY = drHeight / 2 - fontHeight / 4;
                fontMetricsInt.ascent = -drHeight / 2 - fontHeight / 4;
                fontMetricsInt.top = fontMetricsInt.ascent;
                fontMetricsInt.bottom = centerY;
                fontMetricsInt.descent = centerY;
            }
            // The advance width is the bounds' right edge; if the drawable can't be read, 20 is
            // returned.
            return rect.right;
        } catch (Exception e) {
            return 20;
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            Drawable d = getDrawable();
            canvas.save();
            // Centres the drawable in the line box: with top 0, bottom 60 and an image 40 high,
            // transY is 10.
            int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
        }
    }
}
