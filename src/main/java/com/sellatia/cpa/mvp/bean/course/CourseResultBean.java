package com.sellatia.cpa.mvp.bean.course;

import com.sellatia.cpa.mvp.bean.MockResultBean;

/**
 * Extends MockResultBean with a continue-practice flag and an optional recommended course id.
 */
public class CourseResultBean extends MockResultBean {

    public int canContinuePractice;
    public Long recommendCourseId;

}
