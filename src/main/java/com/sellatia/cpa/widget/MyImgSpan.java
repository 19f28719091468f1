/*
 * ImageSpan with ten constructors that pass straight to ImageSpan: drawable, source string, URI,
 * resource id or bitmap, each with or without an alignment. It overrides drawing and sizing so the
 * image sits centred in its line. The draw override positions the image itself and does not read
 * the stored verticalAlignment.
 */
package com.sellatia.cpa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class MyImgSpan extends ImageSpan {
    public MyImgSpan(Drawable d) {
        super(d);
    }

    public MyImgSpan(Drawable d, int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public MyImgSpan(Drawable d, String source) {
        super(d, source);
    }

    public MyImgSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public MyImgSpan(Context context, Uri uri) {
        super(context, uri);
    }

    public MyImgSpan(Context context, Uri uri, int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public MyImgSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public MyImgSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    public MyImgSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public MyImgSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        try {
            Drawable d = getDrawable();
            canvas.save();
            // The offset is half of (line height minus drawable bottom), measured from top. For
            // top 10, bottom 50 and bounds bottom 20, that gives 10 + 10 = 20. save and restore
            // keep the translation from carrying over to later drawing.
            int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            d.draw(canvas);
            canvas.restore();
        } catch (Exception e) {
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        try {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            // Metrics are only written when the layout asks for them. The line spans the image
            // height, raised a quarter of the font height: an image 30 high and a font 20 high
            // give ascent -15 - 5 = -20 and descent 15 - 5 = 10.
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
            // bounds.right equals the image width when the bounds start at 0; 20 is the width if
            // reading the drawable throws.
            return rect.right;
        } catch (Exception e) {
            return 20;
        }
    }
}
