/*
 * Serializable wrapper that carries a string-keyed map of ExamPointBean.Item as one object.
 */
package com.sellatia.cpa.mvp.bean.cache;

import com.sellatia.cpa.mvp.bean.ExamPointBean;

import java.io.Serializable;
import java.util.Map;

public class ExamPointCache implements Serializable {
    public Map<String,ExamPointBean.Item> map;
}
