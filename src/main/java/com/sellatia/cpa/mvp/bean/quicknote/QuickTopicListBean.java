/*
 * One page of QuickTopic records together with the total count and the current position.
 */
package com.sellatia.cpa.mvp.bean.quicknote;

import java.io.Serializable;
import java.util.List;

public class QuickTopicListBean implements Serializable {


    public List<QuickTopic> qtopics;
    public int total;
    public int current;

}
