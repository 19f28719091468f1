package com.sellatia.baidunetdisk.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.sellatia.baidunetdisk.BaiduNetDiskManager;
import com.sellatia.baidunetdisk.model.FileModel;

/**
 * One file or folder of the Baidu net disk, as the xpan file list / filemetas answers give it
 * (fs_id, path, server_filename, size, isdir, category, server_mtime, server_ctime, thumbs, dlink).
 * As a FileModel it downloads from dlink (with the access token, as Baidu requires) to
 * server_filename in the net-disk download folder.
 */
public class FileInfo extends FileModel {

    private long fs_id;
    private String baiduPath; // 网盘中的路径（JSON "path"）
    private String server_filename;
    private long size;
    private int isdir; // 1 文件夹
    private int category; // 1 视频 2 音频 3 图片 4 文档 5 应用 6 其他 7 种子
    private long server_mtime; // 秒
    private long server_ctime; // 秒
    private Thumbs thumbs;
    private String dlink; // 下载地址（filemetas 且 dlink=1 时才有）

    public long getFs_id() {
        return fs_id;
    }

    public void setFs_id(long fs_id) {
        this.fs_id = fs_id;
    }

    public String getBaiduPath() {
        return baiduPath;
    }

    @JSONField(name = "path")
    public void setBaiduPath(String baiduPath) {
        this.baiduPath = baiduPath;
    }

    public String getServer_filename() {
        return server_filename;
    }

    public void setServer_filename(String server_filename) {
        this.server_filename = server_filename;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getIsdir() {
        return isdir;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    @Override
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getServer_mtime() {
        return server_mtime;
    }

    public void setServer_mtime(long server_mtime) {
        this.server_mtime = server_mtime;
    }

    public long getServer_ctime() {
        return server_ctime;
    }

    public void setServer_ctime(long server_ctime) {
        this.server_ctime = server_ctime;
    }

    public Thumbs getThumbs() {
        return thumbs;
    }

    public void setThumbs(Thumbs thumbs) {
        this.thumbs = thumbs;
    }

    public String getDlink() {
        return dlink;
    }

    public void setDlink(String dlink) {
        this.dlink = dlink;
    }

    /**
     * The net-disk id, fs_id (Kotlin reads it on a FileInfo as fid).
     */
    @Override
    public long getFid() {
        return fs_id;
    }

    @Override
    public String getFileName() {
        return server_filename != null ? server_filename : "";
    }

    @Override
    public String getShowName() {
        return getFileName();
    }

    /**
     * A listed file is no download task; the download state is kept in FileDB.
     */
    @Override
    public String getStatusStr() {
        return "";
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public long getSpeed() {
        return 0;
    }

    @Override
    public long getDownLoadedSize() {
        return 0;
    }

    @Override
    public long getFileSize() {
        return size;
    }

    /**
     * Local file: server_filename in the net-disk download folder.
     */
    @Override
    public String getPath() {
        return BaiduNetDiskManager.getDownloadPath() + "/" + getFileName();
    }

    /**
     * dlink with the access token appended, "" while no dlink is known.
     */
    @Override
    public String getUrl() {
        if (dlink == null || dlink.isEmpty()) {
            return "";
        }
        return dlink + (dlink.contains("?") ? "&" : "?") + "access_token=" + BaiduNetDiskManager.getAccessToken();
    }

    /**
     * Upload time in milliseconds.
     */
    @Override
    public long getCreateTime() {
        return server_ctime * 1000L;
    }

    /**
     * Thumbnail addresses (pictures and videos only).
     */
    public static class Thumbs {
        private String icon;
        private String url3;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl3() {
            return url3;
        }

        public void setUrl3(String url3) {
            this.url3 = url3;
        }
    }
}
