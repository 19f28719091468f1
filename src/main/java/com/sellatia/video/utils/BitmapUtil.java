package com.sellatia.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Decodes the Base64 thumbnails that video tags keep (TagDB.thumb64).
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * The image in base64Data (an optional "data:image/...;base64," prefix is skipped), or null if
     * it is empty or not a decodable image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        if (base64Data == null || base64Data.isEmpty()) {
            return null;
        }
        int comma = base64Data.indexOf("base64,");
        String data = comma >= 0 ? base64Data.substring(comma + "base64,".length()) : base64Data;
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
