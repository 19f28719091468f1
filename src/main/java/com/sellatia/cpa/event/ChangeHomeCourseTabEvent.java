/*
 * Enum of two home course tabs, my courses and all courses.
 */
package com.sellatia.cpa.event;

import java.io.Serializable;

/**
 * 切换首页底部课程tab
 */
public enum ChangeHomeCourseTabEvent implements Serializable {
    TAB_MY,//我的课程
    TAB_ALL;//全部课程
    ChangeHomeCourseTabEvent(){}
}
