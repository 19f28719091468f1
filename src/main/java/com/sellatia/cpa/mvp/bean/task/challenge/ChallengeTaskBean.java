/*
 * Serializable holder for one challenge task: targets, done counts, energy returned, status and
 * end date. Its challenger info and config fields reuse the nested types of ContinueChallengeBean.
 */
package com.sellatia.cpa.mvp.bean.task.challenge;

import java.io.Serializable;

public class ChallengeTaskBean implements Serializable {

    public String name;
    public int type;
    public String desc;
    public int backEnergy;

    public long updateTime;

    /**
     * otopic and stopic each have a matching done field below.
     */
    public int otopic;

    public int stopic;

    public int hour;

    public int doneStopic;

    public int doneOtopic;

    public long learnTime;

    public String endDate;

    public int status;

    public int subjectType;

    //挑战任务子配置id
    public int configSubId;

    public ContinueChallengeBean.ChallengerInfo challengerInfo;

    public ContinueChallengeBean.ChallengeConfig challengeConfig;
}
