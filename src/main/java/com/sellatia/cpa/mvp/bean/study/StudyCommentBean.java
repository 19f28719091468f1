package com.sellatia.cpa.mvp.bean.study;

import java.io.Serializable;
import java.util.List;

/**
 * Comment or reply in a nested tree; children holds the replies.
 */
public class StudyCommentBean implements Serializable {
    public static final int TYPE_STUDY = 1;
    public static final int TYPE_HELP = 2;

    public long id; //        评论是标志
    /**
     * 0 means a top-level comment; any other value means a reply.
     */
    public long parentId;  //    是否是由二级回复而来的  为0：评论   有值：回复
    public long toCommentId;    // 回复的Id
    public int type;              //    1:动态学习心得 2:求助（学习学堂）
    public int fromUserId;              //    评论人Id
    public String fromUserName;             //    评论人姓名
    public String fromUserAvatar;             //    评论人头像
    /**
     * Boxed Long; null when there is no user being replied to.
     */
    public Long toUserId;              //    被回复人Id
    public String toUserName;             //    被回复人姓名
    public String content;          //    评论内容
    public int depth; // 是第几级评论
    public int replyCount;
    public int canReply;//是否能回复 没有被禁言 1能 0 不能

    public List<StudyCommentBean> children;
}
