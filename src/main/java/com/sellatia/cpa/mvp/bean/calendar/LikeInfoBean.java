/*
 * Holds a like count as a long and a liked flag as an int.
 */
package com.sellatia.cpa.mvp.bean.calendar;

public class LikeInfoBean {
    public long likeCount;
    public int isLiked;
}
