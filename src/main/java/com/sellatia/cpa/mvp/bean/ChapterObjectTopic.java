/*
 * Objective question extended with a redo count and its chapter id.
 */
package com.sellatia.cpa.mvp.bean;

public class ChapterObjectTopic extends ObjectiveTopic {

    public int doneTimes; //重做次数
    public int chapterId;
}
