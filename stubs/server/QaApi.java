// Part of the replacement backend (see AppServer): answer analysis, topic notes, error reports, topic comments and questions (QA).
// Also the chapter lists of marked topics for practice, topic search, and the PDF exports of wrong,
// collected and noted topics (made by a small PDF writer here and served by /fileapi/file/download).
// Seed data in qa.json: exam points and explanation videos per topic, error and report types,
// comments and questions by other users and teachers, the question quota.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

final class QaApi {

    /** Note kinds as the app sends them in insertUserNote: 1 objective topic, 2 subjective question. */
    static final int NOTE_OBJECTIVE = 1;
    static final int NOTE_SUBJECTIVE = 2;

    private QaApi() {
    }

    static void register(AppServer s) {
        String t = "/topicapi/";
        // analysis
        s.route(t + "tmsExam/front/fetchSubjectInfoSingle", QaApi::subjectInfoSingle);

        // notes
        s.route(t + "userNote/front/insertUserNote", QaApi::insertNote);
        s.route(t + "userNote/front/recentNoteTopics", QaApi::recentNotes);
        s.route(t + "userNote/front/fetchOtopicInfoByTopicId", r -> {
            Account a = r.user();
            return Collections.singletonList(oAnalysis(r.store, a, TopicApi.find(r.store.otopics, r.ql("topicId", 0)), 0, 1));
        });
        s.route(t + "userNote/front/fetchStopicInfoByTopicId", r -> {
            Account a = r.user();
            return Collections.singletonList(sAnalysis(r.store, a, TopicApi.find(r.store.stopics, r.ql("stopicId", 0))));
        });
        s.route(t + "userNote/front/fetchNoteOtopicInfoByChapter", r -> {
            Account a = r.user();
            List<JSONObject> topics = markedIn(r.store, a, r.body().getIntValue("type"), r.body().getLongValue("chapterId"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject topic : topics) list.add(oAnalysis(r.store, a, topic, list.size(), topics.size()));
            return list;
        });
        s.route(t + "userNote/front/fetchNoteOtopicInfoByChapterAnswerModel", r -> {
            Account a = r.user();
            JSONArray otopics = new JSONArray();
            for (JSONObject topic : markedIn(r.store, a, r.body().getIntValue("type"), r.body().getLongValue("chapterId"))) {
                otopics.add(TopicApi.otopic(r.store, a, topic, otopics.size() + 1));
            }
            if (otopics.isEmpty()) {
                throw new ApiError(1, "该章节暂无题目");
            }
            JSONObject o = new JSONObject(true);
            o.put("otopics", otopics);
            o.put("stopics", new JSONArray());
            o.put("topicNum", otopics.size());
            return o;
        });
        s.route(t + "userNote/front/fetchNoteStopicInfoByChapter", r -> {
            Account a = r.user();
            JSONObject b = r.body();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject topic : markedSubjective(r.store, a, b.getIntValue("type"), b.getIntValue("subjectType"), b.getIntValue("stype"))) {
                if (topic.getLongValue("chapterId") == b.getLongValue("chapterId")) list.add(sAnalysis(r.store, a, topic));
            }
            return list;
        });
        s.route(t + "tmsUserCollection/front/selectStopicGroupList", r -> subjectiveGroups(r, 2));
        s.route(t + "userNote/front/selectStopicGroupList", r -> subjectiveGroups(r, 3));
        s.route(t + "userNote/front/findCollectionOrNoteByChapterIdAndUserId", r -> {
            Account a = r.user();
            JSONObject b = r.body();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject topic : markedSubjective(r.store, a, b.getIntValue("type"), b.getIntValue("subjectType"), b.getIntValue("stype"))) {
                if (topic.getLongValue("chapterId") != b.getLongValue("chapterId")) continue;
                JSONObject o = new JSONObject(true);
                o.put("stopicId", topic.getLongValue("stopicId"));
                o.put("title", topic.getString("title"));
                o.put("stopicTypeName", topic.getString("topicTypeContent"));
                o.put("chapterId", topic.getLongValue("chapterId"));
                o.put("paperType", topic.getIntValue("paperType"));
                list.add(o);
            }
            return TopicApi.page(list, b);
        });

        // search
        s.route(t + "topicSearch/front/searchOtopic", r -> search(r, r.store.otopics, true));
        s.route(t + "topicSearch/front/searchStopic", r -> search(r, r.store.stopics, false));

        // error reports
        s.route(t + "reportErrorType/front/list", r -> r.store.part("qa").getJSONArray("errorTypes"));
        s.route(t + "reportError/front/add", QaApi::reportError);

