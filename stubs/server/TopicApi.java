// Part of the replacement backend (see AppServer): the question bank. Chapters and their topics
// per subject, chapter practice, submitting answers (objective ones scored against the key),
// results and analyses, the wrong book, collections, subjective topics, records and progress.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

final class TopicApi {

    /** Record types as the app's records screen knows them (RecordFragment.TYPE_*). */
    static final int RECORD_PRACTICE = 3;
    static final int RECORD_SINGLE_OBJECT = 4;
    static final int RECORD_SINGLE_SUBJECT = 5;

    private TopicApi() {
    }

    static void register(AppServer s) {
        String t = "/topicapi/";
        s.route(t + "chapterPractice/front/listTopicNumInfo", TopicApi::topicNumInfo);
        s.route(t + "chapterPractice/front/listAndClassify", r -> chapterTree(r.store, r.userOrNull(),
                r.qi("subjectType", 0), r.qi("paperType", 0)));
        s.route(t + "chapterPractice/front/listTopic", r -> {
            List<JSONObject> list = otopicsIn(r.store, subtree(r.store, r.ql("chapterId", 0)), r.qi("paperType", 0));
            if (list.isEmpty()) {
                throw new ApiError(1, "该章节暂无题目");
            }
            return practice(r.store, r.userOrNull(), list, Collections.<JSONObject>emptyList());
        });
        s.route(t + "chapterPractice/front/continuePractice", r -> practice(r.store, r.userOrNull(),
                byIds(r.store.otopics, r.q("otopicIds")), Collections.<JSONObject>emptyList()));
        s.route(t + "highFrequencyExamPoint/front/continueDoneTopic", r -> practice(r.store, r.userOrNull(),
                byIds(r.store.otopics, r.q("otopicIds")), byIds(r.store.stopics, r.q("stopicIds"))));
        s.route(t + "chapterPractice/front/submit", r -> submitPaper(r, "practice"));
        s.route(t + "userOtopicRecord/front/submit", r -> (int) submitPaper(r, "wrong"));
        s.route(t + "tmsUserCollection/front/submit", r -> submitPaper(r, "collect"));
        s.route(t + "topicSearch/front/submit", r -> submitPaper(r, "search"));
        s.route(t + "tmsExam/front/fetchExamResultSimple", r -> result(r.store, r.user(), record(r.user(), r.ql("examId", 0))));
        s.route(t + "tmsExam/front/frontListExamRecord", TopicApi::recordList);
        s.route(t + "otopic/front/resolve", r -> {
            JSONObject topic = find(r.store.otopics, r.body().getLongValue("id"));
            return oAnalysis(r.store, r.userOrNull(), topic, null, 0, 1);
        });

        // wrong book
        s.route(t + "userOtopicRecord/front/v2/listV2RecentlyWrongTopicSummary", TopicApi::wrongSummary);
        s.route(t + "userOtopicRecord/front/recentWrongTopics", r -> {
            Account a = r.user();
            return page(recent(r.store, a, a.wrong, null, r.body().getIntValue("subjectType")), r.body());
        });
        s.route(t + "userOtopicRecord/front/clearOneWrongOtpoic", r -> {
            r.user().wrong.remove(r.ql("topicId", 0));
            return null;
        });
        s.route(t + "userOtopicRecord/front/clearWrongOtpoics", r -> {
            Account a = r.user();
            int subject = r.qi("subjectType", 0);
            a.wrong.keySet().removeIf(id -> subject == 0 || subjectOf(r.store.otopics.get(id)) == subject);
            return null;
        });
        s.route(t + "userOtopicRecord/front/selectUserOtopicTree", r -> {
            Account a = r.user();
            JSONObject b = r.body();
            // type 1 wrong topics, 2 collected ones (objective and subjective), 3 noted objective ones
            int type = b.getIntValue("type");
            if (type < 1 || type > 3) {
                throw new ApiError(1, "类型错误");
            }
            Map<Long, Long> objective = type == 1 ? a.wrong : type == 2 ? a.collectO : QaApi.notedTopics(r.store, a);
            return markedTree(r.store, objective, type == 2 ? a.collectS : Collections.<Long, Long>emptyMap(),
                    b.getIntValue("subjectType"));
        });

        // collections
        s.route(t + "tmsUserCollection/front/insertUserCollection", r -> {
            JSONObject b = r.body();
            Map<Long, Long> into = collected(r.user(), b.getIntValue("type"));
            long id = b.getLongValue("topicId");
            find(b.getIntValue("type") == 1 ? r.store.otopics : r.store.stopics, id);
            into.remove(id);
            into.put(id, System.currentTimeMillis());
            return 1;
        });
        s.route(t + "tmsUserCollection/front/cancleUserCollection", r -> {
            JSONObject b = r.body();
            return collected(r.user(), b.getIntValue("type")).remove(b.getLongValue("topicId")) == null ? 0 : 1;
        });
        s.route(t + "tmsUserCollection/front/recentCollectionTopics", r -> {
            Account a = r.user();
            return page(recent(r.store, a, a.collectO, a.collectS, r.body().getIntValue("subjectType")), r.body());
        });

        // subjective topics
        s.route(t + "stopic/front/featured", TopicApi::featured);
        s.route(t + "stopic/front/stopicClassifyByChapter", TopicApi::stopicsOfChapter);
        s.route(t + "stopic/front/findAnswerModelById", r -> {
            JSONObject o = stopic(r.store, r.userOrNull(), find(r.store.stopics, r.ql("id", 0)), 1);
            o.put("stopicTypeName", o.getString("typeContent"));
            return o;
        });
        s.route(t + "stopic/front/submit", TopicApi::submitSubjective);
        s.route(t + "stopic/front/findResolveModelById", r -> {
            JSONObject rec = record(r.user(), r.ql("recordId", 0));
            JSONObject ans = rec.getJSONArray("stopics").getJSONObject(0);
            return sAnalysis(r.store, r.user(), find(r.store.stopics, ans.getLongValue("stopicId")), ans, rec.getLong("examId"),
                    rec.getJSONArray("otopics").size() + 1);
        });
        s.route(t + "stopic/front/resolve", r -> sAnalysis(r.store, r.userOrNull(),
                find(r.store.stopics, r.body().getLongValue("id")), null, null, 1));
        s.route(t + "stopic/front/stopicRecordList", TopicApi::stopicRecords);
    }

