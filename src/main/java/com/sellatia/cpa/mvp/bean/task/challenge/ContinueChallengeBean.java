/*
 * Holds the state of a continuous challenge: a challenger count, a badge record, the current
 * user's challenger info, an active and a back challenge config, and a current time. All nested
 * types are static and Serializable, so ChallengeTaskBean can reuse ChallengerInfo and
 * ChallengeConfig directly.
 */
package com.sellatia.cpa.mvp.bean.task.challenge;

import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean;

import java.io.Serializable;
import java.util.List;

public class ContinueChallengeBean implements Serializable {

    public int challengerNum;
    public HonorDataBean.Data cusBadgeUserDTO;
    public ChallengerInfo challengerInfo;
    public ChallengeConfig challengeConfig;
    public long currentTime;
    /**
     * Same type as challengeConfig, kept as a second, separate config.
     */
    public ChallengeConfig backChallengeConfig;
    public int isNotice;

    public static class TaskUsers implements Serializable {

        public int continuousDay;
        public int id;
        public String avatar;
        public int isVip;
        public long userId;
        public String userName;
    }

    /**
     * Holds begin and end dates as strings, status and type ints, config and sub-config ids, and a
     * long creation time.
     */
    public static class ChallengerInfo implements Serializable {

        public String beginDate;
        public int status;
        public int type;
        public int examType;
        public int challengeConfigId;
        public int id;
        public int challengeConfigSubId;
        public String endDate;
        public long createTime;

        /**
         * The users taking part, each with a continuous-day count.
         */
        public List<TaskUsers> taskUsers;
    }

    public static class ChallengeConfig implements Serializable {

        public int inEnergy;
        public List<Configs> configs;
    }

    /**
     * One entry of a config: a day, the energy returned and a group rate, all ints.
     */
    public static class Configs implements Serializable {

        public int backEnergy;
        public int day;
        public int groupBackRate;
        public int id;
    }
}
