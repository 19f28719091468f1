/*
 * Comment template with text and a list of rating items, each tied to an evaluation item with an
 * optional star.
 */
package com.sellatia.cpa.mvp.bean.course;

import java.util.List;

public class CourseCommentTemplateBean {

    public long id;
    public String content;
    public List<Data> items;

    public static class Data {

        public long evaluationItemId;
        public long id;
        public Integer star;
        public String content;
    }

}
