/*
 * Chapter node with progress counts; children holds sub-chapters, so chapters form a tree linked
 * by parentId, and getStoreExamID takes its storage key from IDUtil.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.db.IDUtil;
import com.sellatia.cpa.db.exam.ExamStorable;

import java.io.Serializable;
import java.util.List;

public class ChapterBean extends ExamStorable implements Serializable {

    public int completedNum; //已完成数量
    public int parentId; //父级id
    public int totalNum; // 总数量
    public String chapterName; //章节名称
    public int id; //章节id
    public int mastery;//掌握度
    public List<ChapterBean> children;// 小章节列表
    public int isContinue;//是否继续做题

    @Override
    public String getStoreExamID() {
        return IDUtil.getStoreExamID(this);
    }
}
