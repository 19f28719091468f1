// Stand-in for the unserved library M3U8Downloader (package jaygoo.library.m3u8downloader): only the
// members this app calls. Where a playlist's download is kept: <external storage>/M3u8Downloader/
// <md5 of its address>/ (segments 0.ts, 1.ts, ... and local.m3u8 when complete).
package jaygoo.library.m3u8downloader.utils;

import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;

public class MUtils {

    public static String getSaveFileDir(String url) {
        File base = new File(Environment.getExternalStorageDirectory(), "M3u8Downloader");
        return new File(base, md5(url)).getAbsolutePath();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
