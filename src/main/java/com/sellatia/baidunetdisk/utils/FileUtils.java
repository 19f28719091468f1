/*
 * Helpers for downloaded files: an icon chosen by file suffix, a local path built from an MD5 of
 * the download URL plus the name's extension, and extension parsing. It also reports free
 * external-storage space and file length, and deletes directories recursively.
 */
package com.sellatia.baidunetdisk.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.sellatia.baidunetdisk.R;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

public class FileUtils {


    /**
     * The whole string is lowercased, so "A.PDF" gets the PDF icon. Only the suffix is tested, so
     * "a.pdf?x=1" falls through to the default icon.
     */
    public static int getResIconIDByFileDownloadUrl(String web_file_download_url) {
        int resIcon = R.mipmap.ic_file_default;
        if (TextUtils.isEmpty(web_file_download_url))
            return resIcon;
        web_file_download_url = web_file_download_url.toLowerCase();
        // 判断文件，设置图标
        if (web_file_download_url.endsWith(".jpg") || web_file_download_url.endsWith(".png") || web_file_download_url.endsWith(".jpeg")) {
            resIcon = R.mipmap.ic_type_pic;
        } else if (web_file_download_url.endsWith(".pdf")) {
            resIcon = R.mipmap.ic_file_pdf;
        } else if (web_file_download_url.endsWith(".zip") || web_file_download_url.endsWith(".rar")) {
            resIcon = R.mipmap.ic_type_zip;
        } else if (web_file_download_url.endsWith(".txt")) {
            resIcon = R.mipmap.ic_type_txt;
        } else if (web_file_download_url.endsWith(".doc") || web_file_download_url.endsWith(".docx")) {
            resIcon = R.mipmap.ic_type_word;
        } else if (web_file_download_url.endsWith(".xls") || web_file_download_url.endsWith(".xlsx")) {
            resIcon = R.mipmap.ic_type_excel;
        } else if (web_file_download_url.endsWith(".ppt") || web_file_download_url.endsWith(".pptx")) {
            resIcon = R.mipmap.ic_type_ppt;
        } else if (web_file_download_url.endsWith(".mp4") || web_file_download_url.endsWith(".avi") || web_file_download_url.endsWith(".3gp")) {
            resIcon = R.mipmap.ic_file_video;
        } else if (web_file_download_url.endsWith(".mp3")) {
            resIcon = R.mipmap.ic_type_mp3;
        } else if (web_file_download_url.endsWith(".exe")) {
            resIcon = R.mipmap.ic_type_exe;
        } else if (web_file_download_url.endsWith(".bt")) {
            resIcon = R.mipmap.ic_type_bt;
        }
        return resIcon;
    }

    public static String getDownloadPath(String base_path, String download_url, String filename) {
        // Naming the file by the URL's MD5 maps the same URL to the same path every time. The
        // extension comes from filename, not from the URL.
        String md5 = FileDownloadUtils.md5(download_url);
        String extension = getFileExtensionFromUrl(filename);
        return getDownloadPathByMd5(base_path, md5, extension);
    }

    public static String getDownloadPathByMd5(String base_path, String md5, String extension) {
        // With an empty extension the path still ends in a dot, as in "base/abc.".
        return base_path + "/" + md5 + "." + extension;
    }

    /**
     * Trace for "dir/video.MP4?x=1#t": "#t" is cut, then "?x=1", then "dir/", leaving "video.MP4",
     * which returns "MP4" with its case kept. A '#' or '?' at index 0 is not cut. A name without a
     * dot returns "".
     */
    public static String getFileExtensionFromUrl(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            // get content before '#'
            int fragIndex = filename.lastIndexOf('#');
            if (fragIndex > 0) {
                filename = filename.substring(0, fragIndex);
            }
            // get content before '?'
            int queryIndex = filename.lastIndexOf('?');
            if (queryIndex > 0) {
                filename = filename.substring(0, queryIndex);
            }
            // get content after '/'
            int slashIndex = filename.lastIndexOf('/');
            if (slashIndex >= 0) {
                filename = filename.substring(slashIndex + 1);
            }
            if (!filename.isEmpty()) {
                int ext = filename.lastIndexOf('.');
                if (ext >= 0) {
                    return filename.substring(ext + 1);
                }
            }
        }
        return "";
    }

    public static long getAvailableSize() {
        // Bytes free on the primary external storage root.
        File base_file = Environment.getExternalStorageDirectory();
        return base_file.getFreeSpace();
    }

    public static long getFileSize(String file_download_path) {
        File file = new File(file_download_path);
        // File.length() yields 0 when the path does not exist.
        return file.length();
    }


    /**
     * Returns nothing, so callers cannot tell whether removal succeeded. A plain file whose delete
     * fails is left in place without any signal.
     */
    public static void delFile(File file) {
        if (file==null || !file.exists()){//如果文件不存在，说明已经删除
            return;
        }
        // delete() fails on a directory that is not empty. Each child is removed recursively,
        // and then the directory is retried once. Nothing more is done when the directory
        // reports no children.
        if (!file.delete()){//如果删除失败
            if (file.isDirectory()){//并且为目录
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length==0){//如果目录下没有文件
                    return;
                }
                for (File child : childFile) {
                    delFile(child);//递归删除目录中的子目录下
                }
                file.delete();
            }
        }
    }
}
