/*
 * A Glide bitmap transformation that center-crops an image to the requested size and then rounds
 * its corners, optionally leaving any of the four corners square. The radius is converted from dp
 * to pixels once, in the constructor. That pixel value is reused by roundCrop and by the
 * disk-cache key built in getId, so instances with the same radius and flags share a disk-cache
 * key.
 */
package com.sellatia.cpa.util.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class GlideCenterRoundTransform extends BitmapTransformation {
    private float radius = 0f;              //圆角弧度
    private boolean exceptLeftTop;          //左上角
    private boolean exceptLeftBottom;       //左下角
    private boolean exceptRightTop;         //右上角
    private boolean exceptRightBottom;      //右下角

    public GlideCenterRoundTransform(int dp) {
        super();
        // Pixel radius = system display density × dp; for density 3 and 10 dp this gives 30 px.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    public GlideCenterRoundTransform(int dp, boolean exceptLeftTop, boolean exceptRightTop, boolean exceptLeftBottom, boolean exceptRightBottom) {
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        this.exceptLeftTop = exceptLeftTop;
        this.exceptRightTop = exceptRightTop;
        this.exceptLeftBottom = exceptLeftBottom;
        this.exceptRightBottom = exceptRightBottom;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // Cropping first means the rounded rectangle covers exactly outWidth × outHeight.
        return roundCrop(pool, TransformationUtils.centerCrop(pool, bitmap, outWidth, outHeight));
    }

    // 对图片进行圆角处理
    private Bitmap roundCrop(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // Reuses a pooled ARGB_8888 bitmap of the cropped size when one is available, and
        // otherwise allocates a new one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        //创建画布
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The CLAMP shader paints source pixels at their own coordinates, so any shape drawn with
        // this paint copies that part of the image.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        //画圆角
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // 左上角
        if (exceptLeftTop) {
            // Each corner flag redraws a radius × radius square of the image over its corner,
            // filling back the area the rounded rectangle cut away so that corner ends up square;
            // with radius 30, the top-left square spans 0 to 30 on both axes.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        // 右上角
        if (exceptRightTop) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }
        // 左下角
        if (exceptLeftBottom) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        // 右下角
        if (exceptRightBottom) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // 圆角参数参与缓存键，避免不同圆角共用同一份磁盘缓存
        messageDigest.update(getId().getBytes(CHARSET));
    }

    /**
     * Joins the class name, the radius rounded to whole pixels, and the four flags in the order
     * left-bottom, left-top, right-bottom, right-top; radius 30 with only left-top set gives the
     * class name followed by 30falsetruefalsefalse.
     */
    public String getId() {
        return getClass().getName() + Math.round(radius) + exceptLeftBottom + exceptLeftTop + exceptRightBottom + exceptRightTop;
    }

}
