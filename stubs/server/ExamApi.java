// Part of the replacement backend (see AppServer): mock and real papers, mock races, exam points, subjective topics, wrong book, collections, notes and search.
// Papers, the race and the exam points are in exam.json; their topics are the question bank's (data.json).
// A paper with examBeginHours/examEndHours (the race, a mock) is sat only in that window, in hours from
// the first time it is asked for.
// A sitting is opened by saveExam, caches its answers, and is handed in once: the hand-in is scored
// and recorded like any paper (TopicApi), and ranks are computed from the recorded results.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

final class ExamApi {

    /** Refusal codes the answering screens know (MockTopicActivity). */
    static final int HANDED_OUT_OF_TIME = 130004;
    static final int ALREADY_HANDED = 130013;
    static final int CACHED_OUT_OF_TIME = 130014;

    private static final long HOUR = 3600_000L;

    private ExamApi() {
    }

    static void register(AppServer s) {
        String t = "/topicapi/";
        s.route(t + "tmsMock/front/frontListMock", ExamApi::listMock);
        s.route(t + "tmsExam/front/saveExam", ExamApi::saveExam);
        s.route(t + "tmsMock/front/frontFetchPaperInfoByMockIdAndPaperId", ExamApi::paperInfo);
        s.route(t + "tmsExam/front/cacheMockAnswer", ExamApi::cacheAnswer);
        s.route(t + "tmsExam/front/handPaper", ExamApi::handPaper);
        s.route(t + "tmsExam/front/fetchExamResultSimple", ExamApi::result);
        s.route(t + "tmsExam/front/selectMockRank", r -> rank(r.store, r.user(), paperOf(r.store, r.ql("paperId", 0))));
        s.route(t + "tmsMock/front/frontMockGameInfo", ExamApi::raceInfo);
        s.route(t + "tmsMock/front/addMockUser", ExamApi::enroll);
        s.route(t + "highFrequencyExamPoint/front/classifyByChapter", ExamApi::examPointsByChapter);
        s.route(t + "highFrequencyExamPoint/front/listTopic", ExamApi::examPointTopics);
        s.route(t + "highFrequencyExamPoint/front/submit", r -> {
            long pointId = r.body().getLongValue("chapterId");
            JSONObject point = examPoint(r.store, pointId);
            JSONObject rec = submit(r, "examPoint");
            rec.put("chapterId", null);
            rec.put("examPointId", pointId);
            rec.put("title", point.getString("examPointName"));
            return rec.getLongValue("examId");
        });
        // the open races are announced on the home page (CommonApi reads the data file's "mocks")
        for (JSONObject paper : papers(s.store)) {
            if (paper.getBooleanValue("race")) {
                JSONObject m = new JSONObject(true);
                m.put("mockId", paper.getIntValue("mockId"));
                m.put("content", paper.getString("content"));
                m.put("subjectType", paper.getIntValue("subjectType"));
                m.put("examBeginDay", race(s.store, paper).getLongValue("examBeginDay"));
                m.put("examEndDay", race(s.store, paper).getLongValue("examEndDay"));
                s.store.array("mocks").add(m);
            }
        }
    }

    // ---- papers ----

