/*
 * Declares the module's download operations: start one file with a FileDownloader listener or
 * start a list, check a url and path pair, read the FileDB records, get per-file size and
 * progress, and delete files.
 */
package com.sellatia.baidunetdisk.model;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.sellatia.baidunetdisk.database.FileDB;

import java.util.List;

/**
 * Downloads of net-disk files and their records (implemented by DownLoadModelImp).
 */
public interface DownLoadModel {

    void downloadFileList(List<FileModel> list);

    boolean isDownloaded(String url, String path);

    void downloadFile(FileModel item, FileDownloadListener listener);

    List<FileDB> getAllFileList();

    long getFileDownloadSize(FileModel file);

    float getFileDownloadProgress(FileModel file);

    void delFile(List<FileModel> list);
}
