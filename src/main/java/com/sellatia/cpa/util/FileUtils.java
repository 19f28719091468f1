/*
 * Static helpers for saving, sharing, viewing and locating files on Android. getUriFromFile turns
 * a File into a Uri that other apps can read, and both sendFile and saveToMediaStore use it.
 * showFile first tries an embedded TbsReaderView and falls back to sendFile's chooser when the
 * reader cannot handle the type. getFileExtensionFromUrl supplies the extension for sendFile's
 * MIME lookup and for the reader's preOpen check. getLocalPathOrUrl and isFileDownload use
 * getDownloadPath to check whether a file already exists locally.
 */
package com.sellatia.cpa.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.base.FileReaderActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * <p>文件操作工具类</p>
 *
 */
public class FileUtils extends com.sellatia.baidunetdisk.utils.FileUtils {
    public static Uri getUriFromFile(Context mContext, File file) {
        Uri photoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", file);
        } else {
            photoUri = Uri.fromFile(file);
        }
        return photoUri;
    }

    /**
     * 保存Bitmap到本地文件
     *
     * @param bitmap 当前要保存的bitmap
     */
    public static String saveBitmapToSDCard(Context mContext, Bitmap bitmap) {
        // Images go to a SharePic folder under the app's external cache directory, and mkdirs also
        // creates any missing parent levels.
        File folder = new File(mContext.getExternalCacheDir().getAbsolutePath() + "/SharePic");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        //创建文件。
        File file = new File(folder, System.currentTimeMillis() + ".png");
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output. The whole
            // image is encoded into memory before anything is written to disk.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies the encoded bytes in 1024-byte chunks. For example, 2500 bytes are written as
            // 1024, 1024 and 452, after which read returns -1 and the loop ends.
            while ((len = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            inputStream.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while encoding or writing returns an empty string instead of a path, so
            // callers must check for "" before using the result.
            return "";
        }
        // On success this returns the absolute path of the new file, whose name is the current
        // time in milliseconds plus ".png".
        return file.getAbsolutePath();
    }

    /**
     * 添加到图库
     *
     * @param file
     */
    public static void saveToMediaStore(Context mContext, File file) {
        try {
            // insertImage copies the file into the system image collection. A
            // FileNotFoundException is only logged, so the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getUriFromFile(mContext, file));
        MyApplication.Companion.getContext().sendBroadcast(scanIntent);
    }

    public static boolean isGif(String url) {
        // Matches only an all-lowercase or all-uppercase ".gif" at the very end. So "a.Gif" and
        // "a.gif?x=1" both return false, and null or empty input also returns false.
        return !TextUtils.isEmpty(url) && (url.endsWith(".gif") || url.endsWith(".GIF"));
    }

    public static String getFileNameByUrl(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Opens the system chooser to share or open the file at path, attaching it as EXTRA_STREAM
     * with a MIME type guessed from its extension. Failures are reported through showToast instead
     * of being thrown. A missing handler reports the file's path, and any other exception reports
     * its message.
     */
    public static void sendFile(Context mContext, String path) {
        File file = new File(path);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            Uri photoUri = getUriFromFile(mContext, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            LogUtils.iTag("luo", "type=" + MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtensionFromUrl(file.getAbsolutePath())) + "  uri=" + photoUri);
            // Grants read access on the Uri ahead of time to one fixed package by name, on top of
            // the grant flags the intents carry.
            mContext.grantUriPermission("com.tencent.mm", photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            // The type comes from the extension found by getFileExtensionFromUrl; for example,
            // "pdf" maps to "application/pdf". An extension unknown to MimeTypeMap gives a null
            // type.
            intent.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getFileExtensionFromUrl(file.getAbsolutePath())));

            Intent chooseIntent = Intent.createChooser(intent, "打开文件");
            // NEW_TASK lets the chooser start from a non-Activity context such as the application
            // context. The read and write grant flags are repeated on the chooser so the grant
            // reaches whichever app the user picks.
            chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            chooseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            chooseIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            mContext.startActivity(chooseIntent);
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                MyApplication.Companion.getContext().showToast("找不到文件查看器，请到" + file.getAbsolutePath() + "自行查看");
            } else {
                MyApplication.Companion.getContext().showToast(e.getMessage());
            }
            e.printStackTrace();
        }

    }


    public static void openFile(Context mContext, String path, String fileName) {
        FileReaderActivity.Companion.newIntent(mContext, path, fileName);
    }


    /**
     * TbsReaderView
     *
     * @param mContext
     * @param fileOld
     * @param callback
     * @return
     */
    public static TbsReaderView showFile(Context mContext, File fileOld, TbsReaderView.ReaderCallback callback) {
        // The reader needs a scratch directory. mkdir creates only this last level, which is
        // enough because getCacheDir already exists, and a failure is only logged.
        String tempPath = mContext.getCacheDir().getAbsolutePath() + "/TbsReaderTemp";
        File bsTempDir = new File(tempPath);
        if (!bsTempDir.exists()) {
            if (!bsTempDir.mkdir()) {
                LogUtils.dTag("print", "创建/TbsReaderTemp失败！！！！！");
            }
        }
        // TbsReaderView.openFile reads the source file from the "filePath" key and the scratch
        // directory from the "tempPath" key.
        Bundle localBundle = new Bundle();
        localBundle.putString("filePath", fileOld.toString());
        localBundle.putString("tempPath", tempPath);
        TbsReaderView readerView = new TbsReaderView(mContext, callback);
        // preOpen receives only the extension; for example, "report.docx" gives "docx". When
        // preOpen accepts, the file is opened in the new view and that view is returned.
        if (readerView.preOpen(getFileExtensionFromUrl(fileOld.toString()), false)) {
            readerView.openFile(localBundle);
            return readerView;
        } else if (fileOld.exists()) {
            sendFile(mContext, fileOld.getAbsolutePath());
        } else {
            MyApplication.Companion.getContext().showToast("文件不存在");
        }
        return null;
    }

    /**
     * 通过url路径获取文件后缀
     *
     * @param url
     * @return
     */
    public static String getFileExtensionFromUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            int fragment = url.lastIndexOf('#');
            String urlPath = "";
            // Only a '#' or '?' after index 0 is cut off, so a string that starts with either
            // character keeps it.
            if (fragment > 0) {
                urlPath = url.substring(0, fragment);
            } else {
                urlPath = url;
            }
            int query = urlPath.lastIndexOf('?');
            if (query > 0) {
                urlPath = urlPath.substring(0, query);
            }
            int filenamePos = urlPath.lastIndexOf('/');
            String filename = 0 <= filenamePos ? urlPath.substring(filenamePos + 1) : urlPath;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                // A name without a dot, such as "readme", returns "". So do a trailing dot as in
                // "file.", a name ending in a slash, and null or empty input.
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }

        return "";
    }


    /**
     * 根据文件名判断是否存在相应的本地文件，有就返回本地路径，没有就返回原始文件
     *
     * @param url
     * @return
     */
    public static String getLocalPathOrUrl(String category, String url) {
        // A null or empty url is returned unchanged.
        if (StringUtils.isEmpty(url)) {
            return url;
        }
        String fileName = getFileNameByUrl(url);
        String filePath = getDownloadPath(category, url, fileName);
        File file = new  File(filePath);
        // When nothing exists at the download path, the original url is returned. The result can
        // therefore be a local path or a remote address, and callers must handle both.
        if (!file.exists()) {
            filePath = url;
        }
        return filePath;
    }

    /**
     * 检查文件有没有下载
     * @param category
     * @param url
     * @return
     */
    public static boolean isFileDownload(String category, String url) {
        // There is no empty check here, so a null url throws NullPointerException inside
        // getFileNameByUrl.
        String fileName = getFileNameByUrl(url);
        String filePath = getDownloadPath(category, url, fileName);
        File file = new File(filePath);
        return file.exists();
    }
}
