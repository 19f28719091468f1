package com.sellatia.baidunetdisk.model;

/**
 * Receives the net-disk events sent through BaiduNetDiskManager.sendBaiduNetEvent, on the main
 * thread. Codes used: "auth_success", "exit_login", "select_file", "create_download_task",
 * "go_download_page".
 */
public interface EventListener {

    void onBaiduEvent(String code, Object value);
}
