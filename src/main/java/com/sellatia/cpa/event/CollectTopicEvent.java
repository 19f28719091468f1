/*
 * Wraps one TopicAnalysis in a public field set by the constructor; null is accepted.
 */
package com.sellatia.cpa.event;

import com.sellatia.cpa.mvp.bean.analysis.TopicAnalysis;

/**
 * 收藏动作改变
 */
public class CollectTopicEvent {

    public TopicAnalysis topic;

    public CollectTopicEvent(TopicAnalysis topic){
        this.topic = topic;
    }
}
