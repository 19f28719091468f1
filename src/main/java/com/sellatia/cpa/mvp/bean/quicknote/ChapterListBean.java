/*
 * Holds one chapter node with completed and total counts and a mastery grade; children nests
 * sub-chapters of the same type into a tree.
 */
package com.sellatia.cpa.mvp.bean.quicknote;

import java.util.List;

public class ChapterListBean {

    public int id;
    public String content;
    public int completedNum;
    public int totalNum;
    public int mastery;// 掌握度１：不熟　2：不完整　３：一般　４：很熟　５：熟悉
    public int parentId;
    public int depth;

    public List<ChapterListBean> children;
}
