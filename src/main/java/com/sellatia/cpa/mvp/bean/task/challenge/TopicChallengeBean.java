/*
 * Holds a subject's challenge configs, each with targets, done counts, energy in and back, and
 * status flags.
 */
package com.sellatia.cpa.mvp.bean.task.challenge;

import java.io.Serializable;
import java.util.List;

public class TopicChallengeBean implements Serializable {

    public int subjectType;
    public int configId;
    public List<Configs> configs;

    /**
     * Inner and Serializable. Unlike ContinueChallengeBean.Configs it is not static, so each
     * instance refers to its enclosing TopicChallengeBean.
     */
    public class Configs implements Serializable {

        public int backEnergy;
        public int hour;
        public int status;
        public int stopic;
        public long updateTime;
        public int challengeNum;
        public int canChallenge;
        public int doneStopic;
        public long learnTime;
        public int successNum;
        public int id;
        public String endDate;
        public int inEnergy;
        public int doneOtopic;
        public int otopic;
    }
}
