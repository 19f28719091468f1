/*
 * Result of creating a mock exam: its type and exam id, or an error code and message.
 */
package com.sellatia.cpa.mvp.bean;

public class MockCreateBean {

    public int mockType;
    public long examId;

    //错误码
    public int code;
    public String message;
}
