// Part of the replacement backend (see AppServer): quick notes, memory cards, sharing, push binding and the analytics collector.
// Quick-note topics (judge and fill-in cards) come from note.json; each account's answers, memory
// cards and daily study plan live in this part's state.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

public final class NoteApi {

    /** Topics handed out per request. */
    static final int PAGE = 10;

    /** One account's quick-note progress. */
    public static final class Notes {
        /** topicId -> {times correct, times answered} since the last reset. */
        public final Map<Long, int[]> done = new LinkedHashMap<>();
        /** memory cards: topicId -> time added. */
        public final Map<Long, Long> cards = new LinkedHashMap<>();
        /** memory cards reviewed: topicId -> day of the last review. */
        public final Map<Long, String> reviewed = new HashMap<>();
        /** daily goal per subject (topics a day). */
        public final Map<Integer, Integer> plan = new HashMap<>();
        /** answers per "subject:day", and those counted towards the plan. */
        public final Map<String, Integer> today = new HashMap<>();
        public final Map<String, Integer> planDone = new HashMap<>();
    }

    private NoteApi() {
    }

    static void register(AppServer s) {
        String q = "/topicapi/qtopic/";
        String p = "/topicapi/qtopicPlan/front/";
        s.route(q + "front/v2/tree", r -> {
            Notes n = notes(r);
            List<JSONObject> topics = filtered(r, r.body().getIntValue("optionType"));
            JSONArray tree = new JSONArray();
            for (JSONObject c : r.store.chapters.values()) {
                if (c.getIntValue("subjectType") == subject(r) && c.getLongValue("parentId") == 0) {
                    JSONObject o = chapter(r.store, c, topics, n, false);
                    if (o != null) tree.add(o);
                }
            }
            return tree;
        });
        s.route(q + "front/v2/listTopic", r -> {
            Notes n = notes(r);
            List<Long> chapters = TopicApi.subtree(r.store, r.body().getLongValue("chapterId"));
            List<JSONObject> all = new ArrayList<>();
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject t : filtered(r, r.body().getIntValue("optionType"))) {
                if (chapters.contains(t.getLong("chapterId"))) {
                    all.add(t);
                    if (!n.done.containsKey(t.getLong("topicId"))) open.add(t);
                }
            }
            return list(n, open.subList(0, Math.min(PAGE, open.size())), all.size(), all.size() - open.size() + 1);
        });
        s.route(q + "front/goalsListTopic", r -> {
            Notes n = notes(r);
            int left = plan(n, subject(r)) - count(n.planDone, subject(r));
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject t : topics(r)) {
                if (!n.done.containsKey(t.getLong("topicId"))) open.add(t);
            }
            Collections.shuffle(open);
            // what is left of today's target; once it is met, the plan's next open topics
            open = open.subList(0, Math.min(left > 0 ? left : PAGE, open.size()));
            return list(n, open, open.size(), 1);
        });
        s.route(q + "front/submit", r -> {
            Notes n = notes(r);
            long id = r.body().getLongValue("topicId");
            boolean right = r.body().getIntValue("isCorrect") == 1;
            topic(r, id);
            int[] st = n.done.computeIfAbsent(id, k -> new int[2]);
            st[0] += right ? 1 : 0;
            st[1]++;
            n.today.merge(subject(r) + ":" + Store.today(), 1, Integer::sum);
            if (plan(n, subject(r)) > 0) n.planDone.merge(subject(r) + ":" + Store.today(), 1, Integer::sum);
            if (!right && UserApi.setting(r.user()).getIntValue("memoryCard") == 1) {
                n.cards.putIfAbsent(id, System.currentTimeMillis());
            }
            return null;
        });

        // memory cards
        s.route(q + "memoryCard/front/add", r -> {
            long id = r.body().getLongValue("topicId");
            topic(r, id);
            notes(r).cards.putIfAbsent(id, System.currentTimeMillis());
            return null;
        });
        s.route(q + "memoryCard/front/remove", r -> {
            if (notes(r).cards.remove(r.body().getLongValue("topicId")) == null) {
                throw new ApiError(1, "该题不在记忆卡中");
            }
            return null;
        });
        s.route(q + "memoryCard/front/tree", r -> {
            Notes n = notes(r);
            List<JSONObject> cards = cards(r, n);
            JSONArray tree = new JSONArray();
            for (JSONObject c : r.store.chapters.values()) {
                if (c.getIntValue("subjectType") == subject(r) && c.getLongValue("parentId") == 0) {
                    JSONObject o = chapter(r.store, c, cards, n, true);
                    if (o != null) tree.add(o);
                }
            }
            return tree;
        });
        s.route(q + "memoryCard/front/v2/listTopic", r -> {
            Notes n = notes(r);
            List<Long> chapters = TopicApi.subtree(r.store, r.body().getLongValue("chapterId"));
            List<JSONObject> all = new ArrayList<>();
            List<JSONObject> open = new ArrayList<>();
            for (JSONObject t : cards(r, n)) {
                if (chapters.contains(t.getLong("chapterId"))) {
                    all.add(t);
                    if (!Store.today().equals(n.reviewed.get(t.getLong("topicId")))) open.add(t);
                }
            }
            return list(n, open.subList(0, Math.min(PAGE, open.size())), all.size(), all.size() - open.size() + 1);
        });
        s.route(q + "memoryCard/front/randomListTopic", r -> {
            Notes n = notes(r);
            List<JSONObject> cards = cards(r, n);
            Collections.shuffle(cards);
            cards = cards.subList(0, Math.min(PAGE, cards.size()));
            return list(n, cards, cards.size(), 1);
        });
        s.route(q + "memoryCard/front/submit", r -> {
            Notes n = notes(r);
            long id = r.body().getLongValue("topicId");
            if (!n.cards.containsKey(id)) {
                throw new ApiError(1, "该题不在记忆卡中");
            }
            n.reviewed.put(id, Store.today());
            return null;
        });

        // study plan
        s.route(p + "qtopicIndexData", r -> {
            Notes n = notes(r);
            int subject = subject(r);
            List<JSONObject> topics = topics(r);
            int completed = 0;
            for (JSONObject t : topics) {
                if (n.done.containsKey(t.getLong("topicId"))) completed++;
            }
            JSONObject o = new JSONObject(true);
            o.put("completedNum", completed);
            o.put("totalNum", topics.size());
            o.put("todayNum", count(n.today, subject));
            o.put("remainDays", daysToExam(r.store));
            o.put("targetNum", plan(n, subject));
            o.put("planDoneNum", count(n.planDone, subject));
            return o;
        });
        s.route(p + "getSuggestPlan", r -> {
            Notes n = notes(r);
            int remain = 0;
            for (JSONObject t : topics(r)) {
                if (!n.done.containsKey(t.getLong("topicId"))) remain++;
            }
            long days = daysToExam(r.store);
            JSONArray choices = r.store.part("note").getJSONArray("planChoices");
            JSONArray list = new JSONArray();
            int recommend = choices.size() - 1;
            for (int i = choices.size() - 1; i >= 0; i--) {
                int perDay = choices.getIntValue(i);
                if ((remain + perDay - 1) / perDay <= days) recommend = i;
            }
            for (int i = 0; i < choices.size(); i++) {
                int perDay = choices.getIntValue(i);
                int dayNum = (remain + perDay - 1) / perDay;
                JSONObject o = new JSONObject(true);
                o.put("topicNum", perDay);
                o.put("dayNum", dayNum);
                o.put("completeDate", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(dayNum));
                o.put("recommend", i == recommend);
                list.add(o);
            }
            JSONObject o = new JSONObject(true);
            o.put("subjectType", subject(r));
            o.put("remainNum", remain);
            o.put("planNumList", list);
            return o;
        });
        s.route(p + "setPlan", r -> {
            int perDay = r.body().getIntValue("topicNum");
            if (perDay <= 0) {
                throw new ApiError(1, "请选择每日题数");
            }
            notes(r).plan.put(subject(r), perDay);
            return null;
        });
        s.route(p + "cancelPlan", r -> {
            Notes n = notes(r);
            n.plan.remove(subject(r));
            n.planDone.remove(subject(r) + ":" + Store.today());
            return null;
        });
        s.route(p + "initializeTopic", r -> {
            Notes n = notes(r);
            for (JSONObject t : topics(r)) {
                n.done.remove(t.getLong("topicId"));
            }
            return null;
        });
    }

    /** The topic tab's quick-note tile (type 4): the subject's topics and those answered; null when none. */
    static JSONObject quickNum(Store store, Account a, int subject) {
        Map<Long, Notes> all = store.state("note", HashMap::new);
        Notes n = a == null ? null : all.get(a.id);
        int total = 0, completed = 0;
        for (Object o : store.part("note").getJSONArray("qtopics")) {
            JSONObject t = (JSONObject) o;
            if (t.getIntValue("subjectType") != subject) continue;
            total++;
            if (n != null && n.done.containsKey(t.getLong("topicId"))) completed++;
        }
        if (total == 0) return null;
        JSONObject o = new JSONObject(true);
        o.put("type", 4);
        o.put("totalNum", total);
        o.put("completedNum", completed);
        return o;
    }

    /** The logged-in account's quick-note progress. */
    static Notes notes(Req r) {
        return notes(r.store, r.user());
    }

    /** The account's quick-note progress on this server. */
    public static Notes notes(Store store, Account a) {
        Map<Long, Notes> all = store.state("note", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new Notes());
    }

    private static int subject(Req r) {
        return r.body().getIntValue("subjectType");
    }

    /** The quick-note topics of the request's subject. */
    private static List<JSONObject> topics(Req r) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : r.store.part("note").getJSONArray("qtopics")) {
            if (((JSONObject) o).getIntValue("subjectType") == subject(r)) list.add((JSONObject) o);
        }
        return list;
    }

    /** The subject's topics of this option type and exam point type (0 = any). */
    private static List<JSONObject> filtered(Req r, int optionType) {
        int examPoint = r.body().getIntValue("examPointType");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : topics(r)) {
            if ((optionType == 0 || t.getIntValue("optionType") == optionType)
                    && (examPoint == 0 || t.getIntValue("examPointType") == examPoint)) {
                list.add(t);
            }
        }
        return list;
    }

    /** The subject's memory cards of the requested option type, in the order added. */
    private static List<JSONObject> cards(Req r, Notes n) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : filtered(r, r.body().getIntValue("optionType"))) {
            if (n.cards.containsKey(t.getLong("topicId"))) list.add(t);
        }
        return list;
    }

    static JSONObject topic(Req r, long id) {
        for (Object o : r.store.part("note").getJSONArray("qtopics")) {
            if (((JSONObject) o).getLongValue("topicId") == id) return (JSONObject) o;
        }
        throw new ApiError(1, "题目不存在: " + id);
    }

    /**
     * A chapter as ChapterListBean (or MemoryCardChapterBean when cards), counting the given topics
     * in its subtree; null when it holds none.
     */
    private static JSONObject chapter(Store store, JSONObject c, List<JSONObject> topics, Notes n, boolean cards) {
        long id = c.getLongValue("id");
        List<Long> ids = TopicApi.subtree(store, id);
        int total = 0, completed = 0, correct = 0, answered = 0;
        for (JSONObject t : topics) {
            if (!ids.contains(t.getLong("chapterId"))) continue;
            total++;
            int[] st = n.done.get(t.getLong("topicId"));
            if (st != null) {
                completed++;
                correct += st[0];
                answered += st[1];
            }
        }
        if (total == 0) return null;
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("content", c.getString("chapterName"));
        o.put("parentId", c.getLongValue("parentId"));
        o.put("depth", ids.size() > 1 || c.getLongValue("parentId") == 0 ? 1 : 2);
        if (cards) {
            o.put("cardNum", total);
        } else {
            o.put("completedNum", completed);
            o.put("totalNum", total);
            // mastery 1 (weak) .. 5 (sure) from the share of right answers; 0 before any answer
            o.put("mastery", answered == 0 ? 0 : 1 + Math.round(4f * correct / answered));
        }
        JSONArray children = new JSONArray();
        for (JSONObject child : store.chapters.values()) {
            if (child.getLongValue("parentId") == id) {
                JSONObject co = chapter(store, child, topics, n, cards);
                if (co != null) {
                    co.put("depth", 2);
                    children.add(co);
                }
            }
        }
        o.put("children", children);
        return o;
    }

    /** A QuickTopicListBean. */
    private static JSONObject list(Notes n, List<JSONObject> topics, int total, int current) {
        JSONArray qtopics = new JSONArray();
        for (JSONObject t : topics) {
            long id = t.getLongValue("topicId");
            int[] st = n.done.get(id);
            JSONObject o = new JSONObject(true);
            o.put("topicId", id);
            o.put("title", t.getString("title"));
            o.put("answer", t.getString("answer"));
            o.put("optionType", t.getIntValue("optionType"));
            o.put("resolve", t.getString("resolve"));
            o.put("examPoints", new JSONArray());
            o.put("topicNumber", id);
            o.put("number", (long) current + qtopics.size());
            o.put("chapterId", t.getLongValue("chapterId"));
            o.put("isMemoryCardTopic", n.cards.containsKey(id) ? 1 : 0);
            o.put("correctTimes", st == null ? 0 : st[0]);
            o.put("totalTimes", st == null ? 0 : st[1]);
            qtopics.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("qtopics", qtopics);
        o.put("total", total);
        o.put("current", current);
        return o;
    }

    private static int plan(Notes n, int subject) {
        Integer perDay = n.plan.get(subject);
        return perDay == null ? 0 : perDay;
    }

    private static int count(Map<String, Integer> perDay, int subject) {
        Integer c = perDay.get(subject + ":" + Store.today());
        return c == null ? 0 : c;
    }

    /** Whole days from today to the next exam date (data.json "examDate", MM-dd). */
    private static long daysToExam(Store store) {
        String monthDay = store.data.getString("examDate");
        if (monthDay == null) return 0;
        Calendar today = Calendar.getInstance();
        Calendar exam = (Calendar) today.clone();
        String[] md = monthDay.split("-");
        exam.set(Calendar.MONTH, Integer.parseInt(md[0]) - 1);
        exam.set(Calendar.DAY_OF_MONTH, Integer.parseInt(md[1]));
        if (exam.before(today)) exam.add(Calendar.YEAR, 1);
        return TimeUnit.MILLISECONDS.toDays(exam.getTimeInMillis() - today.getTimeInMillis() + TimeUnit.HOURS.toMillis(1));
    }
}