    // ---- chapters, progress ----

    private static Object topicNumInfo(Req r) {
        Store store = r.store;
        Account a = r.userOrNull();
        int subject = r.qi("subjectType", 0);
        List<JSONObject> os = new ArrayList<>();
        for (JSONObject o : store.otopics.values()) {
            if (subjectOf(o) == subject) os.add(o);
        }
        JSONObject otopic = new JSONObject(true);
        otopic.put("type", 3);
        otopic.put("totalNum", os.size());
        int done = 0, correct = 0, answers = 0, right = 0;
        if (a != null) {
            for (JSONObject o : os) {
                int[] st = a.ostat.get(o.getLong("topicId"));
                if (st == null) continue;
                done++;
                correct += st[3];
                answers += st[0];
                right += st[1];
            }
            otopic.put("todayNum", todayAnswers(store, a, subject));
            otopic.put("completedNum", done);
            otopic.put("correctNum", correct);
            otopic.put("scoreRate", answers == 0 ? 0 : right * 100 / answers);
        }
        JSONObject result = new JSONObject(true);
        result.put("otopic", otopic);
        int[] featured = subjectiveCount(store, a, subject, 1);
        int[] quick = subjectiveCount(store, a, subject, 2);
        if (featured[0] > 0) result.put("stopic", subjectiveNum(1, featured));
        if (quick[0] > 0) result.put("simpleStopic", subjectiveNum(2, quick));
        JSONObject quickNote = NoteApi.quickNum(store, a, subject);
        if (quickNote != null) result.put("quickOtopic", quickNote);
        return result;
    }

