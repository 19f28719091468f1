/*
 * Groups the integer codes that choose option type and exam-point type for the regular and
 * memory-card modes.
 */
package com.sellatia.cpa.mvp.bean.quicknote;

public class QuickTopicSettingBean {

    public int optionType;// 1:单选题，2:多选题，3:选做题
    public int memoryOptionType;// 1:单选题，2:选做题
    public int memoryTopicType;
    public int examPointType;// 1:考点题，2：备忘卡题
    public int memoryExamPointType;// 1:考点题，2：备忘卡题

}