        // comments
        String c = "/commentapi/";
        s.route(c + "comment/front/scoringComment", QaApi::comments);
        s.route(c + "comment/front/scoringReply", QaApi::replies);
        s.route(c + "comment/front/add", QaApi::addComment);
        s.route(c + "commentLike/front/like", r -> {
            Account a = r.user();
            JSONObject comment = comment(r.store, r.body().getLongValue("id"));
            if (!likes(r.store).add(comment.getLongValue("id") + ":" + a.id)) {
                throw new ApiError(1, "您已经点过赞了");
            }
            comment.put("likeCount", comment.getIntValue("likeCount") + 1);
            return null;
        });
        s.route(c + "comment/front/delete", r -> {
            Account a = r.user();
            JSONObject comment = comment(r.store, r.ql("id", 0));
            if (comment.getLongValue("fromUserId") != a.id) {
                throw new ApiError(1, "只能删除自己的评论");
            }
            comment.put("displayStatus", 3);
            comment.put("content", "该评论已被删除");
            throw done("删除成功");
        });
        s.route(c + "commentTag/front/list", r -> r.store.part("qa").getJSONArray("commentTags"));
        s.route(c + "commentReportRecord/front/report", r -> {
            Account a = r.user();
            JSONObject b = r.body();
            comment(r.store, b.getLongValue("commentId"));
            if (!hasId(r.store.part("qa").getJSONArray("commentTags"), b.getIntValue("tagId"))) {
                throw new ApiError(1, "请选择举报类型");
            }
            JSONObject report = Store.copy(b);
            report.put("userId", a.id);
            report.put("time", System.currentTimeMillis());
            r.store.state("qa.commentReports", ArrayList<JSONObject>::new).add(report);
            throw done("举报成功，我们会尽快处理");
        });

