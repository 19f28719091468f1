package com.sellatia.cpa.mvp.bean.course;

import java.io.Serializable;

/**
 * A tag of a course (CourseDetailBean.courseTags). The app reads nothing from it.
 */
public class CourseTags implements Serializable {
}
