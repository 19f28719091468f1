/*
 * Holds a ranking list of per-user rows and the current user's own rank entry. Both nested classes
 * are inner, so each instance refers to an enclosing EnergyRankBean.
 */
package com.sellatia.cpa.mvp.bean.task;

import java.util.List;

public class EnergyRankBean {


    /**
     * 排行榜具体数据
     */
    public List<Data> rankList;
    /**
     * 我的排名
     */
    public MyRank myRank;

    public class MyRank {
        /**
         * The rank is kept as a string, not a number.
         */
        public String myRank;
        public long userId;
        public String seedsImg;
    }

    public class Data {
        /**
         * 用户的头像
         */
        public String avatar;
        /**
         * 用户今天一共获得的能量数
         */
        public String todayEnergyNum;
        /**
         * 用户id
         */
        public long userId;
        /**
         * 用户姓名
         */
        public String userName;

        public String seedsImg;

        /**
         * The VIP flag is an int, not a boolean.
         */
        public int isVip;

    }
}