        // questions (QA)
        s.route(t + "userQuestionTimes/front/allQuestionTimes", r -> times(r.store, r.user(), r.body()));
        s.route(t + "question/front/add", QaApi::ask);
        s.route(t + "question/front/allTopic", r -> {
            Account a = r.user();
            JSONObject b = r.body();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : questions(r.store)) {
                if (q.getLongValue("parentId") == 0 && sameTopic(q, b) && (q.getIntValue("isFeatured") == 1 || q.getLongValue("fromUserId") == a.id)) {
                    list.add(qaItem(q));
                }
            }
            Collections.reverse(list);
            int size = b.getIntValue("scoringSize") > 0 ? b.getIntValue("scoringSize") : list.size();
            return new ArrayList<>(list.subList(0, Math.min(size, list.size())));
        });
        s.route(t + "question/front/scoringMyCquestion", r -> {
            Account a = r.user();
            JSONObject b = r.body();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : questions(r.store)) {
                if (q.getLongValue("parentId") == 0 && q.getLongValue("fromUserId") == a.id && sameTopic(q, b)) list.add(qaItem(q));
            }
            Collections.reverse(list);
            return TopicApi.page(list, b);
        });
        s.route(t + "question/front/detail", QaApi::detail);
        s.route(t + "question/front/append", QaApi::append);
        s.route(t + "answer/front/evaluation", r -> {
            Account a = r.user();
            JSONObject b = r.body();
            for (JSONObject q : questions(r.store)) {
                JSONObject answer = q.getJSONObject("answer");
                if (answer != null && answer.getLongValue("id") == b.getLongValue("answerId")) {
                    if (q.getLongValue("fromUserId") != a.id) {
                        throw new ApiError(1, "只能评价自己问题的回答");
                    }
                    if (answer.getIntValue("star") != 0) {
                        throw new ApiError(1, "该回答已评价");
                    }
                    if (b.getIntValue("star") < 1 || b.getIntValue("star") > 5) {
                        throw new ApiError(1, "请选择评分");
                    }
                    answer.put("star", b.getIntValue("star"));
                    answer.put("evaluationContent", b.getString("content"));
                    throw done("评价成功");
                }
            }
            throw new ApiError(1, "回答不存在");
        });

        // PDF exports
        String f = "/fileapi/";
        s.route(f + "wrongBook/front/batchExportPdf", r -> {
            Account a = r.user();
            return exportTopics(r, r.q("fileName"), topicsInChapters(r.store, a.wrong.keySet(), r.q("sectionIds")));
        });
        s.route(f + "collectionTopic/front/batchExportPdf", r -> {
            Account a = r.user();
            Set<Long> ids = r.qi("type", 1) == 2 ? notes(r.store, a, NOTE_OBJECTIVE).keySet() : a.collectO.keySet();
            return exportTopics(r, r.q("fileName"), topicsInChapters(r.store, ids, r.q("sectionIds")));
        });
        s.route(f + "collectionTopic/front/batchStopicExportPdf", r -> {
            r.user();
            List<JSONObject> topics = new ArrayList<>();
            for (String id : ids(r.q("stopicIds"))) topics.add(TopicApi.find(r.store.stopics, Long.parseLong(id)));
            return exportTopics(r, r.q("fileName"), topics);
        });
        s.route(f + "collectionTopic/front/batchWrongTopicExportPdf", r -> {
            Account a = r.user();
            List<JSONObject> topics = new ArrayList<>();
            for (JSONObject rec : a.records) {
                if (rec.getLongValue("examId") != r.ql("examId", -1)) continue;
                JSONArray os = rec.getJSONArray("otopics");
                for (int i = 0; i < os.size(); i++) {
                    if (os.getJSONObject(i).getIntValue("isCorrect") == 0) topics.add(r.store.otopics.get(os.getJSONObject(i).getLong("topicId")));
                }
            }
            return exportTopics(r, r.q("fileName"), topics);
        });
        s.route(f + "file/download", r -> {
            byte[] pdf = files(r.store).get(r.q("name"));
            if (pdf == null) {
                throw new ApiError(404, "文件不存在", 404);
            }
            return new AppServer.Raw(pdf, "application/pdf");
        });
    }

    /** A reply with no data and this message (code 0: the app shows response.msg). */
    private static ApiError done(String msg) {
        return new ApiError(0, msg);
    }

    // ---- analysis with the account's note, the topic's exam points and explanation video ----

    static JSONObject oAnalysis(Store store, Account a, JSONObject topic, int index, int count) {
        return TopicApi.oAnalysis(store, a, topic, null, index, count);
    }

    static JSONObject sAnalysis(Store store, Account a, JSONObject topic) {
        return TopicApi.sAnalysis(store, a, topic, null, null, 1);
    }

    /**
     * Adds what this part keeps to every analysis TopicApi makes (OTopicAnalysis or STopicAnalysis,
     * results' included): the account's notes, the exam points and explanation videos of qa.json.
     */
    static void decorate(Store store, Account a, JSONObject analysis) {
        JSONObject qa = store.part("qa");
        if (analysis.containsKey("topicId")) {
            long id = analysis.getLongValue("topicId");
            analysis.put("note", a == null ? null : noteText(notes(store, a, NOTE_OBJECTIVE).get(id)));
            JSONArray points = qa.getJSONObject("examPoints").getJSONArray(String.valueOf(id));
            JSONArray dtos = new JSONArray();
            for (int i = 0; points != null && i < points.size(); i++) {
                JSONObject p = Store.copy(points.getJSONObject(i));
                p.put("otopicId", id);
                dtos.add(p);
            }
            analysis.put("otopicExamPointDTOs", dtos);
            analysis.put("videoUrl", qa.getJSONObject("videos").getString(String.valueOf(id)));
        } else {
            JSONArray qs = analysis.getJSONArray("stopicQuestionDTOS");
            for (int i = 0; qs != null && i < qs.size(); i++) {
                JSONObject q = qs.getJSONObject(i);
                q.put("subjectType", analysis.getIntValue("subjectType"));
                q.put("note", a == null ? null : noteText(notes(store, a, NOTE_SUBJECTIVE).get(q.getLongValue("squestionId"))));
            }
        }
    }

    private static String noteText(JSONObject note) {
        return note == null ? null : note.getString("note");
    }

    /** A subjective topic's analysis; with the record id (source) the answers given in that record. */
    private static Object subjectInfoSingle(Req r) {
        Account a = r.user();
        JSONObject topic = TopicApi.find(r.store.stopics, r.ql("stopicId", 0));
        String source = r.q("source");
        for (JSONObject rec : a.records) {
            if (source == null || !source.equals(rec.getString("examId"))) continue;
            JSONArray ss = rec.getJSONArray("stopics");
            for (int i = 0; i < ss.size(); i++) {
                if (ss.getJSONObject(i).getLongValue("stopicId") == topic.getLongValue("stopicId")) {
                    return TopicApi.sAnalysis(r.store, a, topic, ss.getJSONObject(i), rec.getLong("examId"),
                            rec.getJSONArray("otopics").size() + i + 1);
                }
            }
        }
        return sAnalysis(r.store, a, topic);
    }

    // ---- notes ----

    /** The account's notes of a kind: topic id (objective) or question id (subjective) -> note. */
    static Map<Long, JSONObject> notes(Store store, Account a, int kind) {
        Map<String, Map<Long, JSONObject>> all = store.state("qa.notes", HashMap::new);
        return all.computeIfAbsent(a.id + ":" + kind, k -> new LinkedHashMap<>());
    }

    /** Objective topic id -> time noted, as TopicApi's chapter tree of marked topics wants it (type 3). */
    static Map<Long, Long> notedTopics(Store store, Account a) {
        Map<Long, Long> ids = new LinkedHashMap<>();
        for (JSONObject n : notes(store, a, NOTE_OBJECTIVE).values()) ids.put(n.getLong("topicId"), n.getLong("time"));
        return ids;
    }

    private static Object insertNote(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        int kind = b.getIntValue("type");
        long topicId = b.getLongValue("topicId");
        long key;
        if (kind == NOTE_OBJECTIVE) {
            TopicApi.find(r.store.otopics, topicId);
            key = topicId;
        } else if (kind == NOTE_SUBJECTIVE) {
            key = b.getLongValue("squestionId");
            if (!questionIds(TopicApi.find(r.store.stopics, topicId)).contains(key)) {
                throw new ApiError(1, "小问不存在");
            }
        } else {
            throw new ApiError(1, "题目类型错误");
        }
        Map<Long, JSONObject> notes = notes(r.store, a, kind);
        String text = b.getString("note");
        notes.remove(key);
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        JSONObject note = new JSONObject(true);
        note.put("topicId", topicId);
        note.put("squestionId", b.getLongValue("squestionId"));
        note.put("note", text);
        note.put("time", System.currentTimeMillis());
        notes.put(key, note);
        return 1;
    }

    private static Set<Long> questionIds(JSONObject stopic) {
        Set<Long> ids = new HashSet<>();
        for (Object q : stopic.getJSONArray("questions")) ids.add(((JSONObject) q).getLong("squestionId"));
        return ids;
    }

    /** Noted topics as RecentTopicBean, newest note first (topicType 1 objective, 3 subjective). */
    private static Object recentNotes(Req r) {
        Account a = r.user();
        int subject = r.body().getIntValue("subjectType");
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject n : notes(r.store, a, NOTE_OBJECTIVE).values()) {
            JSONObject topic = r.store.otopics.get(n.getLong("topicId"));
            if (TopicApi.subjectOf(topic) != subject) continue;
            int[] st = a.ostat.get(n.getLong("topicId"));
            JSONObject o = recentTopic(topic, n.getLongValue("topicId"), 1, n.getLongValue("time"));
            o.put("optionType", topic.getIntValue("optionType"));
            o.put("typeContent", topic.getString("typeContent"));
            o.put("totalTimes", st == null ? 0 : st[0]);
            o.put("correctTimes", st == null ? 0 : st[1]);
            o.put("wrongTimes", st == null ? 0 : st[2]);
            all.add(o);
        }
        Set<Long> seen = new HashSet<>();
        for (JSONObject n : notes(r.store, a, NOTE_SUBJECTIVE).values()) {
            JSONObject topic = r.store.stopics.get(n.getLong("topicId"));
            if (TopicApi.subjectOf(topic) != subject || !seen.add(n.getLong("topicId"))) continue;
            JSONObject o = recentTopic(topic, n.getLongValue("topicId"), 3, n.getLongValue("time"));
            o.put("typeContent", topic.getString("topicTypeContent"));
            all.add(o);
        }
        all.sort((x, y) -> Long.compare(y.getLongValue("updateTime"), x.getLongValue("updateTime")));
        return TopicApi.page(all, r.body());
    }

    private static JSONObject recentTopic(JSONObject topic, long id, int type, long time) {
        JSONObject o = new JSONObject(true);
        o.put("topicId", id);
        o.put("topicType", type);
        o.put("chapterId", topic.getLongValue("chapterId"));
        o.put("title", topic.getString("title"));
        o.put("updateTime", time);
        return o;
    }

    /** Objective topics of the chapter (and below) that the account marked: 1 wrong, 2 collected, 3 noted. */
    private static List<JSONObject> markedIn(Store store, Account a, int type, long chapterId) {
        Set<Long> marked = type == 1 ? a.wrong.keySet() : type == 2 ? a.collectO.keySet() : notes(store, a, NOTE_OBJECTIVE).keySet();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject topic : TopicApi.otopicsIn(store, TopicApi.subtree(store, chapterId), 0)) {
            if (marked.contains(topic.getLong("topicId"))) list.add(topic);
        }
        return list;
    }

    /** Subjective topics of the subject and stype (0 any) that the account collected (type 2) or noted (3). */
    private static List<JSONObject> markedSubjective(Store store, Account a, int type, int subject, int stype) {
        Set<Long> ids = new HashSet<>();
        if (type == 3) {
            for (JSONObject n : notes(store, a, NOTE_SUBJECTIVE).values()) ids.add(n.getLong("topicId"));
        } else {
            ids.addAll(a.collectS.keySet());
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject topic : store.stopics.values()) {
            if (ids.contains(topic.getLong("stopicId")) && TopicApi.subjectOf(topic) == subject
                    && (stype == 0 || topic.getIntValue("stype") == stype)) {
                list.add(topic);
            }
        }
        return list;
    }

    /** Marked subjective topics grouped by chapter, as CollectChapterBean. */
    private static Object subjectiveGroups(Req r, int type) {
        Account a = r.user();
        JSONObject b = r.body();
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (JSONObject topic : markedSubjective(r.store, a, type, b.getIntValue("subjectType"), b.getIntValue("stype"))) {
            counts.merge(topic.getLongValue("chapterId"), 1, Integer::sum);
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : counts.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("chapterId", e.getKey());
            o.put("content", r.store.chapters.get(e.getKey()).getString("chapterName"));
            o.put("num", e.getValue());
            list.add(o);
        }
        return list;
    }

    // ---- search ----

    /** Topics of the subject whose title holds the words, as TopicSearchBean. */
    private static Object search(Req r, Map<Long, JSONObject> topics, boolean objective) {
        JSONObject b = r.body();
        String words = b.getString("content") == null ? "" : b.getString("content").trim().toLowerCase();
        if (words.isEmpty()) {
            throw new ApiError(1, "搜索内容不能为空");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject topic : topics.values()) {
            if (TopicApi.subjectOf(topic) != b.getIntValue("subjectType") || !topic.getString("title").toLowerCase().contains(words)) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("id", topic.getLongValue(objective ? "topicId" : "stopicId"));
            o.put("title", topic.getString("title"));
            o.put("topicNumber", list.size() + 1);
            if (objective) {
                o.put("optionType", topic.getIntValue("optionType"));
            } else {
                o.put("stype", topic.getIntValue("stype"));
                o.put("topicTypeContent", topic.getString("topicTypeContent"));
            }
            list.add(o);
        }
        return list;
    }

    // ---- error reports ----

    private static Object reportError(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        if (!hasId(r.store.part("qa").getJSONArray("errorTypes"), b.getIntValue("errorTypeId"))) {
            throw new ApiError(1, "请选择纠错类型");
        }
        String intro = b.getString("errorIntro");
        if (intro == null || intro.trim().isEmpty()) {
            throw new ApiError(1, "请输入纠错内容");
        }
        // type 3: a quick-note card (NoteApi)
        if (b.getIntValue("type") == 3) {
            NoteApi.topic(r, b.getLongValue("topicId"));
        } else {
            TopicApi.find(b.getIntValue("type") != 2 ? r.store.otopics : r.store.stopics, b.getLongValue("topicId"));
        }
        JSONObject report = Store.copy(b);
        report.put("userId", a.id);
        report.put("time", System.currentTimeMillis());
        r.store.state("qa.errorReports", ArrayList<JSONObject>::new).add(report);
        return null;
    }

    // ---- comments ----

    /** All comments: the seeds of qa.json, then those added while the server runs. */
    static List<JSONObject> comments(Store store) {
        return store.state("qa.comments", () -> {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : store.part("qa").getJSONArray("comments")) list.add(Store.copy((JSONObject) o));
            return list;
        });
    }

    private static Set<String> likes(Store store) {
        return store.state("qa.likes", HashSet::new);
    }

    private static JSONObject comment(Store store, long id) {
        for (JSONObject c : comments(store)) {
            if (c.getLongValue("id") == id) return c;
        }
        throw new ApiError(1, "评论不存在");
    }

    private static boolean onTopic(JSONObject comment, JSONObject topicQO) {
        return topicQO != null && comment.getIntValue("topicType") == topicQO.getIntValue("topicType")
                && comment.getLongValue("topicId") == topicQO.getLongValue("topicId")
                && comment.getLongValue("questionId") == topicQO.getLongValue("questionId");
    }

    /** A comment as CommentBean, for the account (liked). */
    private static JSONObject commentBean(Store store, Account a, JSONObject c) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"id", "parentId", "toCommentId", "fromUserId", "toUserId", "likeCount", "displayStatus", "createTime"}) {
            o.put(key, c.getLongValue(key));
        }
        for (String key : new String[]{"content", "fromUserName", "fromUserAvatar", "toUserName"}) {
            o.put(key, c.getString(key) == null ? "" : c.getString(key));
        }
        o.put("tempContent", "");
        o.put("liked", likes(store).contains(c.getLongValue("id") + ":" + a.id) ? 1 : 0);
        List<JSONObject> replies = repliesOf(store, c.getLongValue("id"));
        o.put("replyCount", replies.size());
        return o;
    }

    private static List<JSONObject> repliesOf(Store store, long parentId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : comments(store)) {
            if (c.getLongValue("parentId") == parentId && parentId != 0) list.add(c);
        }
        return list;
    }

    /** Top-level comments on the topic, newest first, after the cursor id; with up to 2 replies when asked. */
    private static Object comments(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        List<JSONObject> top = new ArrayList<>();
        for (JSONObject c : comments(r.store)) {
            if (c.getLongValue("parentId") == 0 && onTopic(c, b.getJSONObject("topicQO"))) top.add(c);
        }
        Collections.reverse(top);
        List<JSONObject> list = new ArrayList<>();
        boolean after = b.getLongValue("id") == 0;
        for (JSONObject c : top) {
            if (!after) {
                after = c.getLongValue("id") == b.getLongValue("id");
                continue;
            }
            if (list.size() == Math.max(1, b.getIntValue("scoringSize"))) break;
            JSONObject o = commentBean(r.store, a, c);
            if (b.getIntValue("needReply") == 1) {
                List<JSONObject> replies = repliesOf(r.store, c.getLongValue("id"));
                JSONArray children = new JSONArray();
                for (int i = replies.size() - 1; i >= 0 && children.size() < 2; i--) children.add(commentBean(r.store, a, replies.get(i)));
                o.put("children", children);
                o.put("hasMoreReply", replies.size() > children.size() ? 1 : 0);
            }
            list.add(o);
        }
        return list;
    }

    /** Replies under a comment as ReplyBean, newest first, after the cursor id. */
    private static Object replies(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        List<JSONObject> all = repliesOf(r.store, b.getLongValue("parentId"));
        Collections.reverse(all);
        List<JSONObject> list = new ArrayList<>();
        boolean after = b.getLongValue("id") == 0;
        for (JSONObject c : all) {
            if (!after) {
                after = c.getLongValue("id") == b.getLongValue("id");
                continue;
            }
            if (list.size() == Math.max(1, b.getIntValue("scoringSize"))) break;
            list.add(commentBean(r.store, a, c));
        }
        JSONObject o = new JSONObject(true);
        o.put("replies", list);
        o.put("replyCount", all.size());
        return o;
    }

    private static Object addComment(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        String content = b.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(1, "评论内容不能为空");
        }
        JSONObject topicQO = b.getJSONObject("topicQO");
        if (topicQO == null) {
            throw new ApiError(1, "题目不存在");
        }
        TopicApi.find(topicQO.getIntValue("topicType") == 1 ? r.store.otopics : r.store.stopics, topicQO.getLongValue("topicId"));
        JSONObject c = new JSONObject(true);
        c.put("id", r.store.nextId());
        c.put("topicType", topicQO.getIntValue("topicType"));
        c.put("topicId", topicQO.getLongValue("topicId"));
        c.put("questionId", topicQO.getLongValue("questionId"));
        c.put("parentId", 0L);
        if (b.getLongValue("toCommentId") != 0) {
            JSONObject to = comment(r.store, b.getLongValue("toCommentId"));
            c.put("parentId", to.getLongValue("parentId") == 0 ? to.getLongValue("id") : to.getLongValue("parentId"));
            c.put("toCommentId", to.getLongValue("id"));
            c.put("toUserId", to.getLongValue("fromUserId"));
            c.put("toUserName", to.getString("fromUserName"));
        }
        c.put("fromUserId", a.id);
        c.put("fromUserName", a.userName);
        c.put("fromUserAvatar", a.avatar);
        c.put("content", content.trim());
        c.put("likeCount", 0);
        c.put("displayStatus", 1);
        c.put("createTime", System.currentTimeMillis());
        comments(r.store).add(c);
        return commentBean(r.store, a, c);
    }

    // ---- questions (QA) ----

    static List<JSONObject> questions(Store store) {
        return store.state("qa.questions", () -> {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : store.part("qa").getJSONArray("questions")) list.add(JSON.parseObject(((JSONObject) o).toJSONString()));
            return list;
        });
    }

    /** Same topic (and subjective question) as the request's topicId / questionId. */
    private static boolean sameTopic(JSONObject q, JSONObject b) {
        return q.getLongValue("topicId") == b.getLongValue("topicId") && q.getLongValue("questionId") == b.getLongValue("questionId");
    }

    /**
     * The account's question quota as QuestionTimesBean: times left overall (VIPs only, qa.json
     * "quota.total" a year), and on this topic (or subjective question) of "quota.perTopic".
     */
    private static JSONObject times(Store store, Account a, JSONObject b) {
        JSONObject quota = store.part("qa").getJSONObject("quota");
        int asked = 0, onTopic = 0;
        for (JSONObject q : questions(store)) {
            if (q.getLongValue("fromUserId") != a.id) continue;
            asked++;
            if (sameTopic(q, b)) onTopic++;
        }
        JSONObject o = new JSONObject(true);
        o.put("times", a.vipInfo == null ? 0 : Math.max(0, quota.getIntValue("total") - asked));
        o.put("maxTopicTimes", quota.getIntValue("perTopic"));
        o.put("topicTimes", Math.max(0, quota.getIntValue("perTopic") - onTopic));
        return o;
    }

    private static void checkQuota(Store store, Account a, JSONObject topicKeys) {
        if (a.vipInfo == null) {
            throw new ApiError(1, "非VIP学员不能提交答疑");
        }
        JSONObject left = times(store, a, topicKeys);
        if (left.getIntValue("topicTimes") == 0) {
            throw new ApiError(1, "每个题最多提问" + left.getIntValue("maxTopicTimes") + "个");
        }
        if (left.getIntValue("times") == 0) {
            throw new ApiError(1, "提问次数为0 ，不能提问");
        }
    }

    private static JSONObject newQuestion(Store store, Account a, JSONObject topicKeys, String content) {
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(1, "提问内容不能为空");
        }
        JSONObject q = new JSONObject(true);
        long id = store.nextId();
        q.put("id", id);
        q.put("mainId", id);
        q.put("parentId", 0L);
        q.put("topicType", topicKeys.getIntValue("topicType"));
        q.put("topicId", topicKeys.getLongValue("topicId"));
        q.put("questionId", topicKeys.getLongValue("questionId"));
        q.put("fromUserId", a.id);
        q.put("fromUserName", a.userName);
        q.put("fromUserAvatar", a.avatar);
        q.put("content", content.trim());
        q.put("createTime", System.currentTimeMillis());
        q.put("isFeatured", 0);
        return q;
    }

    private static Object ask(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        int topicType = b.getIntValue("topicType");
        TopicApi.find(topicType == 1 ? r.store.otopics : r.store.stopics, b.getLongValue("topicId"));
        checkQuota(r.store, a, b);
        questions(r.store).add(newQuestion(r.store, a, b, b.getString("content")));
        throw done("提问成功，请耐心等待老师解答");
    }

    /** A follow-up question on an answered one of the account's; it joins the first question's thread. */
    private static Object append(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject to = null;
        for (JSONObject q : questions(r.store)) {
            if (q.getLongValue("id") == b.getLongValue("appendQuestionId")) to = q;
        }
        if (to == null || to.getLongValue("fromUserId") != a.id) {
            throw new ApiError(1, "问题不存在");
        }
        if (to.getJSONObject("answer") == null) {
            throw new ApiError(1, "老师解答后才能追问");
        }
        checkQuota(r.store, a, to);
        JSONObject q = newQuestion(r.store, a, to, b.getString("content"));
        q.put("mainId", to.getLongValue("mainId"));
        q.put("parentId", to.getLongValue("id"));
        q.put("isAppendSameManager", b.getIntValue("isAppendSameManager"));
        questions(r.store).add(q);
        throw done("追问成功");
    }

    /** A question as QAItemBean; the answer can be rated by the asker while unrated. */
    private static JSONObject qaItem(JSONObject q) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"id", "parentId", "mainId", "content", "createTime", "fromUserId", "fromUserName", "fromUserAvatar", "isFeatured"}) {
            o.put(key, q.get(key));
        }
        JSONObject answer = q.getJSONObject("answer");
        o.put("questionStatus", answer == null ? 0 : 1);
        if (answer != null) {
            JSONObject ans = Store.copy(answer);
            ans.put("toUserId", q.getLongValue("fromUserId"));
            ans.put("toUserName", q.getString("fromUserName"));
            ans.put("canEvaluation", answer.getIntValue("star") == 0 ? 1 : 0);
            o.put("answer", ans);
        }
        return o;
    }

    /** A question thread as QADetailBean: the topic it is on and its questions, first one first. */
    private static Object detail(Req r) {
        r.user();
        long mainId = r.body().getLongValue("mainId");
        List<JSONObject> thread = new ArrayList<>();
        for (JSONObject q : questions(r.store)) {
            if (q.getLongValue("mainId") == mainId) thread.add(qaItem(q));
        }
        if (thread.isEmpty()) {
            throw new ApiError(1, "问题不存在");
        }
        JSONObject first = null;
        for (JSONObject q : questions(r.store)) {
            if (q.getLongValue("id") == mainId) first = q;
        }
        JSONObject info = new JSONObject(true);
        int topicType = first.getIntValue("topicType");
        JSONObject topic = TopicApi.find(topicType == 1 ? r.store.otopics : r.store.stopics, first.getLongValue("topicId"));
        info.put("id", first.getLongValue("topicId"));
        info.put("title", topic.getString("title"));
        info.put("subjectType", TopicApi.subjectOf(topic));
        info.put("examType", 3);
        info.put("topicType", topicType);
        info.put("typeContent", topicType == 1 ? topic.getString("typeContent") : topic.getString("topicTypeContent"));
        JSONArray sq = new JSONArray();
        if (topicType != 1) {
            for (Object o : topic.getJSONArray("questions")) {
                JSONObject q = (JSONObject) o;
                if (q.getLongValue("squestionId") == first.getLongValue("questionId")) {
                    JSONObject s = new JSONObject(true);
                    s.put("id", q.getLongValue("squestionId"));
                    s.put("sequenceNum", q.getIntValue("sequenceNum"));
                    s.put("questionTitle", q.getString("questionTitle"));
                    sq.add(s);
                }
            }
        }
        info.put("stopicQuestion", sq);
        JSONObject o = new JSONObject(true);
        o.put("topicInfo", info);
        o.put("questions", thread);
        return o;
    }

    // ---- PDF exports ----

    private static List<String> ids(String csv) {
        List<String> list = new ArrayList<>();
        for (String id : csv == null ? new String[0] : csv.split(",")) {
            if (!id.trim().isEmpty()) list.add(id.trim());
        }
        return list;
    }

    /** The marked objective topics that lie in the chapters (comma-separated ids, each with its sub-chapters). */
    private static List<JSONObject> topicsInChapters(Store store, Set<Long> marked, String chapterIds) {
        List<Long> chapters = new ArrayList<>();
        for (String id : ids(chapterIds)) {
            try {
                chapters.addAll(TopicApi.subtree(store, Long.parseLong(id)));
            } catch (NumberFormatException e) {
                throw new ApiError(1, "参数错误: " + id);
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject topic : TopicApi.otopicsIn(store, chapters, 0)) {
            if (marked.contains(topic.getLong("topicId"))) list.add(topic);
        }
        return list;
    }

    private static Map<String, byte[]> files(Store store) {
        return store.state("qa.files", LinkedHashMap::new);
    }

    /** Writes the topics (with answers and analyses) into a PDF kept by the server; returns its download link. */
    private static Object exportTopics(Req r, String title, List<JSONObject> topics) {
        if (topics.isEmpty()) {
            throw new ApiError(1, "所选章节暂无可导出的题目");
        }
        String heading = title == null || title.trim().isEmpty() ? "题目导出" : title.trim();
        List<String> lines = new ArrayList<>();
        lines.add(heading);
        lines.add("");
        int n = 0;
        for (JSONObject topic : topics) {
            n++;
            lines.add(n + ". " + topic.getString("title"));
            if (topic.containsKey("answerOptions")) {
                Collections.addAll(lines, topic.getString("answerOptions").split("\n"));
                lines.add("答案：" + topic.getString("answer"));
                lines.add("解析：" + topic.getString("resolve"));
            } else {
                for (Object q : topic.getJSONArray("questions")) {
                    JSONObject sq = (JSONObject) q;
                    lines.add("（" + sq.getIntValue("sequenceNum") + "）" + sq.getString("questionTitle"));
                    lines.add("答案：" + sq.getString("answerContent"));
                }
            }
            lines.add("");
        }
        String name = r.user().id + "-" + r.store.nextId() + ".pdf";
        files(r.store).put(name, Pdf.write(lines));
        String base = System.getProperty("cpa.server.url", "http://127.0.0.1:8080/");
        return base + (base.endsWith("/") ? "" : "/") + "fileapi/file/download?name=" + name;
    }

    /**
     * A minimal PDF writer: A4 pages of text lines in the reader's built-in Chinese font
     * (STSong-Light, UniGB-UCS2-H encoding, so nothing is embedded), long lines wrapped.
     */
    static final class Pdf {
        private static final int PER_LINE = 36;
        private static final int PER_PAGE = 48;

        private Pdf() {
        }

        static byte[] write(List<String> text) {
            List<String> lines = new ArrayList<>();
            for (String line : text) {
                String l = line == null ? "" : line;
                do {
                    lines.add(l.substring(0, Math.min(PER_LINE, l.length())));
                    l = l.substring(Math.min(PER_LINE, l.length()));
                } while (!l.isEmpty());
            }
            int pages = Math.max(1, (lines.size() + PER_PAGE - 1) / PER_PAGE);
            List<String> objects = new ArrayList<>();
            objects.add("<< /Type /Catalog /Pages 2 0 R >>");
            StringBuilder kids = new StringBuilder();
            for (int p = 0; p < pages; p++) kids.append(6 + 2 * p).append(" 0 R ");
            objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
            objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>");
            objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                    + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /DW 1000 /FontDescriptor 5 0 R >>");
            objects.add("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                    + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
            for (int p = 0; p < pages; p++) {
                StringBuilder content = new StringBuilder("BT /F1 14 Tf 18 TL 50 800 Td\n");
                for (String line : lines.subList(p * PER_PAGE, Math.min(lines.size(), (p + 1) * PER_PAGE))) {
                    content.append('<').append(hex(line)).append("> Tj T*\n");
                }
                content.append("ET");
                objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                        + (7 + 2 * p) + " 0 R >>");
                objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
            }
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            List<Integer> offsets = new ArrayList<>();
            for (int i = 0; i < objects.size(); i++) {
                offsets.add(pdf.length());
                pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
            }
            int xref = pdf.length();
            pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
            for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
            pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return pdf.toString().getBytes(StandardCharsets.US_ASCII);
        }

        /** The text as UTF-16BE hex, the code units UniGB-UCS2-H reads. */
        static String hex(String s) {
            StringBuilder sb = new StringBuilder();
            for (char c : s.toCharArray()) sb.append(String.format("%04X", (int) c));
            return sb.toString();
        }
    }

    private static boolean hasId(JSONArray items, int id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.getJSONObject(i).getIntValue("id") == id) return true;
        }
        return false;
    }
}
