// Part of the replacement backend (see AppServer): the study tab, study plans, daily tasks, challenges and energy.
// Seed data in study.json (seniors, plans with stages and steps, seed tips, default daily goal); the study
// packages and their courses are CourseApi's. Each account's plan, goal, daily plan and energy are
// kept in this part's state.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

final class StudyApi {

    /** What the server keeps for one account in this part. */
    static final class Mine {
        Integer planId; // the plan a non-VIP follows
        long joinTime;
        Integer vipPlanId; // the plan a VIP has selected
        JSONObject goal;
        JSONObject daily; // the confirmed daily task plan request (planId, studyTimeHour, isToday)
        long dailyTime;
        String bindUuid;
        /** energy gained (num > 0) and spent (num < 0), oldest first. */
        final java.util.List<JSONObject> energy = new java.util.ArrayList<>();
        /** study-time and topic challenges taken, oldest first (configId, subId, start, status, base...). */
        final java.util.List<JSONObject> challenges = new java.util.ArrayList<>();
        /** the latest continuous-study challenge (shared with the teammate for a team), or null. */
        JSONObject continuous;
    }

    static final String[] ENERGY_TYPES = {"", "做题", "听课", "速记本"};

    private StudyApi() {
    }

    static void register(AppServer s) {
        s.route("/courseapi/packageUser/front/learnInfo", StudyApi::learnInfo);
        s.route("/courseapi/packageUser/front/setIsSelected", r -> {
            Mine m = mine(r);
            JSONObject plan = plan(r, r.qi("planId", 0));
            if (r.user().vipInfo == null || !plan.getBooleanValue("vip")) {
                throw new ApiError(1, "仅VIP学员可以切换该计划");
            }
            m.vipPlanId = plan.getInteger("id");
            return null;
        });
        s.route("/courseapi/userStudyDateStatistics/front/studyProgress", r -> progress(r, r.user()));
        s.route("/courseapi/senior/front/frontList", r -> {
            JSONArray list = new JSONArray();
            for (Object o : part(r).getJSONArray("seniors")) {
                JSONObject senior = (JSONObject) o;
                // type: the length of the pass plan in years (1-5), 0 all
                int years = r.qi("type", 0);
                if (senior.getIntValue("examType") == r.qi("examType", 3) && (years == 0 || senior.getIntValue("planYears") == years)) {
                    list.add(senior);
                }
            }
            return list;
        });
        s.route("/courseapi/senior/front/frontSelectDetailById", StudyApi::seniorDetail);
        s.route("/courseapi/plan/front/planList", r -> {
            JSONArray list = new JSONArray();
            for (Object o : part(r).getJSONArray("plans")) {
                JSONObject plan = (JSONObject) o;
                if (plan.getIntValue("examType") == r.body().getIntValue("examType")) {
                    JSONObject senior = senior(r, plan.getIntValue("seniorId"));
                    JSONObject item = new JSONObject(true);
                    item.put("planId", plan.getIntValue("id"));
                    item.put("planName", plan.getString("name"));
                    item.put("seniorId", senior.getIntValue("id"));
                    item.put("seniorName", senior.getString("name"));
                    item.put("seniorAvatar", senior.getString("avatar"));
                    item.put("studyNumber", plan.getIntValue("studyNumber"));
                    list.add(item);
                }
            }
            return page(list, r.body().getIntValue("pageNum"), r.body().getIntValue("pageSize"));
        });
        s.route("/courseapi/packageUser/front/personalPlan", StudyApi::personalPlan);
        s.route("/courseapi/dailyTaskPlan/front/previewDailyPlan", r -> dailyPlan(r, r.body(), System.currentTimeMillis()));
        s.route("/courseapi/dailyTaskPlan/front/confirmDailyPlan", r -> {
            dailyPlan(r, r.body(), System.currentTimeMillis());
            Mine m = mine(r);
            m.daily = r.body();
            m.dailyTime = System.currentTimeMillis();
            return null;
        });
        s.route("/courseapi/dailyTaskPlan/front/selectUserDailyPlan", r -> {
            Mine m = mine(r);
            if (m.daily == null) {
                throw new ApiError(1, "你还没有设置每日任务");
            }
            return dailyPlan(r, m.daily, m.dailyTime);
        });
        s.route("/courseapi/dailyTaskPlan/front/removeDailyPlan", r -> {
            Mine m = mine(r);
            if (m.daily == null) {
                throw new ApiError(1, "你还没有设置每日任务");
            }
            m.daily = null;
            return null;
        });
        s.route("/courseapi/dailyTaskPlan/front/getModifyTime", r -> {
            Mine m = mine(r);
            // hours may change once every 15 days for a VIP, every 7 days for others
            int days = r.user().vipInfo != null ? 15 : 7;
            long next = m.dailyTime + days * 86400000L;
            JSONObject o = new JSONObject(true);
            o.put("isModify", m.daily == null || next <= System.currentTimeMillis() ? 1 : 0);
            o.put("generateDay", m.daily == null ? null : Store.day(m.dailyTime));
            o.put("modifyDay", m.daily == null ? null : Store.day(next));
            return o;
        });
        s.route("/commonapi/cmsVersion/front/getUuid", r -> {
            Mine m = mine(r);
            if (m.bindUuid == null) {
                m.bindUuid = "CPA" + (100000 + new java.util.Random().nextInt(900000));
            }
            JSONObject o = new JSONObject(true);
            o.put("isBind", 0);
            o.put("bindUuid", m.bindUuid);
            return o;
        });
        s.route("/courseapi/studyCalenderUserConfig/front/getDailyTaskGoal", r -> goal(r));
        s.route("/courseapi/studyCalenderUserConfig/front/setDailyTaskGoal", r -> {
            JSONObject b = r.body();
            if (b.getIntValue("doneTopicNum") <= 0 || b.getIntValue("qtopicDoneTopicNum") <= 0) {
                throw new ApiError(1, "做题量不能为0");
            }
            JSONObject goal = goal(r);
            goal.put("doneTopicNum", b.getIntValue("doneTopicNum"));
            goal.put("qtopicDoneTopicNum", b.getIntValue("qtopicDoneTopicNum"));
            return null;
        });
        s.route("/courseapi/dailytask/front/learnTask", StudyApi::learnTask);
        s.route("/courseapi/energy/front/mainInfo", r -> {
            Account a = r.user();
            JSONObject o = new JSONObject(true);
            long total = 0;
            for (JSONObject e : mine(r).energy) {
                total += e.getIntValue("num");
            }
            o.put("totalEnergyNum", total);
            o.put("studyProgress", progress(r, a));
            JSONArray pre = new JSONArray();
            for (int type = 1; type < ENERGY_TYPES.length; type++) {
                int left = uncharged(r, a, type);
                if (left > 0) {
                    JSONObject e = new JSONObject(true);
                    e.put("type", type);
                    e.put("num", left);
                    pre.add(e);
                }
            }
            o.put("preChargeEnergies", pre);
            return o;
        });
        s.route("/courseapi/energy/front/charge", r -> {
            Account a = r.user();
            Mine m = mine(r);
            JSONArray charges = r.body().getJSONArray("charges");
            for (Object c : charges == null ? new JSONArray() : charges) {
                JSONObject charge = (JSONObject) c;
                int type = charge.getIntValue("type");
                int num = charge.getIntValue("num");
                if (type < 1 || type >= ENERGY_TYPES.length || num <= 0 || num > uncharged(r, a, type)) {
                    throw new ApiError(1, "没有可收取的能量");
                }
                energy(m, type, num, ENERGY_TYPES[type] + "获得能量", r.body().getIntValue("examType"));
            }
            return null;
        });
        s.route("/courseapi/energy/front/chargeRecord", r -> {
            Mine m = mine(r);
            JSONObject b = r.body();
            long before = b.getLongValue("id");
            int size = b.getIntValue("scoringSize") <= 0 ? 20 : b.getIntValue("scoringSize");
            JSONArray list = new JSONArray();
            for (int i = m.energy.size() - 1; i >= 0 && list.size() < size; i--) {
                JSONObject e = m.energy.get(i);
                boolean gain = e.getIntValue("num") > 0;
                if ((before == 0 || e.getLongValue("id") < before) && gain == (b.getIntValue("chargeType") == 1)) {
                    JSONObject item = (JSONObject) e.clone();
                    item.put("num", Math.abs(e.getIntValue("num")));
                    list.add(item);
                }
            }
            return list;
        });
        s.route("/courseapi/energy/front/rank", r -> {
            Account me = r.user();
            Map<Long, Mine> all = r.store.state("study", HashMap::new);
            java.util.List<JSONObject> rank = new java.util.ArrayList<>();
            for (Account a : r.store.accounts.values()) {
                Mine m = all.get(a.id);
                int today = 0;
                if (m != null) {
                    for (JSONObject e : m.energy) {
                        if (e.getIntValue("num") > 0 && Store.today().equals(Store.day(e.getLongValue("createTime")))) {
                            today += e.getIntValue("num");
                        }
                    }
                }
                if (today > 0) {
                    JSONObject item = new JSONObject(true);
                    item.put("userId", a.id);
                    item.put("userName", a.userName);
                    item.put("avatar", a.avatar);
                    item.put("todayEnergyNum", String.valueOf(today));
                    item.put("isVip", a.vipInfo != null ? 1 : 0);
                    rank.add(item);
                }
            }
            rank.sort((x, y) -> Integer.parseInt(y.getString("todayEnergyNum")) - Integer.parseInt(x.getString("todayEnergyNum")));
            JSONObject o = new JSONObject(true);
            o.put("rankList", rank);
            for (int i = 0; i < rank.size(); i++) {
                if (rank.get(i).getLongValue("userId") == me.id) {
                    JSONObject my = new JSONObject(true);
                    my.put("myRank", String.valueOf(i + 1));
                    my.put("userId", me.id);
                    o.put("myRank", my);
                }
            }
            return o;
        });
        s.route("/courseapi/challengeTask/front/challengeList", StudyApi::challengeList);
        s.route("/courseapi/challengeTask/front/learnTimeChallengeTaskList", r -> challengeGroup(r, part(r).getJSONObject("challenges").getJSONObject("learnTime")));
        s.route("/courseapi/challengeTask/front/topicChallengeTaskList", r -> {
            JSONArray list = new JSONArray();
            for (Object g : part(r).getJSONObject("challenges").getJSONArray("topic")) {
                list.add(challengeGroup(r, (JSONObject) g));
            }
            return list;
        });
        s.route("/courseapi/challengeTask/front/learnTimeCheckAndAdd", StudyApi::takeChallenge);
        s.route("/courseapi/challengeTask/front/topicCheckAndAdd", StudyApi::takeChallenge);
        s.route("/courseapi/challengeTask/front/selectRankList", r -> {
            int sub = r.body().getIntValue("challengeConfigSubId");
            Map<Long, Mine> all = r.store.state("study", HashMap::new);
            JSONArray list = new JSONArray();
            for (Account a : r.store.accounts.values()) {
                Mine m = all.get(a.id);
                for (JSONObject c : m == null ? new java.util.ArrayList<JSONObject>() : m.challenges) {
                    if (c.getIntValue("subId") == sub && c.getIntValue("status") == 4) {
                        JSONObject item = new JSONObject(true);
                        item.put("userId", a.id);
                        item.put("userName", a.userName);
                        item.put("avatar", a.avatar);
                        item.put("isVip", a.vipInfo != null ? 1 : 0);
                        list.add(item);
                        break;
                    }
                }
            }
            return list;
        });
        s.route("/courseapi/continuousChallengeTask/front/detail", StudyApi::continuousDetail);
        s.route("/courseapi/continuousChallengeTask/front/create", r -> {
            Account a = r.user();
            Mine m = mine(r);
            JSONObject config = part(r).getJSONObject("challenges").getJSONObject("continuous");
            if (m.continuous != null && continuousUpdate(r, m.continuous).getIntValue("status") <= 2) {
                throw new ApiError(1, "上次挑战结束后才能参加下一个挑战");
            }
            int type = r.body().getIntValue("type");
            if (type != 1 && type != 2) {
                throw new ApiError(1, "参数错误: type");
            }
            long total = 0;
            for (JSONObject e : m.energy) {
                total += e.getIntValue("num");
            }
            if (total < config.getIntValue("inEnergy")) {
                throw new ApiError(1, "能量值不足，快去学习收取能量吧");
            }
            energy(m, 6, -config.getIntValue("inEnergy"), "连续学习挑战", r.body().getIntValue("examType"));
            java.util.List<JSONObject> all = r.store.state("study.continuous", java.util.ArrayList::new);
            JSONObject c = new JSONObject(true);
            c.put("id", all.size() + 1);
            c.put("type", type);
            c.put("examType", r.body().getIntValue("examType"));
            c.put("challengeConfigId", config.getIntValue("configId"));
            c.put("challengeConfigSubId", config.getJSONArray("configs").getJSONObject(0).getIntValue("id"));
            c.put("createTime", System.currentTimeMillis());
            // a solo challenge runs at once; a team waits (0) for its teammate
            c.put("status", type == 1 ? 1 : 0);
            if (type == 1) {
                c.put("beginDate", Store.today());
            }
            JSONArray users = new JSONArray();
            users.add(a.id);
            c.put("users", users);
            all.add(c);
            m.continuous = c;
            return null;
        });
        s.route("/courseapi/continuousChallengeTask/front/cancelTeam", r -> {
            JSONObject c = ownContinuous(r, r.body().getIntValue("id"));
            if (c.getIntValue("type") != 2 || c.getIntValue("status") != 0) {
                throw new ApiError(1, "只有等待组队的挑战可以取消");
            }
            c.put("status", 5);
            c.put("endDate", Store.today());
            int in = part(r).getJSONObject("challenges").getJSONObject("continuous").getIntValue("inEnergy");
            energy(mine(r), 6, in, "取消组队退回能量", c.getIntValue("examType"));
            return null;
        });
        s.route("/courseapi/continuousChallengeTask/front/continueChallenge", r -> {
            JSONObject c = continuousUpdate(r, ownContinuous(r, r.body().getIntValue("id")));
            JSONArray configs = part(r).getJSONObject("challenges").getJSONObject("continuous").getJSONArray("configs");
            int at = stage(configs, c.getIntValue("challengeConfigSubId"));
            if (c.getIntValue("status") != 2 || at + 1 >= configs.size()) {
                throw new ApiError(1, "当前不能继续挑战");
            }
            c.put("challengeConfigSubId", configs.getJSONObject(at + 1).getIntValue("id"));
            c.put("status", 1);
            return null;
        });
        s.route("/courseapi/continuousChallengeTask/front/endChallenge", r -> {
            JSONObject c = continuousUpdate(r, ownContinuous(r, r.body().getIntValue("id")));
            if (c.getIntValue("status") != 2) {
                throw new ApiError(1, "当前不能结束挑战");
            }
            JSONArray configs = part(r).getJSONObject("challenges").getJSONObject("continuous").getJSONArray("configs");
            JSONObject stage = configs.getJSONObject(stage(configs, c.getIntValue("challengeConfigSubId")));
            int back = stage.getIntValue("backEnergy") * (c.getIntValue("type") == 2 ? stage.getIntValue("groupBackRate") : 1);
            Map<Long, Mine> all = r.store.state("study", HashMap::new);
            for (Object u : c.getJSONArray("users")) {
                energy(all.get(((Number) u).longValue()), 6, back, "连续学习挑战成功", c.getIntValue("examType"));
            }
            c.put("status", 4);
            c.put("endDate", Store.today());
            return null;
        });
        s.route("/courseapi/continuousChallengeTask/front/sendNoticeToTeammate", r -> {
            JSONObject c = ownContinuous(r, r.qi("id", 0));
            if (c.getIntValue("type") != 2 || c.getIntValue("status") != 1) {
                throw new ApiError(1, "组队挑战进行中才能提醒队友");
            }
            if (c.getJSONArray("noticed") == null) {
                c.put("noticed", new JSONArray());
            }
            if (c.getJSONArray("noticed").contains(r.user().id)) {
                throw new ApiError(1, "今天已提醒过队友了");
            }
            c.getJSONArray("noticed").add(r.user().id);
            return null;
        });
        s.route("/courseapi/continuousChallengeTask/front/successRecords", r -> {
            java.util.List<JSONObject> all = r.store.state("study.continuous", java.util.ArrayList::new);
            JSONArray list = new JSONArray();
            for (JSONObject c : all) {
                if (c.getIntValue("type") == r.body().getIntValue("type") && c.getIntValue("status") == 4) {
                    for (JSONObject u : taskUsers(r, c)) {
                        JSONObject item = new JSONObject(true);
                        item.put("userId", u.getLongValue("userId"));
                        item.put("userName", u.getString("userName"));
                        item.put("avatar", u.getString("avatar"));
                        item.put("isVip", u.getIntValue("isVip"));
                        item.put("continuousDay", u.getIntValue("continuousDay"));
                        list.add(item);
                    }
                }
            }
            return list;
        });
        s.route("/courseapi/packageUser/front/customizePlan", StudyApi::customizePlan);
        s.route("/courseapi/plan/front/selectPlanDetailById", StudyApi::planDetail);
        s.route("/courseapi/plan/front/addPlanById", r -> {
            Account a = r.user();
            JSONObject plan = plan(r, r.qi("id", 0));
            if (a.vipInfo != null) {
                throw new ApiError(1, "VIP学员不用加入该计划");
            }
            JSONObject first = plan.getJSONArray("stages").getJSONObject(0).getJSONArray("steps").getJSONObject(0);
            if (stepStatus(a, first) == 0) {
                throw new ApiError(50003, "第一个学习内容需要付费解锁后才能加入计划哦~");
            }
            Mine m = mine(r);
            m.planId = plan.getInteger("id");
            m.joinTime = System.currentTimeMillis();
            return null;
        });
        s.route("/courseapi/plan/front/removePlanById", r -> {
            Mine m = mine(r);
            if (m.planId == null || m.planId != r.qi("id", 0)) {
                throw new ApiError(1, "你没有跟学该计划");
            }
            m.planId = null;
            return "计划已移除";
        });
    }

