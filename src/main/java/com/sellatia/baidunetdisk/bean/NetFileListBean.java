package com.sellatia.baidunetdisk.bean;

import java.util.List;

/**
 * Answer of the xpan file list, video list and filemetas requests: the files.
 */
public class NetFileListBean {

    private List<FileInfo> list;

    public List<FileInfo> getList() {
        return list;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
    }
}
