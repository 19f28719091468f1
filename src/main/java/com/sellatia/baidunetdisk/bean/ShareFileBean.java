package com.sellatia.baidunetdisk.bean;

/**
 * Answer of the share request. The app reads nothing from it; the request's success is all that
 * counts.
 */
public class ShareFileBean {
}
