/*
 * Holds the URL of one submitted picture.
 */
package com.sellatia.cpa.mvp.bean;

public class CommitPicBean {

    public String picUrl;
}
