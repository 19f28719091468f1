/*
 * Feedback category: parent id and category label.
 */
package com.sellatia.cpa.mvp.bean;

public class FeedBackTypeBean {
    public int id; //父类id
    public String content; // 反馈类型
}
