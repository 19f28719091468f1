package com.sellatia.cpa.mvp.bean.request;

import java.util.List;

/**
 * Same fields as CommitCourseBean, except examId and mockId are Long and stepId is added.
 */
public class CommitPackageBean {
    public Long paperId;//试卷Id
    public Long examId;//课程Id
    public Integer subType;//2:题组,3:视频,4:音频
    public Integer planId;//学习计划id
    public Integer removeWrongModel; //0非排除错题模块、1错题本vip高频题模块、2错题本非vip高频题模块
    public Integer packageId;


    public Integer source;//source 0来自章节学习，1来自课程学习
    public Integer type;//暂时不用管
    public Integer stepId;
    public List<CommitExamBean.STopic> stopicList;
    public List<CommitExamBean.OTopic> otopicList;
    public int totalTime;//总时间
    public Integer isSingle;//0代表多题模式 1代表单题模式
    public Long mockId; //备考模考id
    public int examType;//1章节习题 2每日一练 3模考大赛 4章节测试 5每日一练组题 6每日一练做题记录 7押题宝典 8机考 9考点练习  10:答题卡记录 11手工组卷 12 联考 13专项练习
    public String title;

}
