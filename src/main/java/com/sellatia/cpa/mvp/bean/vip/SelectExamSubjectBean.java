/*
 * Serializable id and content pair, with the subjects kept as one string.
 */
package com.sellatia.cpa.mvp.bean.vip;

import java.io.Serializable;

public class SelectExamSubjectBean implements Serializable {

    public int id;
    public String content;
    public String subjects;
}
