/*
 * Share request from a web page: title, link, picture or base64 image, target platform and
 * summary.
 */
package com.sellatia.cpa.mvp.bean;

public class JsShareBean {

    public String title;
    public String url;
    public String pic;
    public String base64;
    public int type; //1:微信，2：朋友圈，3：微博
    public String summary;
}
