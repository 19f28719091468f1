/*
 * Collected-question category entry: label, item count and category id.
 */
package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

public class CollectChapterBean implements Serializable {

    public String content;// 分类
    public int num;// 数量
    public int chapterId;// 分类id
}
