package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged list: the items and the pager (totalPage tells callers when to stop
 * loading more).
 */
public class ListBean<T> implements Serializable {

    public List<T> list;
    public Pager pager;

    public static class Pager implements Serializable {
        public int totalPage;
    }
}
