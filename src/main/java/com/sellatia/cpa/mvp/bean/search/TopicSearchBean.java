package com.sellatia.cpa.mvp.bean.search;

/**
 * One search hit; stype is a boxed Integer and may be null.
 */
public class TopicSearchBean {

    public long id;
    public String title;// 题目
    public String topicTypeContent;//"topicTypeContent": "简答题",
    public long topicNumber;//数字题号
    public Integer optionType;//选项类型：1：单选2:多选
    public Integer stype;//大题类型
}
