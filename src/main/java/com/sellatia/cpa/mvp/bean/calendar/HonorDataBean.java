/*
 * Holds badge lists by category, with every entry of the shared static Data type, plus the count
 * of badges the user has fetched.
 */
package com.sellatia.cpa.mvp.bean.calendar;

import java.io.Serializable;
import java.util.List;

public class HonorDataBean implements Serializable {

    public List<Data> timeBadges; // 专注时长
    public List<Data> topicBadges; // 刷题数量
    public List<Data> specialBadges; // 特别奖
    public int ownFetchNum; // 用户已获取的徽章数


    // 具体内容
    public static class Data implements Serializable {
        /**
         * Data is static, so its instances can be created without an enclosing HonorDataBean,
         * which lets GetHonorBean reuse the type.
         */
        public String name;
        public String goalDescription;
        public String medalLight;
        public int num;
        public int isFetch;
        public int fetchNum;
        public int type;
        public int rankNum;
    }
}
