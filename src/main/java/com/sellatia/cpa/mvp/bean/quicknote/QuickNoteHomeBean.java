/*
 * Serializable counters: completed and total, today's count, remaining days, target and plan-done
 * numbers.
 */
package com.sellatia.cpa.mvp.bean.quicknote;

import java.io.Serializable;

public class QuickNoteHomeBean implements Serializable {


    public int completedNum;
    public int totalNum;
    public int todayNum;
    public int remainDays;
    public int targetNum;
    public int planDoneNum;

}
