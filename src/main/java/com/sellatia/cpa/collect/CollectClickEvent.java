/*
 * Maps each tracked click target to a pair of strings, a click id and a display name, both set
 * once through the constructor and never changed.
 */
package com.sellatia.cpa.collect;

public enum CollectClickEvent {

    GXY("A01","关小羽"),PERSONAL_CENTER("E","个人中心"), WRONG_BOOK("101", "错题本"), COLLECT("102", "收藏"), NOTE("103", "笔记"), RECORD("104", "做题记录"),
    PRACTICE("105", "章节练习"),
    EXAM_POINT("106", "高频考点"), MOCK_REAL("107", "真题卷"),MOCK("108", "模考卷"), SUBJECT_TOPIC("109", "主观题精选");

    String click_id, click_name;

    CollectClickEvent(String click_id, String click_name) {
        this.click_id = click_id;
        this.click_name = click_name;
    }

}
