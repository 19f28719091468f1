package com.sellatia.cpa.mvp.bean.course;

import java.io.Serializable;

/**
 * A lecturer of a course (CourseDetailBean.lecturers). The app reads nothing from it.
 */
public class Lecturers implements Serializable {
}
