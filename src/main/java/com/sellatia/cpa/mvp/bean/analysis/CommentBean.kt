/*
 * Serializable data record for a comment whose children list nests further CommentBean entries,
 * forming a reply tree; only topicBean and children may be null.
 */
package com.sellatia.cpa.mvp.bean.analysis

import com.sellatia.cpa.mvp.bean.request.RequestTopicBean
import java.io.Serializable
import java.util.ArrayList

data class CommentBean(
    var content: String,
    var createTime: Long,
    var displayStatus: Int,
    var fromUserAvatar: String,
    var fromUserId: Long,
    var fromUserName: String,
    var hasMoreReply: Int,
    var id: Long,
    var likeCount: Int,
    var liked: Int,
    var replyCount: Int,
    var parentId: Long,
    var topicBean: RequestTopicBean?,
    var toUserId: Long,
    var toCommentId: Long,
    var toUserName: String,
    var tempContent: String,

        var children: ArrayList<CommentBean>?
) : Serializable
