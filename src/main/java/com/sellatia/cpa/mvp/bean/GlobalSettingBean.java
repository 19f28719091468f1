package com.sellatia.cpa.mvp.bean;

/**
 * Settings pulled from the server. speed and memoryCard are boxed, so they can be null when
 * absent.
 */
public class GlobalSettingBean {

    //用于远程拉取设置存储对象

    public int topicNumType; //自动添加考试题目数量类型

    public int wrongTimes; //controlWrongTopicNumType

    public int fontSizeType; //字体大小设置

    public int switchModel; // 切题模式

    public Float speed; // 记忆倍速

    public int exportModel; //是否一键导出

    public int removeWrongModel; //closeAutoDeleteWrongTopic

    public Integer memoryCard; // 是否开启自动记忆


}
