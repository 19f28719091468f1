/*
 * Tree node for a chapter and its card count; children nests sub-chapters of the same type.
 */
package com.sellatia.cpa.mvp.bean.quicknote;

import java.util.List;

public class MemoryCardChapterBean {

    public int id;
    public String content;
    public int parentId;
    public int depth;
    public int cardNum;

    public List<MemoryCardChapterBean> children;
}
