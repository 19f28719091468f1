/*
 * Pairs one time badge and one topic badge, both of type HonorDataBean.Data.
 */
package com.sellatia.cpa.mvp.bean.calendar;

import java.io.Serializable;

public class GetHonorBean implements Serializable {
    public HonorDataBean.Data timeBadges; // 专注时间
    public HonorDataBean.Data topicBadges; // 刷题数量
}
