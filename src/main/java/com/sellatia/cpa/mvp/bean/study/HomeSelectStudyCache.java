/*
 * Keeps the selected subject together with the selected list of topic-number entries from the home
 * page.
 */
package com.sellatia.cpa.mvp.bean.study;

import com.sellatia.cpa.mvp.bean.ExamTypeBean;
import com.sellatia.cpa.mvp.bean.HomePageTopicNumberBean;

import java.util.List;

public class HomeSelectStudyCache {

    public ExamTypeBean.Subject selectSubject;
    public List<HomePageTopicNumberBean.Data> selectTypeList;
}
