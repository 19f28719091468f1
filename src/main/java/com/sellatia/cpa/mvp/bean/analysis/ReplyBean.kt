/*
 * Pairs a list of CommentBean replies with a separate Long count.
 */
package com.sellatia.cpa.mvp.bean.analysis

data class ReplyBean(var replies : List<CommentBean>,
                     var replyCount:Long
)
