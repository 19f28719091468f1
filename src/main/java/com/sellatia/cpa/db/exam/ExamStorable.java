/*
 * Serializable base for an answer record. Subclasses supply the id through getStoreExamID. The
 * class keeps a cost counter, which starts at 0 and which addCostTime raises by one per call, and
 * a JSON string that is set and read as given.
 */
package com.sellatia.cpa.db.exam;

import java.io.Serializable;

/**
 * @describe 可以存储答题记录的 试题模板
 */

public abstract class ExamStorable implements Serializable {
    public abstract String getStoreExamID();

    //答题耗时
    private int storeCostTime=0;

    public int getStoreCostTime() {
        return storeCostTime;
    }

    public void addCostTime() {
        this.storeCostTime++;
    }

    public void setStoreCostTime(int storeCostTime) {
        this.storeCostTime = storeCostTime;
    }

    //转 json 存储答题记录
    private String storeJsonStr;

    public String getStoreJsonStr() {
        return storeJsonStr;
    }

    public void setStoreJsonStr(String storeJsonStr) {
        this.storeJsonStr = storeJsonStr;
    }
}
