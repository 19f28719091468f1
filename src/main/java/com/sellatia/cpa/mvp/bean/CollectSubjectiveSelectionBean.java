/*
 * Collected subjective selection item that adds an export flag, false by default, and takes its
 * storage key from IDUtil.
 */
package com.sellatia.cpa.mvp.bean;

import com.sellatia.cpa.db.IDUtil;

public class CollectSubjectiveSelectionBean extends SubjectiveSelectionBean.Item {

    public boolean export = false;

    @Override
    public String getStoreExamID() {
        return IDUtil.getStoreExamID(this);
    }
}
