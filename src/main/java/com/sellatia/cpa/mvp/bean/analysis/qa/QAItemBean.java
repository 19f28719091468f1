/*
 * Holds one question post with the asker's details, a feature flag, a status and a nested Answer
 * that carries the reply, its author and its evaluation state.
 */
package com.sellatia.cpa.mvp.bean.analysis.qa;

import java.io.Serializable;

public class QAItemBean implements Serializable {
    public Long id;
    public Long parentId;
    public Long mainId;
    public String content;
    public Long createTime;
    public Long fromUserId;
    public String fromUserName;
    public String fromUserAvatar;
    public Answer answer;
    public Integer isFeatured;
    // 当件状态
    public int questionStatus;

    /**
     * Non-static inner class, so each Answer keeps a reference to its enclosing QAItemBean, and
     * Java serialization writes that outer object too.
     */
    public class Answer implements Serializable {
        public Long id;
        public String content;
        public Long createTime;
        public Long toUserId;
        public String toUserName;
        public String toUserAvatar;
        public int star;// 0 未评价 1 满意 2 不满意
        public String evaluationContent;// 辅导评价内容
        public Integer canEvaluation;// 1 可评价
    }
}
