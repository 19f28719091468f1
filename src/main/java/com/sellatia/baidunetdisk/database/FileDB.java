/*
 * Stores one net-disk download as a Room entity, with download_id as the primary key. Each
 * FileModel getter is overridden to return its stored column as it is, so a record read back
 * reports its saved status, speed, sizes and path instead of deriving them the way FileInfo does.
 * Room reads and fills the private fields through the matching getters and setters, so a new
 * column needs both.
 */
package com.sellatia.baidunetdisk.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.sellatia.baidunetdisk.model.FileModel;

import java.io.Serializable;

/**
 * One net-disk file download (table FileDB in FileDataBase), keyed by the FileDownloader id.
 * quickDownload is FileModel's.
 */
@Entity
public class FileDB extends FileModel implements Serializable {
    @PrimaryKey
    private int download_id;

    private long fid;

    private long createTime;

    private int status;

    private String statusStr;

    private String url;

    private String path;

    /**
     * Kept as a plain column; no FileModel getter reads it.
     */
    private String jsonStr;

    private String fileName;

    private String showName;

    private long fileSize;

    private int category;

    private long speed;

    private long downLoadedSize;

    public int getDownload_id() {
        return download_id;
    }

    public void setDownload_id(int download_id) {
        this.download_id = download_id;
    }

    @Override
    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    /**
     * Returned as stored, with no unit conversion; FileInfo.getCreateTime gives milliseconds, so
     * the code that writes this value decides its unit.
     */
    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The saved local path, unlike FileInfo.getPath, which rebuilds it from the current download
     * folder on each call.
     */
    @Override
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Speed and downloaded size are snapshots written by the caller; this class never updates them
     * itself.
     */
    @Override
    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    @Override
    public long getDownLoadedSize() {
        return downLoadedSize;
    }

    public void setDownLoadedSize(long downLoadedSize) {
        this.downLoadedSize = downLoadedSize;
    }
}
