/*
 * Serializable wrapper that carries a list of Topic as one object.
 */
package com.sellatia.cpa.mvp.bean.cache;

import com.sellatia.cpa.mvp.bean.Topic;

import java.io.Serializable;
import java.util.List;

public class TopicListCache implements Serializable {
    public List<Topic> list;
}
