package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;
import java.util.List;

//章节错题  没有子容器的时候就返回终点   有存储的数据
public class WrongChapterBean implements Serializable {

    /**
     * Leaf chapters carry statistics here; parent chapters put their sub-levels in children
     * instead.
     */
    public List<Item> otopicStatisticsDTOs;   //最终获得项
    public List<Item> stopicStatisticsDTOs;

    public String parentContent;  //父亲内容
    //总和接数据
    public String content;//章节内容
    public int     num;     //错题数
    public float   score;   //得分
    public int id;
    public int parentId;
    public int position;
    /**
     * depth gives the level in the chapter tree, used together with parentId and children.
     */
    public int depth;    //深度.

    public int examType; //试卷类型 1试卷 2作业 3联系题 4历年真题
    public int subjectType;//科目试卷作业判别类型 0,1,2
    public List<WrongChapterBean> children; //子类内容

    /**
     * export marks whether this chapter is selected for export.
     */
    public boolean export;   //是否需要导出


    //---------------------------------------------
    public static class Item implements Serializable {
        public int totalNum; //分数段
        public int optionType; //选项
    }
}
