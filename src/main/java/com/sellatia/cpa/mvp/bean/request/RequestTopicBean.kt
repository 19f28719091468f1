/*
 * Groups nullable question, topic and type identifiers, all defaulting to null, in a Serializable
 * data class.
 */
package com.sellatia.cpa.mvp.bean.request

import java.io.Serializable

data class RequestTopicBean(
    var questionId: Long? = null,
    var topicId: Long? = null,
    var type: Int? = null,
    var topicType: Int? = null,
    var examType: Int? = null,
    var subjectType: Int? = null
) : Serializable
