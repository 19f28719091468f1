/*
 * Node of a chapter tree: parentId links it upward and children holds nodes of the same type, so
 * the tree nests to any depth.
 */
package com.sellatia.cpa.mvp.bean.analysis.qa;

import java.io.Serializable;
import java.util.List;

public class QAChapterBean implements Serializable {
    public Long id;
    public Long parentId;
    public String content;
    public Integer mainQuestionNum;
    public List<QAChapterBean> children;
}
