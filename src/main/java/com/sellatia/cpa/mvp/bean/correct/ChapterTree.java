/*
 * Serializable chapter node whose children list holds nodes of the same type, so one root can
 * carry a whole tree.
 */
package com.sellatia.cpa.mvp.bean.correct;

import java.io.Serializable;
import java.util.List;

public class ChapterTree implements Serializable {

    public int id;
    public int parentId;
    public int position;
    public String content;
    public int depth;
    public int num;
    public int moduleId;
    public List<ChapterTree> children;

}
