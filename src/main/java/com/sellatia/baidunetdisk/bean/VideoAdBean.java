package com.sellatia.baidunetdisk.bean;

/**
 * Answer of the first streaming request (nom3u8=1): the token the real stream request must carry
 * and how long the ad runs before it may be made.
 */
public class VideoAdBean {

    private String adToken;
    private long ltime; // 广告时长（秒）

    public String getAdToken() {
        return adToken;
    }

    public void setAdToken(String adToken) {
        this.adToken = adToken;
    }

    public long getLtime() {
        return ltime;
    }

    public void setLtime(long ltime) {
        this.ltime = ltime;
    }
}
