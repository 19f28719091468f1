package com.sellatia.cpa.event;

/**
 * 广播配置
 */
public class BroadCastConfigs {

    //刷新未读消息的数量
    public static final String ACTION_REFRESH_MSG_COUNT = "com.sellatia.cpa.action.ACTION_REFRESH_MSG_COUNT";

    //微信授权广播
    public static final String ACTION_WECHAT_AUTH = "com.sellatia.cpa.action.ACTION_WECHAT_AUTH";

    //微信支付成功广播
    public static final String ACTION_WXPAY_SUCCESS = "com.sellatia.cpa.action.ACTION_WXPAY_SUCCESS";


    //播放状态变更
    public static final String ACTION_PLAY_STATUS = "com.sellatia.cpa.action.ACTION_PLAY_STATUS";

    //快进15秒
    public static final String ACTION_FORWARD15 = "com.sellatia.cpa.action.ACTION_FORWARD15";

    //后退15秒
    public static final String ACTION_BACK15 = "com.sellatia.cpa.action.ACTION_BACK15";

    //媒体按钮
    public static final String ACTION_MEDIA_BUTTON = "com.sellatia.cpa.action.ACTION_MEDIA_BUTTON";
}