    private static JSONObject subjectiveNum(int type, int[] count) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("totalNum", count[0]);
        o.put("completedNum", count[1]);
        return o;
    }

    /** {topics of the subject and stype, of those the account has answered}. */
    private static int[] subjectiveCount(Store store, Account a, int subject, int stype) {
        int[] c = new int[2];
        for (JSONObject s : store.stopics.values()) {
            if (subjectOf(s) != subject || s.getIntValue("stype") != stype) continue;
            c[0]++;
            if (a != null && subjectiveTimes(a, s.getLongValue("stopicId")) > 0) c[1]++;
        }
        return c;
    }

    private static int todayAnswers(Store store, Account a, int subject) {
        int n = 0;
        String today = Store.today();
        for (JSONObject rec : a.records) {
            if (rec.getIntValue("subjectType") == subject && today.equals(Store.day(rec.getLongValue("submitTime")))) {
                n += rec.getIntValue("doneNum");
            }
        }
        return n;
    }

    /** The subject's chapters as the app's ChapterBean tree, with totals and the account's progress. */
    private static List<JSONObject> chapterTree(Store store, Account a, int subject, int paperType) {
        List<JSONObject> roots = new ArrayList<>();
        for (JSONObject c : store.chapters.values()) {
            if (c.getIntValue("subjectType") == subject && c.getLongValue("parentId") == 0) {
                roots.add(chapterBean(store, a, c, paperType));
            }
        }
        return roots;
    }

    private static JSONObject chapterBean(Store store, Account a, JSONObject c, int paperType) {
        long id = c.getLongValue("id");
        List<JSONObject> topics = otopicsIn(store, subtree(store, id), paperType);
        int done = 0, answers = 0, right = 0;
        for (JSONObject t : topics) {
            int[] st = a == null ? null : a.ostat.get(t.getLong("topicId"));
            if (st == null) continue;
            done++;
            answers += st[0];
            right += st[1];
        }
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("parentId", c.getLongValue("parentId"));
        o.put("chapterName", c.getString("chapterName"));
        o.put("totalNum", topics.size());
        o.put("completedNum", done);
        o.put("mastery", answers == 0 ? 0 : Math.round(right * 5f / answers));
        o.put("isContinue", 0);
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject child : store.chapters.values()) {
            if (child.getLongValue("parentId") == id) children.add(chapterBean(store, a, child, paperType));
        }
        o.put("children", children);
        return o;
    }

    /** The chapter and all chapters below it. */
    static List<Long> subtree(Store store, long chapterId) {
        List<Long> ids = new ArrayList<>();
        if (!store.chapters.containsKey(chapterId)) {
            throw new ApiError(1, "章节不存在");
        }
        ids.add(chapterId);
        for (int i = 0; i < ids.size(); i++) {
            for (JSONObject c : store.chapters.values()) {
                if (c.getLongValue("parentId") == ids.get(i)) ids.add(c.getLong("id"));
            }
        }
        return ids;
    }

    /** Objective topics of the chapters; paperType 0 means any source. */
    static List<JSONObject> otopicsIn(Store store, List<Long> chapterIds, int paperType) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : store.otopics.values()) {
            if (chapterIds.contains(t.getLong("chapterId")) && (paperType == 0 || t.getIntValue("paperType") == paperType)) {
                list.add(t);
            }
        }
        return list;
    }

    // ---- topics as the app reads them ----

    /** A PracticeTopicBean / ExamPointTopicBean: {otopics, stopics}. */
    private static JSONObject practice(Store store, Account a, List<JSONObject> os, List<JSONObject> ss) {
        JSONObject o = new JSONObject(true);
        JSONArray otopics = new JSONArray();
        for (JSONObject t : os) otopics.add(otopic(store, a, t, otopics.size() + 1));
        JSONArray stopics = new JSONArray();
        for (JSONObject t : ss) stopics.add(stopic(store, a, t, otopics.size() + stopics.size() + 1));
        o.put("otopics", otopics);
        o.put("stopics", stopics);
        return o;
    }

    /** An objective topic as ChapterObjectTopic. */
    static JSONObject otopic(Store store, Account a, JSONObject t, int number) {
        long id = t.getLongValue("topicId");
        JSONObject o = new JSONObject(true);
        o.put("topicId", id);
        o.put("chapterId", t.getLongValue("chapterId"));
        o.put("optionType", t.getIntValue("optionType"));
        o.put("typeContent", typeContent(t));
        o.put("title", t.getString("title"));
        o.put("answerOptions", t.getString("answerOptions"));
        o.put("answer", t.getString("answer"));
        o.put("resolve", t.getString("resolve"));
        o.put("score", t.getFloatValue("score"));
        o.put("number", number);
        o.put("topicNumber", number);
        o.put("paperType", t.getIntValue("paperType"));
        o.put("subjectType", subjectOf(t));
        o.put("year", t.getString("year"));
        o.put("isCollection", a != null && a.collectO.containsKey(id) ? 1 : 0);
        int[] st = a == null ? null : a.ostat.get(id);
        o.put("doneTimes", st == null ? 0 : st[0]);
        return o;
    }

    /** A subjective topic as SubjectiveTopic. */
    static JSONObject stopic(Store store, Account a, JSONObject t, int number) {
        long id = t.getLongValue("stopicId");
        JSONObject o = new JSONObject(true);
        o.put("topicId", id);
        o.put("title", t.getString("title"));
        o.put("score", t.getFloatValue("score"));
        o.put("number", number);
        o.put("topicNumber", number);
        o.put("typeContent", t.getString("topicTypeContent"));
        o.put("paperType", t.getIntValue("paperType"));
        o.put("subjectType", subjectOf(t));
        o.put("year", t.getString("year"));
        o.put("isCollection", a != null && a.collectS.containsKey(id) ? 1 : 0);
        o.put("stopicMaterials", materials(t));
        JSONArray qs = new JSONArray();
        for (Object q : t.getJSONArray("questions")) {
            JSONObject src = (JSONObject) q;
            JSONObject sq = new JSONObject(true);
            sq.put("id", src.getLongValue("squestionId"));
            sq.put("stopicId", id);
            sq.put("sequenceNum", src.getIntValue("sequenceNum"));
            sq.put("questionTitle", src.getString("questionTitle"));
            sq.put("questionScore", src.getFloatValue("questionScore"));
            sq.put("answerContent", src.getString("answerContent"));
            qs.add(sq);
        }
        o.put("squestions", qs);
        return o;
    }

    private static JSONArray materials(JSONObject t) {
        JSONArray ms = new JSONArray();
        JSONArray src = t.getJSONArray("materials");
        if (src != null) {
            for (Object m : src) {
                JSONObject mo = Store.copy((JSONObject) m);
                mo.put("stopicId", t.getLongValue("stopicId"));
                ms.add(mo);
            }
        }
        return ms;
    }

    /**
     * An objective topic's analysis (OTopicAnalysis) with the account's note, exam points and video
     * (QaApi); ans is the answer given in a paper, or null.
     */
    static JSONObject oAnalysis(Store store, Account a, JSONObject t, JSONObject ans, int index, int count) {
        long id = t.getLongValue("topicId");
        JSONObject o = otopic(store, a, t, index + 1);
        int[] st = a == null ? null : a.ostat.get(id);
        o.put("correctTimes", st == null ? 0 : st[1]);
        o.put("wrongTimes", st == null ? 0 : st[2]);
        int all = 0, right = 0;
        for (Account other : store.accounts.values()) {
            int[] os = other.ostat.get(id);
            if (os != null) {
                all += os[0];
                right += os[1];
            }
        }
        o.put("avgCorrectRate", all == 0 ? 0f : (float) right / all);
        o.put("isWrong", a != null && a.wrong.containsKey(id) ? 1 : 0);
        o.put("index", index);
        o.put("count", count);
        o.put("topicNum", index + 1);
        if (ans != null) {
            o.put("myAnswer", ans.getString("answer"));
            o.put("isAnswer", ans.getIntValue("isAnswer"));
            o.put("isCorrect", ans.getIntValue("isCorrect"));
            o.put("isFlag", ans.getIntValue("isFlag"));
            o.put("costTime", ans.getIntValue("costTime"));
        }
        QaApi.decorate(store, a, o);
        return o;
    }

    /**
     * A subjective topic's analysis (STopicAnalysis) with the account's notes (QaApi); ans holds the answers given, or null;
     * number is its place in the paper, after the paper's objective topics (as stopic numbers it).
     */
    static JSONObject sAnalysis(Store store, Account a, JSONObject t, JSONObject ans, Long recordId, int number) {
        long id = t.getLongValue("stopicId");
        JSONObject o = new JSONObject(true);
        o.put("stopicId", id);
        o.put("title", t.getString("title"));
        o.put("topicNumber", number);
        o.put("recordId", recordId == null ? null : String.valueOf(recordId));
        o.put("topicType", t.getIntValue("topicType"));
        o.put("topicTypeContent", t.getString("topicTypeContent"));
        o.put("stype", t.getIntValue("stype"));
        o.put("paperType", t.getIntValue("paperType"));
        o.put("subjectType", subjectOf(t));
        o.put("year", t.getString("year"));
        o.put("isCollection", a != null && a.collectS.containsKey(id) ? 1 : 0);
        o.put("stopicMaterials", materials(t));
        Map<Long, String> given = new LinkedHashMap<>();
        if (ans != null) {
            o.put("isAnswer", ans.getIntValue("isAnswer"));
            o.put("isFlag", ans.getIntValue("isFlag"));
            JSONArray list = ans.getJSONArray("answers");
            for (int i = 0; list != null && i < list.size(); i++) {
                given.put(list.getJSONObject(i).getLongValue("squestionId"), list.getJSONObject(i).getString("answer"));
            }
        }
        JSONArray qs = new JSONArray();
        for (Object q : t.getJSONArray("questions")) {
            JSONObject src = (JSONObject) q;
            JSONObject sq = new JSONObject(true);
            sq.put("squestionId", src.getLongValue("squestionId"));
            sq.put("stopicId", id);
            sq.put("stype", t.getIntValue("stype"));
            sq.put("questionScore", src.getFloatValue("questionScore"));
            sq.put("questionTitle", src.getString("questionTitle"));
            sq.put("answerContent", src.getString("answerContent"));
            sq.put("resolve", src.getString("resolve"));
            sq.put("sequenceNum", src.getIntValue("sequenceNum"));
            sq.put("myAnswer", given.get(src.getLongValue("squestionId")));
            sq.put("stopicQuestionPointDTOS", new JSONArray());
            qs.add(sq);
        }
        o.put("stopicQuestionDTOS", qs);
        QaApi.decorate(store, a, o);
        return o;
    }

    // ---- answering ----

    /**
     * Scores and stores a submitted paper (CommitPracticeTopicBean or CommitExamBean) and returns
     * its exam id: each objective answer is right when its letters equal the key's.
     */
    static long submitPaper(Req r, String kind) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONArray os = b.getJSONArray("otopicList");
        JSONArray ss = b.getJSONArray("stopicList");
        if ((os == null || os.isEmpty()) && (ss == null || ss.isEmpty())) {
            throw new ApiError(1, "没有可提交的题目");
        }
        Integer chapterId = b.getInteger("chapterId");
        int isSingle = b.getIntValue("isSingle");
        JSONObject rec = new JSONObject(true);
        rec.put("examId", r.store.nextId());
        rec.put("kind", kind);
        rec.put("type", isSingle == 1 ? RECORD_SINGLE_OBJECT : RECORD_PRACTICE);
        rec.put("isSingle", isSingle);
        rec.put("examType", b.getIntValue("examType"));
        rec.put("subjectType", b.getIntValue("subjectType"));
        rec.put("chapterId", chapterId);
        rec.put("totalTime", b.getIntValue("totalTime"));
        rec.put("submitTime", System.currentTimeMillis());
        String title = b.getString("title");
        if (title == null) {
            JSONObject chapter = chapterId == null ? null : r.store.chapters.get(chapterId.longValue());
            title = chapter != null ? chapter.getString("chapterName")
                    : "wrong".equals(kind) ? "错题练习" : "collect".equals(kind) ? "收藏练习" : "练习";
        }
        rec.put("title", title);
        float total = 0, test = 0;
        int done = 0, correct = 0;
        JSONArray oAnswers = new JSONArray();
        for (int i = 0; os != null && i < os.size(); i++) {
            JSONObject in = os.getJSONObject(i);
            JSONObject topic = find(r.store.otopics, in.getLongValue("topicId"));
            String answer = in.getString("answer");
            boolean answered = in.getIntValue("isAnswer") == 1 || (answer != null && !answer.isEmpty());
            boolean right = answered && letters(answer).equals(letters(topic.getString("answer")));
            JSONObject out = new JSONObject(true);
            out.put("topicId", topic.getLongValue("topicId"));
            out.put("answer", answer == null ? "" : answer);
            out.put("isAnswer", answered ? 1 : 0);
            out.put("isCorrect", right ? 1 : 0);
            out.put("isFlag", in.getIntValue("isFlag"));
            out.put("costTime", in.getIntValue("costTime"));
            out.put("topicNum", in.getLongValue("topicNum"));
            oAnswers.add(out);
            test += topic.getFloatValue("score");
            if (right) total += topic.getFloatValue("score");
            if (answered) {
                done++;
                if (right) correct++;
                answered(a, topic.getLongValue("topicId"), right, kind);
            }
        }
        JSONArray sAnswers = new JSONArray();
        for (int i = 0; ss != null && i < ss.size(); i++) {
            JSONObject in = ss.getJSONObject(i);
            JSONObject topic = find(r.store.stopics, in.getLongValue("stopicId"));
            JSONObject out = new JSONObject(true);
            out.put("stopicId", topic.getLongValue("stopicId"));
            JSONArray answers = in.getJSONArray("answers");
            boolean answered = in.getIntValue("isAnswer") == 1 || hasText(answers);
            out.put("isAnswer", answered ? 1 : 0);
            out.put("isFlag", in.getIntValue("isFlag"));
            out.put("answers", answers == null ? new JSONArray() : answers);
            sAnswers.add(out);
            test += topic.getFloatValue("score");
            if (answered) done++;
        }
        rec.put("otopics", oAnswers);
        rec.put("stopics", sAnswers);
        rec.put("totalScore", total);
        rec.put("testScore", test);
        rec.put("doneNum", done);
        rec.put("correctNum", correct);
        a.records.add(rec);
        a.studySeconds += b.getIntValue("totalTime");
        return rec.getLongValue("examId");
    }

    /** Books one answer: per-topic counts, today's count and the wrong book. */
    private static void answered(Account a, long topicId, boolean right, String kind) {
        int[] st = a.ostat.get(topicId);
        if (st == null) a.ostat.put(topicId, st = new int[4]);
        st[0]++;
        st[right ? 1 : 2]++;
        st[3] = right ? 1 : 0;
        a.daily.merge(Store.today(), 1, Integer::sum);
        if (!right) {
            a.wrong.remove(topicId);
            a.wrong.put(topicId, System.currentTimeMillis());
        } else if ("wrong".equals(kind) && UserApi.setting(a).getIntValue("removeWrongModel") == 1) {
            // removeWrongModel 1: a wrong-book topic answered right leaves the book by itself.
            a.wrong.remove(topicId);
        }
    }

    private static Object submitSubjective(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject topic = find(r.store.stopics, b.getLongValue("stopicId"));
        JSONArray in = b.getJSONArray("stopicQuestionAnswerModelQOs");
        JSONObject ans = new JSONObject(true);
        ans.put("stopicId", topic.getLongValue("stopicId"));
        ans.put("answers", in == null ? new JSONArray() : in);
        ans.put("isAnswer", hasText(in) ? 1 : 0);
        JSONObject rec = new JSONObject(true);
        rec.put("examId", r.store.nextId());
        rec.put("kind", "subject");
        rec.put("type", RECORD_SINGLE_SUBJECT);
        rec.put("isSingle", 1);
        rec.put("examType", b.getIntValue("examType"));
        rec.put("subjectType", subjectOf(topic));
        rec.put("chapterId", topic.getLongValue("chapterId"));
        rec.put("title", topic.getString("title"));
        rec.put("totalTime", b.getIntValue("totalTime"));
        rec.put("submitTime", System.currentTimeMillis());
        rec.put("otopics", new JSONArray());
        rec.put("stopics", new JSONArray(Collections.<Object>singletonList(ans)));
        rec.put("totalScore", 0f);
        rec.put("testScore", topic.getFloatValue("score"));
        rec.put("doneNum", ans.getIntValue("isAnswer"));
        rec.put("correctNum", 0);
        a.records.add(rec);
        a.studySeconds += b.getIntValue("totalTime");
        return (int) rec.getLongValue("examId");
    }

    /** A submitted paper as MockResultBean. */
    static JSONObject result(Store store, Account a, JSONObject rec) {
        JSONObject o = new JSONObject(true);
        float test = rec.getFloatValue("testScore");
        o.put("examId", rec.getLongValue("examId"));
        o.put("title", rec.getString("title"));
        o.put("totalScore", rec.getFloatValue("totalScore"));
        o.put("testScore", test);
        o.put("scoreRate", rate(rec));
        o.put("totalTime", rec.getIntValue("totalTime"));
        o.put("updateTime", rec.getLongValue("submitTime"));
        o.put("isNormalMock", 0);
        List<Float> recent = new ArrayList<>();
        for (JSONObject other : a.records) {
            if (other.getString("kind").equals(rec.getString("kind")) && other.getIntValue("subjectType") == rec.getIntValue("subjectType")
                    && other.getLongValue("submitTime") <= rec.getLongValue("submitTime")) {
                recent.add(rate(other));
            }
        }
        o.put("recentFiveTimeData", recent.subList(Math.max(0, recent.size() - 5), recent.size()));

        // objective answers grouped by question type, and per chapter
        Map<Integer, List<JSONObject>> groups = new LinkedHashMap<>();
        Map<Long, int[]> perChapter = new LinkedHashMap<>();
        JSONArray os = rec.getJSONArray("otopics");
        for (int i = 0; i < os.size(); i++) {
            JSONObject ans = os.getJSONObject(i);
            JSONObject t = store.otopics.get(ans.getLong("topicId"));
            groups.computeIfAbsent(t.getIntValue("optionType"), k -> new ArrayList<>()).add(oAnalysis(store, a, t, ans, i, os.size()));
            int[] c = perChapter.computeIfAbsent(t.getLongValue("chapterId"), k -> new int[2]);
            c[0]++;
            c[1] += ans.getIntValue("isCorrect");
        }
        JSONArray otopicInfo = new JSONArray();
        for (Map.Entry<Integer, List<JSONObject>> g : groups.entrySet()) {
            JSONObject group = new JSONObject(true);
            float got = 0, full = 0;
            int right = 0;
            for (JSONObject t : g.getValue()) {
                full += t.getFloatValue("score");
                if (t.getIntValue("isCorrect") == 1) {
                    right++;
                    got += t.getFloatValue("score");
                }
            }
            group.put("topicType", g.getKey());
            group.put("topicTypeContent", g.getValue().get(0).getString("typeContent"));
            group.put("getScore", got);
            group.put("doneScore", full);
            group.put("scoreRate", full == 0 ? 0f : got / full);
            group.put("correctNum", right);
            group.put("otopicInfo", g.getValue());
            otopicInfo.add(group);
        }
        o.put("otopicInfo", otopicInfo);
        JSONArray stopicInfo = new JSONArray();
        JSONArray ss = rec.getJSONArray("stopics");
        if (!ss.isEmpty()) {
            JSONObject group = new JSONObject(true);
            JSONArray list = new JSONArray();
            for (int i = 0; i < ss.size(); i++) {
                JSONObject ans = ss.getJSONObject(i);
                list.add(sAnalysis(store, a, store.stopics.get(ans.getLong("stopicId")), ans, rec.getLong("examId"), os.size() + i + 1));
            }
            group.put("topicType", 1);
            group.put("topicTypeContent", "主观题");
            group.put("stopicInfo", list);
            stopicInfo.add(group);
        }
        o.put("stopicInfo", stopicInfo);
        JSONArray chapters = new JSONArray();
        for (Map.Entry<Long, int[]> c : perChapter.entrySet()) {
            JSONObject chapter = store.chapters.get(c.getKey());
            JSONObject ch = new JSONObject(true);
            ch.put("id", c.getKey());
            ch.put("parentId", chapter == null ? 0 : chapter.getLongValue("parentId"));
            ch.put("content", chapter == null ? "" : chapter.getString("chapterName"));
            ch.put("totalNum", c.getValue()[0]);
            ch.put("correctNum", c.getValue()[1]);
            ch.put("subjectType", rec.getIntValue("subjectType"));
            ch.put("children", new JSONArray());
            chapters.add(ch);
        }
        o.put("chapterResultInfo", chapters);
        return o;
    }

    private static float rate(JSONObject rec) {
        float test = rec.getFloatValue("testScore");
        return test == 0 ? 0f : rec.getFloatValue("totalScore") / test;
    }

    static JSONObject record(Account a, long examId) {
        for (JSONObject rec : a.records) {
            if (rec.getLongValue("examId") == examId) return rec;
        }
        throw new ApiError(1, "记录不存在");
    }

    /** Tabs of the records screen (RecordActivity) that list one kind of submission. */
    private static final Map<Integer, String> RECORD_TABS = new LinkedHashMap<>();

    static {
        RECORD_TABS.put(2, "practice");
        RECORD_TABS.put(3, "wrong");
        RECORD_TABS.put(4, "collect");
        RECORD_TABS.put(8, "auto");
    }

    /**
     * The account's submissions as TopicRecordBean, newest first; type is the records screen's tab
     * (0 all, 2 chapter practice, 3 wrong book, 4 collections, 8 smart paper, others by record type).
     */
    private static Object recordList(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        int type = b.getIntValue("type");
        List<JSONObject> list = new ArrayList<>();
        for (int i = a.records.size() - 1; i >= 0; i--) {
            JSONObject rec = a.records.get(i);
            String kind = RECORD_TABS.get(type);
            if (rec.getIntValue("subjectType") != b.getIntValue("subjectType")
                    || (type != 0 && (kind != null ? !kind.equals(rec.getString("kind")) : rec.getIntValue("type") != type))) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("examId", rec.getLongValue("examId"));
            o.put("type", rec.getIntValue("type"));
            o.put("title", rec.getString("title"));
            o.put("doneTopic", rec.getIntValue("doneNum"));
            o.put("totalTopic", rec.getJSONArray("otopics").size() + rec.getJSONArray("stopics").size());
            o.put("totalTime", rec.getIntValue("totalTime"));
            o.put("submitTime", rec.getLongValue("submitTime"));
            o.put("scoreRate", rate(rec));
            o.put("totalScore", rec.getFloatValue("totalScore"));
            o.put("testScore", rec.getFloatValue("testScore"));
            o.put("isSingle", rec.getIntValue("isSingle"));
            if (rec.getIntValue("isSingle") == 1) {
                JSONObject single = new JSONObject(true);
                single.put("examId", rec.getLongValue("examId"));
                single.put("topicTitle", rec.getString("title"));
                single.put("typeContent", rec.getIntValue("type") == RECORD_SINGLE_SUBJECT ? "主观题" : "客观题");
                o.put("frontExamRecordSingleDTO", single);
            }
            list.add(o);
        }
        return page(list, b);
    }

    // ---- wrong book, collections ----

    /** The wrong book as NewWrongTopicBean: one entry per day, newest day first. */
    private static Object wrongSummary(Req r) {
        Account a = r.user();
        int subject = r.body().getIntValue("subjectType");
        Map<String, List<Long>> days = new LinkedHashMap<>();
        List<Map.Entry<Long, Long>> entries = new ArrayList<>(a.wrong.entrySet());
        Collections.reverse(entries);
        for (Map.Entry<Long, Long> e : entries) {
            if (subjectOf(r.store.otopics.get(e.getKey())) == subject) {
                days.computeIfAbsent(Store.day(e.getValue()), k -> new ArrayList<>()).add(e.getKey());
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<String, List<Long>> d : days.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("userId", a.id);
            o.put("examType", r.body().getIntValue("examType"));
            o.put("subjectType", subject);
            o.put("num", d.getValue().size());
            o.put("topicIds", join(d.getValue()));
            o.put("recentlyWrongStudyDate", d.getKey());
            list.add(o);
        }
        return page(list, r.body());
    }

    /** Marked topics (wrong or collected) as RecentTopicBean, most recent first. */
    private static List<JSONObject> recent(Store store, Account a, Map<Long, Long> objective, Map<Long, Long> subjective, int subject) {
        List<Object[]> all = new ArrayList<>();
        for (Map.Entry<Long, Long> e : objective.entrySet()) all.add(new Object[]{store.otopics.get(e.getKey()), e.getValue(), 1});
        if (subjective != null) {
            for (Map.Entry<Long, Long> e : subjective.entrySet()) all.add(new Object[]{store.stopics.get(e.getKey()), e.getValue(), 3});
        }
        all.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
        List<JSONObject> list = new ArrayList<>();
        for (Object[] e : all) {
            JSONObject t = (JSONObject) e[0];
            if (subjectOf(t) != subject) continue;
            boolean objectiveTopic = (Integer) e[2] == 1;
            long id = objectiveTopic ? t.getLongValue("topicId") : t.getLongValue("stopicId");
            int[] st = objectiveTopic ? a.ostat.get(id) : null;
            JSONObject o = new JSONObject(true);
            o.put("topicId", id);
            o.put("topicType", e[2]);
            o.put("chapterId", t.getLongValue("chapterId"));
            o.put("title", t.getString("title"));
            o.put("optionType", t.getIntValue("optionType"));
            o.put("typeContent", objectiveTopic ? typeContent(t) : t.getString("topicTypeContent"));
            o.put("totalTimes", st == null ? subjectiveTimes(a, id) : st[0]);
            o.put("correctTimes", st == null ? 0 : st[1]);
            o.put("wrongTimes", st == null ? 0 : st[2]);
            o.put("updateTime", e[1]);
            list.add(o);
        }
        return list;
    }

    /** Chapters holding marked topics as the WrongChapterBean tree (counts include sub-chapters). */
    private static List<JSONObject> markedTree(Store store, Map<Long, Long> objective, Map<Long, Long> subjective, int subject) {
        List<JSONObject> roots = new ArrayList<>();
        for (JSONObject c : store.chapters.values()) {
            if (c.getIntValue("subjectType") == subject && c.getLongValue("parentId") == 0) {
                JSONObject o = markedChapter(store, c, objective, subjective, 1, null);
                if (o != null) roots.add(o);
            }
        }
        return roots;
    }

    private static JSONObject markedChapter(Store store, JSONObject c, Map<Long, Long> objective, Map<Long, Long> subjective,
                                            int depth, String parentContent) {
        List<Long> ids = subtree(store, c.getLongValue("id"));
        Map<Integer, Integer> byOption = new LinkedHashMap<>();
        int num = 0, snum = 0;
        for (Long id : objective.keySet()) {
            JSONObject t = store.otopics.get(id);
            if (t != null && ids.contains(t.getLong("chapterId"))) {
                num++;
                byOption.merge(t.getIntValue("optionType"), 1, Integer::sum);
            }
        }
        for (Long id : subjective.keySet()) {
            JSONObject t = store.stopics.get(id);
            if (t != null && ids.contains(t.getLong("chapterId"))) snum++;
        }
        if (num + snum == 0) return null;
        JSONObject o = new JSONObject(true);
        o.put("id", c.getLongValue("id"));
        o.put("parentId", c.getLongValue("parentId"));
        o.put("content", c.getString("chapterName"));
        o.put("parentContent", parentContent);
        o.put("num", num + snum);
        o.put("depth", depth);
        o.put("subjectType", c.getIntValue("subjectType"));
        JSONArray items = new JSONArray();
        for (Map.Entry<Integer, Integer> e : byOption.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("optionType", e.getKey());
            item.put("totalNum", e.getValue());
            items.add(item);
        }
        o.put("otopicStatisticsDTOs", items);
        JSONArray sitems = new JSONArray();
        if (snum > 0) {
            JSONObject item = new JSONObject();
            item.put("optionType", 3);
            item.put("totalNum", snum);
            sitems.add(item);
        }
        o.put("stopicStatisticsDTOs", sitems);
        JSONArray children = new JSONArray();
        for (JSONObject child : store.chapters.values()) {
            if (child.getLongValue("parentId") == c.getLongValue("id")) {
                JSONObject co = markedChapter(store, child, objective, subjective, depth + 1, c.getString("chapterName"));
                if (co != null) children.add(co);
            }
        }
        o.put("children", children);
        return o;
    }

    private static Map<Long, Long> collected(Account a, int type) {
        if (type != 1 && type != 2) {
            throw new ApiError(1, "题目类型错误");
        }
        return type == 1 ? a.collectO : a.collectS;
    }

    // ---- subjective lists ----

    /** Chapters with subjective topics of the stype, as SubjectiveSelectionBean. */
    private static Object featured(Req r) {
        Account a = r.userOrNull();
        int subject = r.qi("subjectType", 0), stype = r.qi("stype", 1);
        Map<Long, int[]> counts = new LinkedHashMap<>();
        for (JSONObject s : r.store.stopics.values()) {
            if (subjectOf(s) != subject || s.getIntValue("stype") != stype) continue;
            int[] c = counts.computeIfAbsent(s.getLongValue("chapterId"), k -> new int[2]);
            c[0]++;
            if (a != null && subjectiveTimes(a, s.getLongValue("stopicId")) > 0) c[1]++;
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Long, int[]> e : counts.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("chapterId", e.getKey());
            o.put("chapterName", r.store.chapters.get(e.getKey()).getString("chapterName"));
            o.put("totalNum", e.getValue()[0]);
            o.put("completedNum", e.getValue()[1]);
            list.add(o);
        }
        return list;
    }

    /** A chapter's subjective topics of the stype, as SubjectiveSelectionBean.Item. */
    private static Object stopicsOfChapter(Req r) {
        Account a = r.userOrNull();
        JSONObject b = r.body();
        List<Long> ids = subtree(r.store, b.getLongValue("chapterId"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : r.store.stopics.values()) {
            if (!ids.contains(s.getLong("chapterId")) || (b.containsKey("stype") && s.getIntValue("stype") != b.getIntValue("stype"))) {
                continue;
            }
            long id = s.getLongValue("stopicId");
            int people = 0;
            for (Account other : r.store.accounts.values()) {
                if (subjectiveTimes(other, id) > 0) people++;
            }
            JSONObject o = new JSONObject(true);
            o.put("stopicId", id);
            o.put("title", s.getString("title"));
            o.put("stopicTypeName", s.getString("topicTypeContent"));
            o.put("chapterId", s.getLongValue("chapterId"));
            o.put("paperType", s.getIntValue("paperType"));
            o.put("totalPracticePersonNum", people);
            o.put("practiceTimes", a == null ? 0 : subjectiveTimes(a, id));
            list.add(o);
        }
        return page(list, b);
    }

    /** The account's subjective answers as SubjectRecordBean, newest first. */
    private static Object stopicRecords(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        List<JSONObject> list = new ArrayList<>();
        for (int i = a.records.size() - 1; i >= 0; i--) {
            JSONObject rec = a.records.get(i);
            if (!"subject".equals(rec.getString("kind")) || rec.getIntValue("subjectType") != b.getIntValue("subjectType")) continue;
            JSONObject topic = r.store.stopics.get(rec.getJSONArray("stopics").getJSONObject(0).getLong("stopicId"));
            if (b.containsKey("stype") && topic.getIntValue("stype") != b.getIntValue("stype")) continue;
            JSONObject o = new JSONObject(true);
            o.put("recordId", rec.getLongValue("examId"));
            o.put("title", rec.getString("title"));
            o.put("typeContent", topic.getString("topicTypeContent"));
            o.put("totalTopic", topic.getJSONArray("questions").size());
            o.put("submitTime", rec.getLongValue("submitTime"));
            list.add(o);
        }
        return page(list, b);
    }

    private static int subjectiveTimes(Account a, long stopicId) {
        int n = 0;
        for (JSONObject rec : a.records) {
            JSONArray ss = rec.getJSONArray("stopics");
            for (int i = 0; ss != null && i < ss.size(); i++) {
                if (ss.getJSONObject(i).getLongValue("stopicId") == stopicId && ss.getJSONObject(i).getIntValue("isAnswer") == 1) n++;
            }
        }
        return n;
    }

    // ---- helpers ----

    /** One page as ListBean: {list, pager}; pageNum starts at 1. */
    static JSONObject page(List<JSONObject> all, JSONObject params) {
        int size = params.getIntValue("pageSize") > 0 ? params.getIntValue("pageSize") : 20;
        int num = Math.max(1, params.getIntValue("pageNum"));
        int from = Math.min(all.size(), (num - 1) * size);
        JSONObject pager = new JSONObject(true);
        pager.put("pageNum", num);
        pager.put("pageSize", size);
        pager.put("total", all.size());
        pager.put("totalPage", (all.size() + size - 1) / size);
        JSONObject o = new JSONObject(true);
        o.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        o.put("pager", pager);
        return o;
    }

    static JSONObject find(Map<Long, JSONObject> topics, long id) {
        JSONObject t = topics.get(id);
        if (t == null) {
            throw new ApiError(1, "题目不存在: " + id);
        }
        return t;
    }

    /** Topics named by a comma-separated id list, in that order. */
    private static List<JSONObject> byIds(Map<Long, JSONObject> topics, String ids) {
        List<JSONObject> list = new ArrayList<>();
        if (ids == null) return list;
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    list.add(find(topics, Long.parseLong(id.trim())));
                } catch (NumberFormatException e) {
                    throw new ApiError(1, "参数错误: " + id);
                }
            }
        }
        return list;
    }

    static int subjectOf(JSONObject topic) {
        return topic == null ? -1 : topic.getIntValue("subjectType");
    }

    private static String typeContent(JSONObject t) {
        String s = t.getString("typeContent");
        return s != null ? s : t.getIntValue("optionType") == 1 ? "单选题" : "多选题";
    }

    /** The chosen letters, sorted: "B,A" and "AB" both give "AB". */
    static String letters(String answer) {
        if (answer == null) return "";
        char[] c = answer.replaceAll("[^A-Za-z]", "").toUpperCase().toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    private static boolean hasText(JSONArray answers) {
        for (int i = 0; answers != null && i < answers.size(); i++) {
            String s = answers.getJSONObject(i).getString("answer");
            if (s != null && !s.trim().isEmpty()) return true;
        }
        return false;
    }

    private static String join(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        for (Long id : ids) sb.append(sb.length() == 0 ? "" : ",").append(id);
        return sb.toString();
    }
}
