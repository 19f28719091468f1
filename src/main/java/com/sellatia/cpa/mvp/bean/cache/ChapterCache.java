/*
 * Serializable wrapper that carries a string-keyed map of ChapterBean as one object.
 */
package com.sellatia.cpa.mvp.bean.cache;

import com.sellatia.cpa.mvp.bean.ChapterBean;

import java.io.Serializable;
import java.util.Map;

public class ChapterCache implements Serializable {
    public Map<String,ChapterBean> map;
}