    static JSONObject part(Req r) {
        return r.store.part("study");
    }

    static Mine mine(Req r) {
        Account a = r.user();
        Map<Long, Mine> all = r.store.state("study", HashMap::new);
        return all.computeIfAbsent(a.id, id -> new Mine());
    }

    static JSONObject plan(Req r, int id) {
        for (Object o : part(r).getJSONArray("plans")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(1, "计划不存在");
    }

    static JSONObject senior(Req r, int id) {
        for (Object o : part(r).getJSONArray("seniors")) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(1, "学长不存在");
    }

    static JSONObject page(JSONArray all, int pageNum, int pageSize) {
        int size = pageSize <= 0 ? 20 : pageSize;
        int from = Math.max(0, (Math.max(pageNum, 1) - 1) * size);
        JSONObject o = new JSONObject(true);
        o.put("list", new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        JSONObject pager = new JSONObject();
        pager.put("totalPage", (all.size() + size - 1) / size);
        o.put("pager", pager);
        return o;
    }

    /** 1 (open) for a free step or a VIP step of a VIP, else 0. */
    static int stepStatus(Account a, JSONObject step) {
        if (step.getString("price").startsWith("0.00")) {
            return 1;
        }
        return step.getIntValue("vipStatus") == 1 && a.vipInfo != null ? 1 : 0;
    }

    /** HomeStudyBean: the packages of the exam, the followed plans (VIP: all VIP plans), else the seniors. */
    private static Object learnInfo(Req r) {
        Account a = r.userOrNull();
        int examType = r.qi("examType", 3);
        JSONObject o = new JSONObject(true);
        JSONArray packages = new JSONArray();
        for (JSONObject pack : CourseApi.packages(r)) {
            if (pack.getIntValue("examType") == examType) {
                packages.add(CourseApi.item(r, pack, null));
            }
        }
        o.put("recommendPakcages", packages);
        boolean vip = a != null && a.vipInfo != null;
        Mine m = a == null ? null : mine(r);
        JSONArray plans = new JSONArray();
        for (Object p : part(r).getJSONArray("plans")) {
            JSONObject plan = (JSONObject) p;
            if (plan.getIntValue("examType") != examType) {
                continue;
            }
            if (vip ? plan.getBooleanValue("vip") : m != null && plan.getInteger("id").equals(m.planId)) {
                plans.add(planPackage(r, plan, m, vip));
            }
        }
        if (vip && m.vipPlanId == null && !plans.isEmpty()) {
            plans.getJSONObject(0).put("isSelected", 1);
        }
        if (plans.isEmpty()) {
            JSONArray seniors = new JSONArray();
            for (Object p : part(r).getJSONArray("seniors")) {
                if (((JSONObject) p).getIntValue("examType") == examType) {
                    seniors.add(p);
                }
            }
            o.put("seniors", seniors);
        } else {
            o.put("planPakcages", plans);
        }
        o.put("hasPlan", !plans.isEmpty());
        o.put("isVip", vip ? 1 : 0);
        o.put("nowTime", System.currentTimeMillis());
        return o;
    }

    private static JSONObject planPackage(Req r, JSONObject plan, Mine m, boolean vip) {
        JSONObject senior = senior(r, plan.getIntValue("seniorId"));
        JSONObject step = plan.getJSONArray("stages").getJSONObject(0).getJSONArray("steps").getJSONObject(0);
        JSONObject item = new JSONObject(true);
        item.put("planId", plan.getIntValue("id"));
        item.put("name", plan.getString("name"));
        item.put("planName", plan.getString("name"));
        item.put("realPlanName", plan.getString("name"));
        item.put("packageId", step.getIntValue("packageId"));
        item.put("packageName", step.getString("packageName"));
        item.put("vipStatus", step.getIntValue("vipStatus"));
        item.put("studyNumber", plan.getIntValue("studyNumber"));
        item.put("tags", plan.getJSONArray("tags"));
        item.put("seniorId", senior.getIntValue("id"));
        item.put("seniorName", senior.getString("name"));
        item.put("avatar", senior.getString("avatar"));
        item.put("beginTime", vip ? System.currentTimeMillis() - 1000 : m.joinTime);
        item.put("isSelected", vip && plan.getInteger("id").equals(m.vipPlanId) || !vip ? 1 : 0);
        return item;
    }

    /** HomeStudyCalendar: today's minutes and answers against the daily goal, and the seed for it. */
    static JSONObject progress(Req r, Account a) {
        JSONObject goal = goal(r);
        int minutes = (int) (a.studySeconds / 60);
        Integer done = a.daily.get(Store.today());
        int topics = done == null ? 0 : done;
        int planMinutes = goal.getIntValue("studyMinutes");
        int planTopics = goal.getIntValue("doneTopicNum");
        JSONObject seeds = part(r).getJSONObject("seeds");
        String seed = minutes == 0 && topics == 0 ? "angry" : minutes >= planMinutes && topics >= planTopics ? "happy" : "sad";
        JSONObject o = new JSONObject(true);
        o.put("studyMinutes", minutes);
        o.put("doneTopicNum", topics);
        o.put("planStudyMinutes", planMinutes);
        o.put("planDoneTopicNum", planTopics);
        o.put("seedsTips", seeds.getString(seed));
        o.put("seedsImg", "");
        int energy = 0;
        for (JSONObject e : mine(r).energy) {
            if (e.getIntValue("num") > 0 && Store.today().equals(Store.day(e.getLongValue("createTime")))) {
                energy += e.getIntValue("num");
            }
        }
        o.put("todayEnergyNum", energy);
        return o;
    }

    /** The account's daily goal (the seed default until it sets one). */
    static JSONObject goal(Req r) {
        Mine m = mine(r);
        if (m.goal == null) {
            m.goal = (JSONObject) part(r).getJSONObject("goal").clone();
        }
        return m.goal;
    }

    /** Adds an energy record (num < 0 for spending). */
    static void energy(Mine m, int type, int num, String content, int examType) {
        JSONObject e = new JSONObject(true);
        e.put("id", (long) m.energy.size() + 1);
        e.put("createTime", System.currentTimeMillis());
        e.put("type", type);
        e.put("num", num);
        e.put("examType", examType);
        e.put("typeContent", content);
        m.energy.add(e);
    }

    /** Today's energy of the type not yet collected: 1 per answer (做题), 1 per minute (听课), none for 速记本 yet. */
    static int uncharged(Req r, Account a, int type) {
        int earned = 0;
        if (type == 1) {
            Integer done = a.daily.get(Store.today());
            earned = done == null ? 0 : done;
        }
        for (JSONObject e : mine(r).energy) {
            if (e.getIntValue("type") == type && e.getIntValue("num") > 0 && Store.today().equals(Store.day(e.getLongValue("createTime")))) {
                earned -= e.getIntValue("num");
            }
        }
        return Math.max(earned, 0);
    }

    /** TaskBean list: today's study minutes, the daily plan, answers, quick notes and wrong topics against the goal. */
    private static Object learnTask(Req r) {
        Account a = r.user();
        Mine m = mine(r);
        JSONObject goal = goal(r);
        JSONObject p = progress(r, a);
        JSONArray list = new JSONArray();
        list.add(task(1, null, null, goal.getIntValue("studyMinutes"), p.getIntValue("studyMinutes")));
        if (m.daily != null) {
            JSONObject plan = dailyPlan(r, m.daily, m.dailyTime);
            list.add(task(2, plan.getString("planName"), "每日学习" + plan.getIntValue("studyMinutes") / 60 + "小时",
                    plan.getIntValue("courseDuration"), plan.getIntValue("doneCourseDuration")));
        }
        list.add(task(4, null, null, goal.getIntValue("doneTopicNum"), p.getIntValue("doneTopicNum")));
        list.add(task(5, null, null, goal.getIntValue("qtopicDoneTopicNum"), 0));
        list.add(task(6, null, null, a.wrong.size(), 0));
        return list;
    }

    private static JSONObject task(int type, String main, String sub, int total, int current) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("mainTitle", main);
        o.put("subTitle", sub);
        o.put("total", total);
        o.put("current", current);
        return o;
    }

    /** The challenge config (study time or topic) with this sub id, and its group. */
    static JSONObject[] challengeConfig(Req r, int subId) {
        JSONObject all = part(r).getJSONObject("challenges");
        JSONArray groups = new JSONArray();
        groups.add(all.getJSONObject("learnTime"));
        groups.addAll(all.getJSONArray("topic"));
        for (Object g : groups) {
            for (Object c : ((JSONObject) g).getJSONArray("configs")) {
                if (((JSONObject) c).getIntValue("id") == subId) {
                    return new JSONObject[]{(JSONObject) g, (JSONObject) c};
                }
            }
        }
        throw new ApiError(1, "挑战不存在");
    }

    static int answered(Account a) {
        int n = 0;
        for (int v : a.daily.values()) {
            n += v;
        }
        return n;
    }

    /**
     * Brings a running challenge up to date: succeeded (4, energy paid back) once the study time or
     * the answers since its start reach the target, failed (3) after 24 hours (study time) or 7 days
     * (topics). Returns it with its progress filled in.
     */
    static JSONObject update(Req r, Account a, Mine m, JSONObject c) {
        JSONObject config = challengeConfig(r, c.getIntValue("subId"))[1];
        boolean time = config.containsKey("hour");
        long learn = a.studySeconds - c.getLongValue("baseSeconds");
        int done = answered(a) - c.getIntValue("baseAnswers");
        c.put("learnTime", learn);
        c.put("doneOtopic", Math.min(done, config.getIntValue("otopic")));
        if (c.getIntValue("status") == 1) {
            boolean reached = time ? learn >= config.getIntValue("hour") * 3600L : done >= config.getIntValue("otopic");
            long limit = c.getLongValue("start") + (time ? 1 : 7) * 86400000L;
            if (reached) {
                c.put("status", 4);
                c.put("end", System.currentTimeMillis());
                energy(m, time ? 4 : 5, config.getIntValue("backEnergy"), (time ? "学习时长" : "做题") + "挑战成功", 3);
            } else if (System.currentTimeMillis() > limit) {
                c.put("status", 3);
                c.put("end", limit);
            }
        }
        return c;
    }

    /** The account's latest challenge of the config group (sub ids of the group), or null. */
    static JSONObject latest(Req r, Account a, Mine m, JSONObject group) {
        JSONObject last = null;
        for (JSONObject c : m.challenges) {
            if (c.getIntValue("configId") == group.getIntValue("configId")) {
                last = update(r, a, m, c);
            }
        }
        return last;
    }

    static boolean sameWeek(long x, long y) {
        java.util.Calendar cx = java.util.Calendar.getInstance();
        cx.setTimeInMillis(x);
        java.util.Calendar cy = java.util.Calendar.getInstance();
        cy.setTimeInMillis(y);
        return cx.get(java.util.Calendar.YEAR) == cy.get(java.util.Calendar.YEAR)
                && cx.get(java.util.Calendar.WEEK_OF_YEAR) == cy.get(java.util.Calendar.WEEK_OF_YEAR);
    }

    /** TopicChallengeBean: each config of the group with the account's state on it. */
    static JSONObject challengeGroup(Req r, JSONObject group) {
        Account a = r.user();
        Mine m = mine(r);
        Map<Long, Mine> all = r.store.state("study", HashMap::new);
        JSONObject o = new JSONObject(true);
        o.put("subjectType", group.getIntValue("subjectType"));
        o.put("configId", group.getIntValue("configId"));
        JSONArray configs = new JSONArray();
        for (Object x : group.getJSONArray("configs")) {
            JSONObject item = (JSONObject) ((JSONObject) x).clone();
            JSONObject mineOf = null;
            int takers = 0;
            for (Mine other : all.values()) {
                for (JSONObject c : other.challenges) {
                    if (c.getIntValue("subId") == item.getIntValue("id")) {
                        takers++;
                    }
                }
            }
            for (JSONObject c : m.challenges) {
                if (c.getIntValue("subId") == item.getIntValue("id")) {
                    mineOf = update(r, a, m, c);
                }
            }
            item.put("challengeNum", takers);
            item.put("status", mineOf == null ? 0 : mineOf.getIntValue("status"));
            item.put("learnTime", mineOf == null ? 0 : mineOf.getLongValue("learnTime"));
            item.put("doneOtopic", mineOf == null ? 0 : mineOf.getIntValue("doneOtopic"));
            item.put("doneStopic", 0);
            item.put("updateTime", mineOf == null ? 0 : mineOf.getLongValue("start"));
            item.put("endDate", mineOf == null || !mineOf.containsKey("end") ? null : Store.day(mineOf.getLongValue("end")));
            item.put("canChallenge", mineOf != null && mineOf.getIntValue("status") == 4
                    && sameWeek(mineOf.getLongValue("end"), System.currentTimeMillis()) ? 0 : 1);
            item.put("successNum", 0);
            configs.add(item);
        }
        o.put("configs", configs);
        return o;
    }

    /** Takes a study-time or topic challenge: one running at a time per kind, once a week on success, paid with energy. */
    private static Object takeChallenge(Req r) {
        Account a = r.user();
        Mine m = mine(r);
        JSONObject[] found = challengeConfig(r, r.body().getIntValue("challengeConfigSubId"));
        JSONObject group = found[0];
        JSONObject config = found[1];
        boolean time = config.containsKey("hour");
        for (JSONObject c : m.challenges) {
            update(r, a, m, c);
            if (c.getIntValue("status") == 1 && challengeConfig(r, c.getIntValue("subId"))[1].containsKey("hour") == time) {
                throw new ApiError(1, "上次挑战结束后才能参加下一个挑战");
            }
            if (c.getIntValue("subId") == config.getIntValue("id") && c.getIntValue("status") == 4
                    && sameWeek(c.getLongValue("end"), System.currentTimeMillis())) {
                throw new ApiError(1, "每周只能参与一次，下周再来挑战吧");
            }
        }
        long total = 0;
        for (JSONObject e : m.energy) {
            total += e.getIntValue("num");
        }
        if (total < config.getIntValue("inEnergy")) {
            throw new ApiError(1, "能量值不足，快去学习收取能量吧");
        }
        energy(m, time ? 4 : 5, -config.getIntValue("inEnergy"), (time ? "学习时长" : "做题") + "挑战", r.body().getIntValue("examType"));
        JSONObject c = new JSONObject(true);
        c.put("configId", group.getIntValue("configId"));
        c.put("subId", config.getIntValue("id"));
        c.put("start", System.currentTimeMillis());
        c.put("status", 1);
        c.put("baseSeconds", a.studySeconds);
        c.put("baseAnswers", answered(a));
        m.challenges.add(c);
        return null;
    }

    /** ChallengeTaskBean list: the study-time challenge (type 3) and each subject's topic challenge (type 4), running or not. */
    private static Object challengeList(Req r) {
        Account a = r.user();
        Mine m = mine(r);
        JSONObject all = part(r).getJSONObject("challenges");
        JSONArray list = new JSONArray();
        JSONArray groups = new JSONArray();
        groups.add(all.getJSONObject("learnTime"));
        groups.addAll(all.getJSONArray("topic"));
        for (Object g : groups) {
            JSONObject group = (JSONObject) g;
            JSONObject c = latest(r, a, m, group);
            JSONObject config = c == null ? group.getJSONArray("configs").getJSONObject(0) : challengeConfig(r, c.getIntValue("subId"))[1];
            boolean time = config.containsKey("hour");
            JSONObject o = new JSONObject(true);
            o.put("name", group.getString("name"));
            o.put("type", time ? 3 : 4);
            o.put("subjectType", group.getIntValue("subjectType"));
            o.put("configSubId", config.getIntValue("id"));
            o.put("hour", config.getIntValue("hour"));
            o.put("otopic", config.getIntValue("otopic"));
            o.put("stopic", config.getIntValue("stopic"));
            o.put("backEnergy", config.getIntValue("backEnergy"));
            o.put("status", c == null ? 0 : c.getIntValue("status"));
            o.put("learnTime", c == null ? 0 : c.getLongValue("learnTime"));
            o.put("doneOtopic", c == null ? 0 : c.getIntValue("doneOtopic"));
            o.put("updateTime", c == null ? 0 : c.getLongValue("start"));
            o.put("endDate", c == null || !c.containsKey("end") ? null : Store.day(c.getLongValue("end")));
            list.add(o);
        }
        JSONObject config = all.getJSONObject("continuous");
        JSONObject o = new JSONObject(true);
        o.put("name", config.getString("name"));
        o.put("type", 1);
        JSONObject cc = new JSONObject(true);
        cc.put("inEnergy", config.getIntValue("inEnergy"));
        cc.put("configs", config.getJSONArray("configs"));
        o.put("challengeConfig", cc);
        o.put("status", 0);
        o.put("configSubId", config.getJSONArray("configs").getJSONObject(0).getIntValue("id"));
        if (m.continuous != null) {
            JSONObject c = continuousUpdate(r, m.continuous);
            o.put("status", c.getIntValue("status"));
            o.put("configSubId", c.getIntValue("challengeConfigSubId"));
            o.put("endDate", c.getString("endDate"));
            JSONObject info = new JSONObject(true);
            info.put("id", c.getIntValue("id"));
            info.put("type", c.getIntValue("type"));
            info.put("status", c.getIntValue("status"));
            info.put("taskUsers", taskUsers(r, c));
            o.put("challengerInfo", info);
        }
        list.add(0, o);
        return list;
    }

    static int stage(JSONArray configs, int subId) {
        for (int i = 0; i < configs.size(); i++) {
            if (configs.getJSONObject(i).getIntValue("id") == subId) {
                return i;
            }
        }
        return 0;
    }

    /** The caller's continuous challenge with this id; else the refusal. */
    static JSONObject ownContinuous(Req r, int id) {
        Mine m = mine(r);
        if (m.continuous == null || m.continuous.getIntValue("id") != id) {
            throw new ApiError(1, "挑战不存在");
        }
        return m.continuous;
    }

    /** Days in a row with answers from the begin day: today counts once answered, a missed past day ends the run (-1 - days). */
    static int streak(Account a, String begin) {
        int days = 0;
        long t = java.sql.Date.valueOf(begin).getTime() + 12 * 3600000L;
        while (!Store.day(t).equals(Store.today()) && Store.day(t).compareTo(Store.today()) < 0) {
            Integer n = a.daily.get(Store.day(t));
            if (n == null || n == 0) {
                return -1 - days;
            }
            days++;
            t += 86400000L;
        }
        Integer n = a.daily.get(Store.today());
        return n == null || n == 0 ? days : days + 1;
    }

    static java.util.List<JSONObject> taskUsers(Req r, JSONObject c) {
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (Object u : c.getJSONArray("users")) {
            Account a = r.store.accounts.get(((Number) u).longValue());
            int days = c.getString("beginDate") == null ? 0 : streak(a, c.getString("beginDate"));
            JSONObject o = new JSONObject(true);
            o.put("id", c.getIntValue("id"));
            o.put("userId", a.id);
            o.put("userName", a.userName);
            o.put("avatar", a.avatar);
            o.put("isVip", a.vipInfo != null ? 1 : 0);
            o.put("continuousDay", days < 0 ? -1 - days : days);
            list.add(o);
        }
        return list;
    }

    /**
     * Brings a continuous challenge up to date: a team not joined within teamHours fails (6, stake
     * returned); a running one fails (3) on a missed day, or reaches its stage (2) once every member
     * has studied the stage's days in a row.
     */
    static JSONObject continuousUpdate(Req r, JSONObject c) {
        JSONObject config = part(r).getJSONObject("challenges").getJSONObject("continuous");
        if (c.getIntValue("status") == 0 && System.currentTimeMillis() > c.getLongValue("createTime") + config.getIntValue("teamHours") * 3600000L) {
            c.put("status", 6);
            c.put("endDate", Store.today());
            Map<Long, Mine> all = r.store.state("study", HashMap::new);
            energy(all.get(c.getJSONArray("users").getLongValue(0)), 6, config.getIntValue("inEnergy"), "组队失败退回能量", c.getIntValue("examType"));
        }
        if (c.getIntValue("status") == 1) {
            JSONArray configs = config.getJSONArray("configs");
            int need = configs.getJSONObject(stage(configs, c.getIntValue("challengeConfigSubId"))).getIntValue("day");
            boolean reached = true;
            for (Object u : c.getJSONArray("users")) {
                int days = streak(r.store.accounts.get(((Number) u).longValue()), c.getString("beginDate"));
                if (days < 0) {
                    c.put("status", 3);
                    c.put("endDate", Store.day(java.sql.Date.valueOf(c.getString("beginDate")).getTime() + 12 * 3600000L + (-1 - days) * 86400000L));
                    return c;
                }
                reached &= days >= need;
            }
            if (reached) {
                c.put("status", 2);
            }
        }
        return c;
    }

    /** ContinueChallengeBean: the account's challenge (if any) with its members, the config and the taker count. */
    private static Object continuousDetail(Req r) {
        Account a = r.user();
        Mine m = mine(r);
        JSONObject config = part(r).getJSONObject("challenges").getJSONObject("continuous");
        JSONObject cc = new JSONObject(true);
        cc.put("inEnergy", config.getIntValue("inEnergy"));
        cc.put("configs", config.getJSONArray("configs"));
        JSONObject o = new JSONObject(true);
        java.util.List<JSONObject> all = r.store.state("study.continuous", java.util.ArrayList::new);
        o.put("challengerNum", all.size());
        o.put("challengeConfig", cc);
        o.put("backChallengeConfig", cc);
        o.put("currentTime", System.currentTimeMillis());
        o.put("isNotice", 0);
        if (m.continuous != null) {
            JSONObject c = continuousUpdate(r, m.continuous);
            JSONObject info = new JSONObject(true);
            for (String k : new String[]{"id", "type", "status", "examType", "challengeConfigId", "challengeConfigSubId", "beginDate", "endDate", "createTime"}) {
                info.put(k, c.get(k));
            }
            info.put("taskUsers", taskUsers(r, c));
            o.put("challengerInfo", info);
            o.put("isNotice", c.getJSONArray("noticed") != null && c.getJSONArray("noticed").contains(a.id) ? 1 : 0);
            // the challenge's badge once it ended with every stage done
            JSONArray configs = config.getJSONArray("configs");
            for (JSONObject u : taskUsers(r, c)) {
                if (c.getIntValue("status") == 4 && u.getLongValue("userId") == a.id
                        && u.getIntValue("continuousDay") >= configs.getJSONObject(configs.size() - 1).getIntValue("day")) {
                    o.put("cusBadgeUserDTO", config.getJSONObject("badge"));
                }
            }
        }
        return o;
    }

    /** MyTaskPlanBean: the followed (VIP: selected) plan and whether a daily plan runs for it. */
    private static Object personalPlan(Req r) {
        Account a = r.user();
        Mine m = mine(r);
        boolean vip = a.vipInfo != null;
        JSONObject o = new JSONObject(true);
        o.put("isVip", vip ? 1 : 0);
        o.put("hasDailyPlan", m.daily == null ? 0 : 1);
        o.put("planId", m.daily == null ? 0 : m.daily.getIntValue("planId"));
        Integer id = m.planId;
        if (vip) {
            id = m.vipPlanId;
            for (Object p : part(r).getJSONArray("plans")) {
                if (id == null && ((JSONObject) p).getBooleanValue("vip") && ((JSONObject) p).getIntValue("examType") == r.qi("examType", 3)) {
                    id = ((JSONObject) p).getInteger("id");
                }
            }
        }
        if (id != null) {
            o.put("planPakcages", planPackage(r, plan(r, id), m, vip));
        }
        return o;
    }

    /**
     * PlanDetailBean of a daily task plan: the lessons of the course of the plan's (or the set package's) first package
     * laid out in order over the days, studyTimeHour hours a day, from today (isToday 1) or tomorrow;
     * a section is finished once studied (CourseApi), the plan once all are.
     */
    static JSONObject dailyPlan(Req r, JSONObject req, long made) {
        int hours = req.getIntValue("studyTimeHour");
        boolean vip = r.user().vipInfo != null;
        if (hours < (vip ? 4 : 1) || hours > 8) {
            throw new ApiError(1, "每日学习时长需在" + (vip ? 4 : 1) + "-8小时之间");
        }
        // a plan's first step, or (a package set without a plan) the package's first step
        JSONObject plan = req.getInteger("planId") == null ? null : plan(r, req.getIntValue("planId"));
        JSONObject pack = plan == null ? CourseApi.pack(r, req.getIntValue("packageId")) : null;
        JSONObject step = plan != null ? plan.getJSONArray("stages").getJSONObject(0).getJSONArray("steps").getJSONObject(0)
                : Store.copy(pack.getJSONArray("steps").getJSONObject(0)).fluentPut("packageId", pack.getIntValue("id")).fluentPut("packageName", pack.getString("name"));
        JSONArray days = new JSONArray();
        long day = made + (req.getIntValue("isToday") == 1 ? 0 : 86400000L);
        int used = 0;
        int count = 0;
        int done = 0;
        Long studyId = null;
        int type = 2;
        java.util.Set<Long> studied = CourseApi.mine(r, r.user()).studied;
        JSONObject today = null;
        // the course of the package's course step, as the course tab opens it (the first teacher's)
        for (Object s : CourseApi.pack(r, step.getIntValue("packageId")).getJSONArray("steps")) {
            JSONArray ids = ((JSONObject) s).getJSONArray("courseIds");
            if (studyId != null || ids == null || ids.isEmpty()) {
                continue;
            }
            JSONObject course = CourseApi.course(r, ids.getLongValue(0));
            studyId = course.getLongValue("id");
            // a net-disk course (course type 2) is studied on the net disk and clocked in: plan type 3
            type = course.getIntValue("type") == 2 ? 3 : 2;
            for (Object ch : course.getJSONArray("chapters")) {
                JSONObject chapter = (JSONObject) ch;
                JSONObject task = null;
                for (Object se : chapter.getJSONArray("sections")) {
                    JSONObject section = (JSONObject) se;
                    // lessons only: a practice has no study time to lay out
                    if (section.getIntValue("type") != 1) {
                        continue;
                    }
                    if (today == null || used + section.getIntValue("duration") * 60 > hours * 3600) {
                        today = new JSONObject(true);
                        today.put("day", Store.day(day + days.size() * 86400000L));
                        today.put("task", new JSONArray());
                        days.add(today);
                        used = 0;
                        task = null;
                    }
                    if (task == null) {
                        task = new JSONObject(true);
                        task.put("chapterId", chapter.getIntValue("id"));
                        task.put("chapterContent", chapter.getString("content"));
                        task.put("position", today.getJSONArray("task").size());
                        task.put("sectionData", new JSONArray());
                        today.getJSONArray("task").add(task);
                    }
                    JSONObject item = new JSONObject(true);
                    item.put("sectionId", section.getLongValue("id"));
                    item.put("sectionContent", section.getString("content"));
                    boolean finished = studied.contains(section.getLongValue("id"));
                    item.put("studyPercent", finished ? 100 : 0);
                    item.put("studyProgress", 0);
                    item.put("isFinished", finished ? 1 : 0);
                    task.getJSONArray("sectionData").add(item);
                    used += section.getIntValue("duration") * 60;
                    count++;
                    done += finished ? 1 : 0;
                }
            }
        }
        if (days.isEmpty()) {
            throw new ApiError(1, "该计划暂无可安排的课程");
        }
        JSONObject o = new JSONObject(true);
        // 2: the plan's own course, studied section by section; 3: a net-disk course
        o.put("type", type);
        o.put("studyId", studyId);
        o.put("planId", plan == null ? null : plan.getInteger("id"));
        o.put("planName", plan == null ? null : plan.getString("name"));
        o.put("packageId", step.getIntValue("packageId"));
        o.put("packageName", step.getString("packageName"));
        o.put("stepId", step.getIntValue("id"));
        o.put("stepName", step.getString("name"));
        o.put("courseDuration", count);
        o.put("doneCourseDuration", done);
        o.put("isFinished", done == count ? 1 : 0);
        o.put("studyMinutes", hours * 60);
        o.put("beginDay", days.getJSONObject(0).getString("day"));
        o.put("endDay", days.getJSONObject(days.size() - 1).getString("day"));
        o.put("dayNum", String.valueOf(days.size()));
        o.put("nowTime", System.currentTimeMillis());
        o.put("dayData", days);
        return o;
    }

    /** HomeStudyBean for the chosen subjects and study-base tag: their packages and the seniors of matching plans. */
    private static Object customizePlan(Req r) {
        int examType = r.qi("examType", 3);
        java.util.List<String> subjects = java.util.Arrays.asList((r.q("subjectTypes") == null ? "" : r.q("subjectTypes")).split(","));
        Integer tagId = r.q("tagId") == null || r.q("tagId").isEmpty() ? null : r.qi("tagId", 0);
        JSONObject o = new JSONObject(true);
        JSONArray packages = new JSONArray();
        for (JSONObject pack : CourseApi.packages(r)) {
            if (pack.getIntValue("examType") == examType && subjects.contains(pack.getString("subjectType"))) {
                packages.add(CourseApi.item(r, pack, null));
            }
        }
        JSONArray seniors = new JSONArray();
        for (Object p : part(r).getJSONArray("plans")) {
            JSONObject plan = (JSONObject) p;
            if (plan.getIntValue("examType") == examType && subjects.contains(plan.getString("subjectType"))
                    && (tagId == null || plan.getJSONArray("tagIds").contains(tagId))) {
                seniors.add(senior(r, plan.getIntValue("seniorId")));
            }
        }
        o.put("recommendPakcages", packages);
        o.put("seniors", seniors);
        o.put("nowTime", System.currentTimeMillis());
        return o;
    }

    /** SeniorsDetail: the senior with the plans of theirs that others follow. */
    private static Object seniorDetail(Req r) {
        JSONObject senior = senior(r, r.qi("id", 0));
        JSONObject o = new JSONObject(true);
        o.putAll(senior);
        JSONArray items = new JSONArray();
        for (Object p : part(r).getJSONArray("plans")) {
            JSONObject plan = (JSONObject) p;
            if (plan.getIntValue("seniorId") == senior.getIntValue("id")) {
                JSONObject item = new JSONObject(true);
                item.put("id", plan.getIntValue("id"));
                item.put("name", plan.getString("name"));
                item.put("descriptionText", plan.getString("descriptionText"));
                item.put("explanation", plan.getString("explanation"));
                item.put("subject", plan.getString("subject"));
                item.put("avatarImgs", new JSONArray());
                item.put("rate", 0);
                items.add(item);
            }
        }
        JSONObject group = new JSONObject(true);
        // the plan's length in years (StudyPlanView: "<type>年过考")
        group.put("type", senior.getIntValue("planYears"));
        group.put("typeDescription", "学长的备考计划");
        group.put("plans", items);
        JSONArray plans = new JSONArray();
        plans.add(group);
        o.put("plans", plans);
        return o;
    }

    /** StudyPlanDetailBean: stages and steps with the account's open state, joined or not. */
    private static Object planDetail(Req r) {
        Account a = r.user();
        Mine m = mine(r);
        JSONObject plan = plan(r, r.qi("id", 0));
        JSONObject senior = senior(r, plan.getIntValue("seniorId"));
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "name", "explanation", "descriptionText", "seniorId", "examType"}) {
            o.put(k, plan.get(k));
        }
        o.put("seniorName", senior.getString("name"));
        o.put("avatar", senior.getString("avatar"));
        o.put("nowTime", System.currentTimeMillis());
        long begin = m.joinTime == 0 ? System.currentTimeMillis() : m.joinTime;
        JSONArray stages = new JSONArray();
        for (Object s : plan.getJSONArray("stages")) {
            JSONObject stage = (JSONObject) ((JSONObject) s).clone();
            JSONArray steps = new JSONArray();
            for (Object t : stage.getJSONArray("steps")) {
                JSONObject step = (JSONObject) ((JSONObject) t).clone();
                step.put("stageId", stage.getIntValue("id"));
                step.put("status", stepStatus(a, step));
                step.put("beginTime", begin);
                steps.add(step);
            }
            stage.put("steps", steps);
            stage.put("planId", plan.getIntValue("id"));
            begin += stage.getIntValue("duration") * 86400000L;
            stages.add(stage);
        }
        o.put("stages", stages);
        o.put("isJoin", plan.getInteger("id").equals(m.planId));
        o.put("ownPlanName", m.planId == null ? null : plan(r, m.planId).getString("name"));
        return o;
    }
}
