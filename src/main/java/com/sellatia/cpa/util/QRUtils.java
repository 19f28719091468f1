/*
 * Renders text as a QR code Bitmap in chosen colors, optionally with a logo scaled onto its
 * center. Both createQRCodeBitmap overloads first validate the input and collect the non-empty
 * charset, error-correction and margin hints. ZXing's QRCodeWriter then builds a BitMatrix at the
 * requested size, which is copied pixel by pixel into an ARGB_8888 bitmap. The longer overload
 * passes the result to addLogo when a logo is given. Encoding failures are printed and reported as
 * null.
 */
package com.sellatia.cpa.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRUtils {
    /**
     * 生成二维码
     * @param content   内容
     * @param widthPix  宽度像素
     * @param heightPix 高度像素
     * @param characterSet 编码方式
     * @param errorCorrection 纠错等级
     * @param margin 边距
     * @param colorBlack 二维码中黑色点的颜色
     * @param colorWhite 二维码中白色点的颜色
     * @param logoBitmap logo图片
     * @param logoPercent logo占二维码的比例
     * @return 二维码图片，失败时为null
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix, int heightPix, String characterSet,
                                            String errorCorrection, String margin, int colorBlack, int colorWhite, Bitmap logoBitmap,
                                            float logoPercent) {
        // 判断URL合法性
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // Negative sizes return null before any encoding.
        if (widthPix < 0 || heightPix < 0) {
            return null;
        }
        try {
            // 声明一个Hashtable，用于存储编码参数
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            //设置二维码的字符集
            if (!TextUtils.isEmpty(characterSet)) {
                hst.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                //设置二维码的纠错等级
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (!TextUtils.isEmpty(margin)) {
                //设置二维码边距
                hst.put(EncodeHintType.MARGIN, margin);
            }
            // Only hints given as non-empty text are set; ZXing uses its own defaults for the
            // rest.
            QRCodeWriter writer = new QRCodeWriter();
            // 生成二维码的矩阵
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);
            // 生成二维码的像素数组
            int[] pixels = new int[widthPix * heightPix];
            // Pixels are stored row by row at index y * width + x, so with width 200 the module at
            // x 3, y 2 lands at index 403. Set matrix cells become colorBlack and clear ones
            // colorWhite.
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = colorBlack;
                    } else {
                        pixels[y * widthPix + x] = colorWhite;
                    }
                }
            }
            Bitmap qrcodeBitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride equals the width, so setPixels copies the whole array into the bitmap in
            // one call.
            qrcodeBitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBitmap != null) {
                // The result is the new bitmap drawn by addLogo, not qrcodeBitmap itself.
                return addLogo(qrcodeBitmap, logoBitmap, logoPercent);
            }
            return qrcodeBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 生成二维码 要转换的地址或字符串,可以是中文
     *
     * @param url    内容
     * @param width  宽度像素
     * @param height 高度像素
     * @return 二维码图片，失败时为null
     */
    public static Bitmap createQRCodeBitmap(String url, int width, int height, String characterSet,
                                            String errorCorrection, String margin, int colorBlack, int colorWhite) {
        // 判断URL合法性
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Same checks and rendering as the logo overload, but it returns the plain code.
        if (width < 0 || height < 0) {
            return null;
        }

        try {
            // 声明一个Hashtable，用于存储编码参数
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            //设置二维码的字符集
            if (!TextUtils.isEmpty(characterSet)) {
                hst.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                //设置二维码的纠错等级
                hst.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (!TextUtils.isEmpty(margin)) {
                //设置二维码边距
                hst.put(EncodeHintType.MARGIN, margin);
            }

            QRCodeWriter writer = new QRCodeWriter();
            // 生成二维码的矩阵
            BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hst);
            // 生成二维码的像素数组
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = colorBlack;
                    } else {
                        pixels[y * width + x] = colorWhite;
                    }
                }
            }
            Bitmap qrcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            qrcodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return qrcodeBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加logo
     *
     * @param oldBitmap   原二维码
     * @param logo        logo图标
     * @param logoPercent logo图标占原二维码的百分比
     * @return 带logo的二维码图片
     */
    private static Bitmap addLogo(Bitmap oldBitmap, Bitmap logo, float logoPercent) {
        // A missing QR bitmap gives null, and a missing logo returns the input unchanged.
        if (oldBitmap == null) {
            return null;
        } else if (logo == null) {
            return oldBitmap;
        }
        //传值不合法
        if (logoPercent < 0 || logoPercent > 1) {
            // A percent outside 0 to 1 falls back to 0.2, a logo one fifth of the code's width and
            // height.
            logoPercent = 0.2f;
        }

        // 旧的宽高
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();

        // Logo宽高
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        // 创建二维码图片
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //初始化画布
        Canvas canvas = new Canvas(newBitmap);
        //将原始二维码绘制到画布上
        canvas.drawBitmap(oldBitmap, 0, 0, null);

        // 二维码中心位置
        int centerX = width / 2;
        int centerY = height / 2;

        // Logo 缩放比例
        float sx = width * logoPercent / logoWidth;
        // Width and height scale separately, so the logo is stretched to the given share of each
        // side: a 400 px code at 0.2 with a 100 px logo gives 0.8, which draws it 80 px wide.
        float sy = height * logoPercent / logoHeight;

        // 绘制logo
        canvas.scale(sx, sy, centerX, centerY);
        // The canvas is scaled about the center, so placing the logo's top-left at the center
        // minus half its unscaled size keeps its center on the code's center after scaling.
        canvas.drawBitmap(logo, centerX - logoWidth / 2, centerY - logoHeight / 2, null);
        return newBitmap;
    }


}
