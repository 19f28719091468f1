package com.sellatia.cpa.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers for picked photos (avatar, feedback and errata pictures) and for pictures passed
 * around as Base64 text (web page long-press, share pictures, video tag thumbnails).
 */
public class BitmapUtil {

    /** Longest side of a compressed picture, in pixels. */
    private static final int MAX_SIDE = 1080;
    /** JPEG size a compressed picture is brought under, in KB. */
    private static final int MAX_KB = 200;

    /**
     * A file path for a picked picture: the file itself for file:// uris, the media store's path
     * when it has one, else a copy of the content in the cache dir. Null when nothing can be read.
     */
    public static String getUriPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (uri.getScheme() == null) {
            return uri.toString();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    if (path != null && new File(path).canRead()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales the picture down to at most MAX_SIDE pixels on its longest side and re-encodes it as
     * JPEG under MAX_KB. Null in, null out.
     */
    public static Bitmap comp(Bitmap image) {
        if (image == null) {
            return null;
        }
        int longest = Math.max(image.getWidth(), image.getHeight());
        Bitmap scaled = image;
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            scaled = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                    Math.round(image.getHeight() * scale), true);
        }
        return ImageUtils.compressImage(scaled, MAX_KB);
    }

    /** The centred square of the picture (avatars are square). */
    public static Bitmap imageCrop(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        return Bitmap.createBitmap(bitmap, x, y, side, side);
    }

    /** Decodes Base64 picture data (without a "data:...;base64," prefix); null if it is not a picture. */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** PNG-encodes the picture as Base64 text; null for a null picture. */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
