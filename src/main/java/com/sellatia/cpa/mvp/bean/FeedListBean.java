package com.sellatia.cpa.mvp.bean;

import java.io.Serializable;

/**
 * One submitted feedback entry. imgUrls must be split on commas to get the individual pictures.
 */
public class FeedListBean implements Serializable {

    public long id; // 反馈id
    public String content; //反馈内容
    public long createTime;//创建时间
    public long examType;//考试类型
    public int status;//状态，1：已处理，0：未处理
    public String typeConfigContent;//反馈分类 如：功能异常（解决问题、联系客服 .....）
    public String imgUrls;//图片地址，多张用逗号分隔
    public String operatorContent;//问题解决办法

}
