/*
 * Converts bitmaps to PNG bytes, reads an HTTP response body or a slice of a file into byte
 * arrays, scales bitmaps by their longest side, parses integers with a fallback, and hands a file
 * or text to the system share sheet. The methods are static and share no state. getHtmlByteArray
 * passes its connection stream to inputStreamToByte, getWXThumb delegates to getThumb(bmp,
 * maxSize), and systemShare delegates to FileUtils.sendFile.
 */
package com.sellatia.cpa.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareUtil {
    private static final String TAG = "ShareUtil";

    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;
    static final long reLoginTime = 1296000000L;

    /**
     * Writes the bitmap as lossless PNG into memory. When needRecycle is true the bitmap is
     * recycled after compression, so the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The array is copied out before close; closing a ByteArrayOutputStream leaves its buffer
        // intact, so the catch only prints.
        final byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The body is read only on status 200. Any other status, a malformed URL or an I/O error
     * leaves inStream null, so inputStreamToByte takes its catch path and this method returns
     * null.
     */
    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl = null;
        InputStream inStream = null;
        try {
            htmlUrl = new URL(url);
            final HttpURLConnection connection = (HttpURLConnection) htmlUrl.openConnection();
            final int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                inStream = connection.getInputStream();
            }

        } catch (final MalformedURLException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return inputStreamToByte(inStream);
    }

    /**
     * Copies one byte per read() until -1 and returns the collected bytes. Any exception,
     * including one from a null stream, is printed and gives null. The stream is not closed here,
     * so the caller still owns it.
     */
    public static byte[] inputStreamToByte(final InputStream is) {
        try {
            final ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            final byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns len bytes from offset, where len -1 means the whole file. It returns null for a null
     * name, a missing file, a negative offset, a non-positive len, or a range past the end. For
     * example, a 100-byte file with offset 90 and len 20 gives 110 > 100, so null.
     */
    public static byte[] readFromFile(final String fileName, int offset, int len) {
        if (fileName == null) {
            return null;
        }

        final File file = new File(fileName);
        if (!file.exists()) {
            LogUtils.iTag(TAG, "readFromFile: file not found");
            return null;
        }

        if (len == -1) {
            // An empty file read with -1 gets len 0 here and is then rejected by the len check.
            len = (int) file.length();
        }

        LogUtils.dTag(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));

        if (offset < 0) {
            LogUtils.eTag(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            LogUtils.eTag(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        if (offset + len > (int) file.length()) {
            LogUtils.eTag(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        // Once b is allocated, a failure to open, seek or read is logged and b is returned as it
        // stands rather than null.
        try {
            final RandomAccessFile in = new RandomAccessFile(fileName, "r");
            b = new byte[len]; // 创建合适文件大小的数组
            in.seek(offset);
            in.readFully(b);
            in.close();

        } catch (final Exception e) {
            LogUtils.eTag(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
        }

        return b;
    }


    /**
     * Scales so the longer side becomes exactly 150, enlarging small bitmaps too. For example,
     * 600x300 gives r = 0.25, which produces 150x75.
     */
    public static Bitmap getThumb(final Bitmap bmp) {
        final int w = bmp.getWidth();
        final int h = bmp.getHeight();
        int size = w;
        if (h > size) {
            size = h;
        }
        final float r = 150 / (float) size; // 缩放比例
        final Matrix matrix = new Matrix();
        matrix.preScale(r, r);
        // The matrix is applied to the whole source region; filter false samples without
        // smoothing.
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
    }

    /**
     * 将图片按最长边缩放到不超过150的缩略图
     */
    public static Bitmap getWXThumb(final Bitmap bmp) {
        return getThumb(bmp, 150);
    }

    /**
     * 按最长边缩放到不超过 maxSize，不放大
     *
     * @param maxSize 最长边的最大尺寸
     */
    public static Bitmap getThumb(final Bitmap bmp, final float maxSize) {
        final int w = bmp.getWidth();
        final int h = bmp.getHeight();
        Log.v("share", "getThumb w = " + w + " h = " + h);
        int size = w;
        if (h > size) {
            size = h;
        }
        // The float division keeps the fraction. For example, 3000x2000 with maxSize 150 gives r =
        // 0.05, which produces 150x100.
        float r = maxSize / size; // 缩放比例
        // Clamping to 1 keeps smaller bitmaps at their own size. For example, 100x80 with maxSize
        // 150 gives r = 1.5, which is clamped to 1.
        if (r > 1) {
            r = 1.f;
        }
        final Matrix matrix = new Matrix();
        matrix.preScale(r, r);
        return Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, false);
    }

    /**
     * Returns def for null or empty text and for anything Integer.parseInt rejects. For example,
     * "12a" gives def and "-5" gives -5.
     */
    public static int parseInt(final String s, final int def) {
        int result = def;
        try {
            if (s != null && s.length() > 0) {
                result = Integer.parseInt(s);
            }
        } catch (final Exception e) {
        }

        return result;
    }

    public static void systemShare(String shareFile, Context context) {
        FileUtils.sendFile(context, shareFile);
    }

    /**
     * Sends shareUrl as plain-text EXTRA_TEXT through a chooser titled with R.string.str_share. A
     * null shareUrl does nothing, and exceptions are printed.
     */
    public static void systemShareUrl(String shareUrl, Context context) {
        try {
            if (shareUrl != null) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                sharingIntent.setType("text/plain");

                Intent marketHelpIntent = Intent.createChooser(sharingIntent, context.getResources().getString(R.string.str_share));
                // The inner send intent is resolved rather than the chooser, so nothing starts
                // when no app can receive text.
                if (sharingIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(marketHelpIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
