/*
 * Carries an integer share type, passed in through the constructor.
 */
package com.sellatia.cpa.event;

/**
 * 分享成功通知
 */
public class ShareSuccessEvent {
    public ShareSuccessEvent(int type){
        this.type = type;
    }

    public int type;
}
