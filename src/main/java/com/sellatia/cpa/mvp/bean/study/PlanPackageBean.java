/*
 * Study package extended with course, plan, senior and start-time details; getType replaces the
 * base value -1 with 2 for VIP entries and 1 otherwise.
 */
package com.sellatia.cpa.mvp.bean.study;

public class PlanPackageBean extends StudyPackageBean {
    public Long courseId;
    public String courseName;
    public String planName;
    public String realPlanName;
    public Integer planId;
    public Integer type; // 1:套餐,2:普通班型,3:直接链接(连接地址从classUrl获取WEB) (客户端使用：0表示公共计划部分，1表示已购买的计划部分)
    public Integer seniorId; //上榜学长Id
    public String seniorName; //上榜学长姓名
    public String avatar; //上榜学长头像
    public long beginTime;
    public Integer isSelected; // 计划是否被当前用户选中 1:选中 其它:未选中

    public boolean isVip = false;

    /**
     * Reads only isVip, not the type field: isVip true gives 2, and the default false gives 1.
     */
    @Override
    public int getType() {
        if (isVip) {
            return 2;
        }
        return 1;
    }
}
