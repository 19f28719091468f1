// Part of the replacement backend (see AppServer): answering chapter questions, results, smart paper, free practice, practice history and settings.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.Req;
import server.Store.Account;

final class AnswerApi {

    /** Minutes allowed per topic of a smart paper. */
    static final int MINUTES_PER_TOPIC = 2;

    private AnswerApi() {
    }

    static void register(AppServer s) {
        String t = "/topicapi/smartPaper/front/";
        s.route(t + "smartPaperListTopic", AnswerApi::smartPaper);
        s.route(t + "freePracticeListTopic", AnswerApi::freePractice);
        s.route(t + "submit", r -> {
            long examId = TopicApi.submitPaper(r, "auto");
            List<JSONObject> records = r.user().records;
            JSONObject rec = records.get(records.size() - 1);
            rec.put("title", r.body().getIntValue("subType") == 2 ? "智能组卷" : "自由练习");
            return examId;
        });
    }

    /** An AutoPaperTopicBean: every objective topic of the subject, grouped by question type. */
    private static Object smartPaper(Req r) {
        Account a = r.userOrNull();
        int subject = r.body().getIntValue("subjectType");
        Map<Integer, List<JSONObject>> byType = new LinkedHashMap<>();
        for (JSONObject t : r.store.otopics.values()) {
            if (TopicApi.subjectOf(t) == subject) {
                byType.computeIfAbsent(t.getIntValue("optionType"), k -> new ArrayList<>()).add(t);
            }
        }
        List<Integer> types = new ArrayList<>(byType.keySet());
        Collections.sort(types);
        JSONArray otopics = new JSONArray();
        JSONArray typeData = new JSONArray();
        for (Integer type : types) {
            float score = 0;
            for (JSONObject t : byType.get(type)) {
                otopics.add(TopicApi.otopic(r.store, a, t, otopics.size() + 1));
                score += t.getFloatValue("score");
            }
            JSONObject o = new JSONObject(true);
            o.put("optionType", type);
            o.put("typeContent", type == 1 ? "单选题" : "多选题");
            o.put("description", "共" + byType.get(type).size() + "题，合计" + score + "分");
            typeData.add(o);
        }
        JSONObject o = new JSONObject(true);
        o.put("otopics", otopics);
        o.put("stopics", new JSONArray());
        o.put("topicTypeData", typeData);
        o.put("costTime", otopics.size() * MINUTES_PER_TOPIC);
        return o;
    }

    /**
     * Free practice: the subject's objective topics picked by model (0 any, 1 not done yet, 2 in the
     * wrong book, 3 collected), optionType (0 any) and difficultyLevel (0 any), at most topicNum.
     */
    private static Object freePractice(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        int model = b.getIntValue("model");
        int optionType = b.getIntValue("optionType");
        int level = b.getIntValue("difficultyLevel");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : r.store.otopics.values()) {
            long id = t.getLongValue("topicId");
            boolean fits = TopicApi.subjectOf(t) == b.getIntValue("subjectType")
                    && (optionType == 0 || t.getIntValue("optionType") == optionType)
                    && (level == 0 || t.getIntValue("difficultyLevel") == level)
                    && (model != 1 || !a.ostat.containsKey(id))
                    && (model != 2 || a.wrong.containsKey(id))
                    && (model != 3 || a.collectO.containsKey(id));
            if (fits) list.add(t);
        }
        if (model == 0) Collections.shuffle(list);
        list = list.subList(0, Math.min(list.size(), b.getIntValue("topicNum")));
        JSONArray otopics = new JSONArray();
        for (JSONObject t : list) otopics.add(TopicApi.otopic(r.store, a, t, otopics.size() + 1));
        JSONObject o = new JSONObject(true);
        o.put("otopics", otopics);
        o.put("stopics", new JSONArray());
        return o;
    }
}