    static List<JSONObject> papers(Store store) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.part("exam").getJSONArray("papers")) list.add((JSONObject) o);
        return list;
    }

    static JSONObject paperOf(Store store, long paperId) {
        for (JSONObject p : papers(store)) {
            if (p.getLongValue("paperId") == paperId) return p;
        }
        throw new ApiError(1, "试卷不存在");
    }

    private static JSONObject paperByMock(Store store, long mockId) {
        for (JSONObject p : papers(store)) {
            if (p.getLongValue("mockId") == mockId) return p;
        }
        throw new ApiError(1, "模考不存在");
    }

    /** Record type as the records screen knows it: mock 1, real paper 2, race 6. */
    private static int recordType(JSONObject paper) {
        return paper.getBooleanValue("race") ? 6 : paper.getIntValue("type") == 3 ? 2 : 1;
    }

    /** Sittings: examId -> {examId, userId, paperId, startTime, handed, recordId, otopicList, stopicList, totalTime}. */
    private static Map<Long, JSONObject> sittings(Store store) {
        return store.state("exam.sittings", LinkedHashMap::new);
    }

    /** The account's sitting of the paper that is not handed in yet, or null. */
    private static JSONObject openSitting(Store store, Account a, JSONObject paper) {
        for (JSONObject s : sittings(store).values()) {
            if (s.getLongValue("userId") == a.id && s.getLongValue("paperId") == paper.getLongValue("paperId") && !s.getBooleanValue("handed")) {
                return s;
            }
        }
        return null;
    }

    private static JSONObject sitting(Store store, Account a, long examId) {
        JSONObject s = sittings(store).get(examId);
        if (s == null || s.getLongValue("userId") != a.id) {
            throw new ApiError(1, "考试记录不存在");
        }
        return s;
    }

    /** The account's handed-in records of the paper, newest first. */
    private static List<JSONObject> records(Account a, JSONObject paper) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = a.records.size() - 1; i >= 0; i--) {
            JSONObject rec = a.records.get(i);
            if (rec.getLongValue("paperId") == paper.getLongValue("paperId") && rec.containsKey("mockId")) list.add(rec);
        }
        return list;
    }

    private static boolean isVip(Account a) {
        return a.vipInfo != null && !a.vipInfo.getBooleanValue("isExpire");
    }

    /** ListBean of MockBean: the subject's papers of the type (2 mocks, 3 real papers). */
    private static Object listMock(Req r) {
        Account a = r.userOrNull();
        JSONObject b = r.body();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : papers(r.store)) {
            if (p.getBooleanValue("race") || p.getIntValue("subjectType") != b.getIntValue("subjectType") || p.getIntValue("type") != b.getIntValue("type")) {
                continue;
            }
            JSONObject o = mockBean(r.store, a, p);
            JSONArray recs = new JSONArray();
            if (a != null) {
                for (JSONObject rec : records(a, p)) {
                    JSONObject x = new JSONObject(true);
                    x.put("examId", rec.getLongValue("examId"));
                    x.put("score", rec.getFloatValue("totalScore"));
                    recs.add(x);
                }
            }
            o.put("records", recs);
            o.put("totalDoneNum", results(r.store, p).size());
            list.add(o);
        }
        return TopicApi.page(list, b);
    }

    private static JSONObject mockBean(Store store, Account a, JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("mockId", p.getLongValue("mockId"));
        o.put("paperId", p.getLongValue("paperId"));
        o.put("type", p.getIntValue("type"));
        o.put("typeType", p.getIntValue("typeType"));
        o.put("isNormalMock", p.getIntValue("isNormalMock"));
        JSONObject open = a == null ? null : openSitting(store, a, p);
        o.put("isContinue", open != null && p.getIntValue("isNormalMock") == 0 ? 1 : 0);
        o.put("examId", open == null ? 0 : open.getLongValue("examId"));
        o.put("isFree", p.getIntValue("isFree"));
        o.put("content", p.getString("content"));
        o.put("time", p.getIntValue("time"));
        if (p.containsKey("examBeginHours")) {
            o.put("examBeginDay", race(store, p).getLongValue("examBeginDay"));
            o.put("examEndDay", race(store, p).getLongValue("examEndDay"));
        }
        return o;
    }

    /** MockCreateBean: opens a sitting (or hands back the open one unless isRestart). */
    private static Object saveExam(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject paper = paperOf(r.store, b.getLongValue("paperId"));
        if (paper.getIntValue("isFree") == 0 && !isVip(a)) {
            throw new ApiError(1, "该试卷为VIP专享，开通VIP后即可作答");
        }
        if (paper.getBooleanValue("race")) {
            JSONObject race = race(r.store, paper);
            long now = System.currentTimeMillis();
            if (!enrolled(r.store, paper).containsKey(a.id)) {
                throw new ApiError(1, "请先报名模考大赛");
            }
            if (now < race.getLongValue("examBeginDay") || now > race.getLongValue("examEndDay")) {
                throw new ApiError(HANDED_OUT_OF_TIME, "不在模考大赛考试时间内");
            }
        } else if (paper.containsKey("examBeginHours")) {
            JSONObject window = race(r.store, paper);
            long now = System.currentTimeMillis();
            if (now < window.getLongValue("examBeginDay") || now > window.getLongValue("examEndDay")) {
                throw new ApiError(1, "不在本次模考的考试时间内");
            }
        }
        if (paper.getIntValue("isNormalMock") == 0 && !records(a, paper).isEmpty()) {
            throw new ApiError(1, "本试卷只能考1次");
        }
        JSONObject open = openSitting(r.store, a, paper);
        if (open != null && b.getBooleanValue("isRestart")) {
            sittings(r.store).remove(open.getLongValue("examId"));
            open = null;
        }
        if (open == null) {
            open = new JSONObject(true);
            open.put("examId", r.store.nextId());
            open.put("userId", a.id);
            open.put("paperId", paper.getLongValue("paperId"));
            open.put("startTime", System.currentTimeMillis());
            open.put("handed", false);
            sittings(r.store).put(open.getLongValue("examId"), open);
        }
        JSONObject o = new JSONObject(true);
        o.put("mockType", paper.getIntValue("type"));
        o.put("examId", open.getLongValue("examId"));
        o.put("code", 0);
        return o;
    }

    /** MockDetailBean of a sitting: the paper's topics with the answers cached so far, and the time left. */
    private static Object paperInfo(Req r) {
        Account a = r.user();
        JSONObject s = sitting(r.store, a, r.body().getLongValue("examId"));
        JSONObject paper = paperOf(r.store, s.getLongValue("paperId"));
        JSONObject o = mockBean(r.store, a, paper);
        o.put("examId", s.getLongValue("examId"));
        Map<Long, JSONObject> cachedO = cached(s.getJSONArray("otopicList"), "topicId");
        Map<Long, JSONObject> cachedS = cached(s.getJSONArray("stopicList"), "stopicId");
        JSONArray os = new JSONArray();
        float total = 0;
        for (Object id : paper.getJSONArray("otopics")) {
            JSONObject topic = TopicApi.find(r.store.otopics, ((Number) id).longValue());
            JSONObject t = TopicApi.otopic(r.store, a, topic, os.size() + 1);
            t.put("cacheOtopic", cachedO.get(topic.getLongValue("topicId")));
            os.add(t);
            total += topic.getFloatValue("score");
        }
        JSONArray ss = new JSONArray();
        for (Object id : paper.getJSONArray("stopics")) {
            JSONObject topic = TopicApi.find(r.store.stopics, ((Number) id).longValue());
            JSONObject t = TopicApi.stopic(r.store, a, topic, os.size() + ss.size() + 1);
            t.put("cacheStopic", cachedS.get(topic.getLongValue("stopicId")));
            ss.add(t);
            total += topic.getFloatValue("score");
        }
        o.put("otopics", os);
        o.put("stopics", ss);
        o.put("topicNum", os.size() + ss.size());
        o.put("totalScore", total);
        o.put("topicTypeData", paper.getJSONArray("topicTypes"));
        long spent = System.currentTimeMillis() - s.getLongValue("startTime");
        o.put("countdown", Math.max(0, paper.getIntValue("time") * 1000L - spent));
        o.put("totalTime", s.getIntValue("totalTime"));
        return o;
    }

    private static Map<Long, JSONObject> cached(JSONArray list, String idKey) {
        Map<Long, JSONObject> map = new HashMap<>();
        for (int i = 0; list != null && i < list.size(); i++) {
            map.put(list.getJSONObject(i).getLongValue(idKey), list.getJSONObject(i));
        }
        return map;
    }

    /** Keeps the answers of an open sitting (CommitExamBean) until it is handed in. */
    private static Object cacheAnswer(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject s = sitting(r.store, a, b.getLongValue("examId"));
        if (s.getBooleanValue("handed")) {
            throw new ApiError(ALREADY_HANDED, "试卷已提交");
        }
        JSONObject paper = paperOf(r.store, s.getLongValue("paperId"));
        if (paper.getBooleanValue("race") && System.currentTimeMillis() > race(r.store, paper).getLongValue("examEndDay")) {
            throw new ApiError(CACHED_OUT_OF_TIME, "不在模考展示时间内");
        }
        s.put("otopicList", b.getJSONArray("otopicList"));
        s.put("stopicList", b.getJSONArray("stopicList"));
        s.put("totalTime", b.getIntValue("totalTime"));
        return "success";
    }

    /** Scores and records a sitting's answers once; returns the record's exam id. */
    private static Object handPaper(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject s = sitting(r.store, a, b.getLongValue("examId"));
        if (s.getBooleanValue("handed")) {
            throw new ApiError(ALREADY_HANDED, "试卷已提交");
        }
        JSONObject paper = paperOf(r.store, s.getLongValue("paperId"));
        if (paper.getBooleanValue("race") && System.currentTimeMillis() > race(r.store, paper).getLongValue("examEndDay")) {
            throw new ApiError(HANDED_OUT_OF_TIME, "已超过模考大赛交卷时间");
        }
        JSONObject rec = submit(r, paper.getBooleanValue("race") ? "race" : "mock");
        rec.put("type", recordType(paper));
        rec.put("title", paper.getString("content"));
        rec.put("mockId", paper.getLongValue("mockId"));
        rec.put("paperId", paper.getLongValue("paperId"));
        // the paper's time is the most a sitting can cost
        rec.put("totalTime", Math.min(rec.getIntValue("totalTime"), paper.getIntValue("time")));
        s.put("handed", true);
        s.put("recordId", rec.getLongValue("examId"));
        return rec.getLongValue("examId");
    }

    /** MockResultBean: the question bank's result, with the paper and its rank for papers. */
    private static Object result(Req r) throws Exception {
        Account a = r.user();
        JSONObject rec = TopicApi.record(a, r.ql("examId", 0));
        JSONObject o = TopicApi.result(r.store, a, rec);
        if (rec.containsKey("mockId")) {
            JSONObject paper = paperOf(r.store, rec.getLongValue("paperId"));
            o.put("mockId", rec.getLongValue("mockId"));
            o.put("paperId", rec.getLongValue("paperId"));
            o.put("isNormalMock", paper.getIntValue("isNormalMock"));
            o.put("mockRankInfo", rank(r.store, a, paper));
        }
        return o;
    }

    /** Scores the request's paper as the question bank does and hands back the stored record. */
    private static JSONObject submit(Req r, String kind) {
        long examId = TopicApi.submitPaper(r, kind);
        return TopicApi.record(r.user(), examId);
    }

    // ---- ranks ----

    /** Each candidate's first result on the paper: seeded ones and the accounts' records. */
    private static List<JSONObject> results(Store store, JSONObject paper) {
        Map<Long, JSONObject> first = new LinkedHashMap<>();
        for (Object o : store.part("exam").getJSONArray("results")) {
            JSONObject x = (JSONObject) o;
            if (x.getLongValue("paperId") == paper.getLongValue("paperId")) first.putIfAbsent(x.getLongValue("userId"), x);
        }
        for (Account a : store.accounts.values()) {
            for (JSONObject rec : a.records) {
                if (rec.getLongValue("paperId") == paper.getLongValue("paperId") && rec.containsKey("mockId") && !first.containsKey(a.id)) {
                    JSONObject x = new JSONObject(true);
                    x.put("userId", a.id);
                    x.put("userName", a.userName);
                    x.put("avatar", a.avatar);
                    x.put("totalScore", rec.getFloatValue("totalScore"));
                    x.put("costTime", rec.getIntValue("totalTime"));
                    first.put(a.id, x);
                }
            }
        }
        List<JSONObject> list = new ArrayList<>(first.values());
        list.sort((x, y) -> x.getFloatValue("totalScore") != y.getFloatValue("totalScore")
                ? Float.compare(y.getFloatValue("totalScore"), x.getFloatValue("totalScore"))
                : Integer.compare(x.getIntValue("costTime"), y.getIntValue("costTime")));
        return list;
    }

    /** MockRankBean: the ranking of the paper's results, the account's place in it and the score spread. */
    static JSONObject rank(Store store, Account a, JSONObject paper) {
        List<JSONObject> results = results(store, paper);
        JSONArray prizes = paper.getJSONArray("prizes");
        JSONObject o = new JSONObject(true);
        o.put("mockId", paper.getLongValue("mockId"));
        o.put("paperId", paper.getLongValue("paperId"));
        o.put("avatar", a.avatar);
        o.put("userName", a.userName);
        o.put("totalNum", results.size());
        o.put("content", paper.getString("content"));
        o.put("deadLineTime", paper.getBooleanValue("race") ? race(store, paper).getLongValue("examEndDay") : 0L);
        JSONArray list = new JSONArray();
        for (int i = 0; i < results.size(); i++) {
            JSONObject x = results.get(i);
            JSONObject row = new JSONObject(true);
            row.put("userId", x.getLongValue("userId"));
            row.put("userName", x.getString("userName"));
            row.put("avatar", x.getString("avatar"));
            row.put("totalScore", x.getFloatValue("totalScore"));
            row.put("costTime", x.getIntValue("costTime"));
            row.put("prizeContent", prizes != null && i < prizes.size() ? prizes.getString(i) : null);
            list.add(row);
            if (x.getLongValue("userId") == a.id) {
                o.put("myRank", i + 1);
                o.put("myScore", x.getFloatValue("totalScore"));
                o.put("summaryRate", results.size() <= 1 ? 0f : (float) (results.size() - 1 - i) / (results.size() - 1));
                o.put("myPrizeContent", row.getString("prizeContent"));
            }
        }
        o.put("rankLists", list);
        // the spread: how many results fall in each tenth of the full score
        float full = 0;
        for (Object id : paper.getJSONArray("otopics")) full += store.otopics.get(((Number) id).longValue()).getFloatValue("score");
        for (Object id : paper.getJSONArray("stopics")) full += store.stopics.get(((Number) id).longValue()).getFloatValue("score");
        int[] stages = new int[10];
        for (JSONObject x : results) {
            stages[Math.min(9, full == 0 ? 0 : (int) (x.getFloatValue("totalScore") * 10 / full))]++;
        }
        JSONArray segments = new JSONArray();
        for (int i = 0; i < stages.length; i++) {
            JSONObject seg = new JSONObject(true);
            seg.put("stageNumber", i + 1);
            seg.put("size", stages[i]);
            segments.add(seg);
        }
        o.put("segments", segments);
        return o;
    }

    // ---- mock race ----

    /** A race's (or a mock's) times, fixed when first asked for: the data file gives them in hours from then. */
    private static JSONObject race(Store store, JSONObject paper) {
        Map<Long, JSONObject> races = store.state("exam.races", HashMap::new);
        return races.computeIfAbsent(paper.getLongValue("mockId"), id -> {
            long now = System.currentTimeMillis();
            JSONObject o = new JSONObject(true);
            for (String k : new String[]{"signBegin", "signEnd", "examBegin", "examEnd"}) {
                o.put(k + "Day", now + paper.getLongValue(k + "Hours") * HOUR);
            }
            return o;
        });
    }

    /** Enrolled account id -> ticket number, per race. */
    private static Map<Long, String> enrolled(Store store, JSONObject paper) {
        Map<Long, Map<Long, String>> all = store.state("exam.enrolled", HashMap::new);
        return all.computeIfAbsent(paper.getLongValue("mockId"), k -> new LinkedHashMap<>());
    }

    /** MockRaceInfoBean for the account: status 1 enrolling, 2 enrolled, 3 handed in. */
    private static Object raceInfo(Req r) {
        Account a = r.user();
        JSONObject paper = paperByMock(r.store, r.ql("mockId", 0));
        JSONObject race = race(r.store, paper);
        JSONObject o = new JSONObject(true);
        o.putAll(race);
        o.put("mockId", paper.getLongValue("mockId"));
        o.put("paperId", paper.getLongValue("paperId"));
        o.put("subjectType", paper.getIntValue("subjectType"));
        o.put("content", paper.getString("content"));
        for (String k : new String[]{"coverPicture", "poster", "shareUrl", "shareMainTitle", "shareDeputyTitle"}) {
            o.put(k, paper.getString(k));
        }
        o.put("isFree", paper.getIntValue("isFree"));
        o.put("type", paper.getIntValue("type"));
        o.put("typeType", paper.getIntValue("typeType"));
        o.put("examType", 1);
        o.put("currentTime", System.currentTimeMillis());
        o.put("avatar", a.avatar);
        o.put("userName", a.userName);
        String ticket = enrolled(r.store, paper).get(a.id);
        o.put("ticketNumber", ticket);
        List<JSONObject> recs = records(a, paper);
        JSONObject open = openSitting(r.store, a, paper);
        o.put("gameStatus", !recs.isEmpty() ? 3 : ticket != null ? 2 : 1);
        o.put("examId", !recs.isEmpty() ? recs.get(0).getLongValue("examId") : open != null ? open.getLongValue("examId") : 0);
        o.put("isContinue", open != null ? 1 : 0);
        return o;
    }

    /** Enrols the account in the race during its sign-up time; answers the admission ticket number. */
    private static Object enroll(Req r) {
        Account a = r.user();
        JSONObject paper = paperByMock(r.store, r.ql("mockId", 0));
        JSONObject race = race(r.store, paper);
        long now = System.currentTimeMillis();
        if (now < race.getLongValue("signBeginDay") || now > race.getLongValue("signEndDay")) {
            throw new ApiError(1, "不在报名时间内");
        }
        Map<Long, String> enrolled = enrolled(r.store, paper);
        return enrolled.computeIfAbsent(a.id, id -> String.format("%d%06d", paper.getLongValue("mockId"), enrolled.size() + 1));
    }

    // ---- exam points ----

    private static List<JSONObject> examPoints(Store store) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.part("exam").getJSONArray("examPoints")) list.add((JSONObject) o);
        return list;
    }

    private static JSONObject examPoint(Store store, long id) {
        for (JSONObject p : examPoints(store)) {
            if (p.getLongValue("examPointId") == id) return p;
        }
        throw new ApiError(1, "考点不存在");
    }

    /** ExamPointBean per top chapter of the subject that has exam points, with the account's progress. */
    private static Object examPointsByChapter(Req r) {
        Account a = r.userOrNull();
        int subject = r.body().getIntValue("subjectType");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : r.store.chapters.values()) {
            if (c.getIntValue("subjectType") != subject || c.getLongValue("parentId") != 0) continue;
            List<Long> ids = TopicApi.subtree(r.store, c.getLongValue("id"));
            JSONArray items = new JSONArray();
            int[] sum = new int[5];
            for (JSONObject p : examPoints(r.store)) {
                if (!ids.contains(p.getLong("chapterId"))) continue;
                int[] st = progress(r.store, a, p);
                JSONObject item = new JSONObject(true);
                item.put("examPointId", p.getLongValue("examPointId"));
                item.put("examPointName", p.getString("examPointName"));
                item.put("chapterId", p.getIntValue("chapterId"));
                item.put("frequency", p.getIntValue("frequency"));
                item.put("otopicNum", p.getJSONArray("otopics").size());
                item.put("stopicNum", p.getJSONArray("stopics").size());
                item.put("totalNum", st[0]);
                item.put("completedNum", st[1]);
                item.put("correctRate", st[2] == 0 ? 0f : (float) st[3] / st[2]);
                item.put("otopicWrongNum", st[4]);
                items.add(item);
                for (int i = 0; i < sum.length; i++) sum[i] += st[i];
            }
            if (items.isEmpty()) continue;
            JSONObject o = new JSONObject(true);
            o.put("chapterName", c.getString("chapterName"));
            o.put("num", items.size());
            o.put("totalNum", sum[0]);
            o.put("completedNum", sum[1]);
            o.put("correctRate", sum[2] == 0 ? 0f : (float) sum[3] / sum[2]);
            o.put("otopicWrongNum", sum[4]);
            o.put("examPointStatisticsInfoDTOs", items);
            list.add(o);
        }
        return list;
    }

    /** {topics, done, answers given, right answers, objective topics in the wrong book} of an exam point. */
    private static int[] progress(Store store, Account a, JSONObject point) {
        int[] st = new int[5];
        for (Object id : point.getJSONArray("otopics")) {
            st[0]++;
            int[] os = a == null ? null : a.ostat.get(((Number) id).longValue());
            if (os != null) {
                st[1]++;
                st[2] += os[0];
                st[3] += os[1];
            }
            if (a != null && a.wrong.containsKey(((Number) id).longValue())) st[4]++;
        }
        Set<Long> answered = new HashSet<>();
        if (a != null) {
            for (JSONObject rec : a.records) {
                JSONArray ss = rec.getJSONArray("stopics");
                for (int i = 0; ss != null && i < ss.size(); i++) {
                    if (ss.getJSONObject(i).getIntValue("isAnswer") == 1) answered.add(ss.getJSONObject(i).getLongValue("stopicId"));
                }
            }
        }
        for (Object id : point.getJSONArray("stopics")) {
            st[0]++;
            if (answered.contains(((Number) id).longValue())) st[1]++;
        }
        return st;
    }

    /** ExamPointTopicBean: the point's topics; isWrongModel 1 gives those in the wrong book, else all of them. */
    private static Object examPointTopics(Req r) {
        Account a = r.userOrNull();
        JSONObject point = examPoint(r.store, r.ql("examPointId", 0));
        boolean wrongOnly = r.qi("isWrongModel", 0) == 1;
        JSONArray os = new JSONArray();
        for (Object id : point.getJSONArray("otopics")) {
            long topicId = ((Number) id).longValue();
            if (wrongOnly && (a == null || !a.wrong.containsKey(topicId))) continue;
            os.add(TopicApi.otopic(r.store, a, TopicApi.find(r.store.otopics, topicId), os.size() + 1));
        }
        JSONArray ss = new JSONArray();
        if (!wrongOnly) {
            for (Object id : point.getJSONArray("stopics")) {
                ss.add(TopicApi.stopic(r.store, a, TopicApi.find(r.store.stopics, ((Number) id).longValue()), os.size() + ss.size() + 1));
            }
        }
        if (os.isEmpty() && ss.isEmpty()) {
            throw new ApiError(1, "该考点暂无题目");
        }
        JSONObject o = new JSONObject(true);
        o.put("otopics", os);
        o.put("stopics", ss);
        return o;
    }
}
