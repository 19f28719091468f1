// Part of the replacement backend (see AppServer): the My tab screens: feedback (and the object store
// its pictures are uploaded to, Aliyun OSS path style: /<bucket>/<key>), shipping addresses,
// logistics by phone, station letters (notices), handout errata (official and the VIP's own), the
// account's questions by chapter, the study calendar (day detail, stats, trend, likes, motto),
// clock-in and honour badges. Seed data in my.json; per-account state in Store.state("my.*").
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

final class MyApi {

    private MyApi() {
    }

    static void register(AppServer s) {
        String ad = "/userapi/userAddress/front/";
        s.route(ad + "list", r -> addresses(r.store, r.user()));
        s.route(ad + "add", r -> {
            JSONObject address = checkedAddress(r.body());
            address.put("id", (int) r.store.nextId());
            address.put("userId", r.user().id);
            address.put("createTime", System.currentTimeMillis());
            address.put("updateTime", System.currentTimeMillis());
            List<JSONObject> list = addresses(r.store, r.user());
            keepOneDefault(list, address);
            list.add(address);
            return null;
        });
        s.route(ad + "update", r -> {
            JSONObject changed = checkedAddress(r.body());
            JSONObject address = address(r.store, r.user(), r.body().getIntValue("id"));
            for (String key : new String[]{"receiver", "phone", "province", "city", "district", "detail", "isDefault"}) {
                address.put(key, changed.get(key));
            }
            address.put("updateTime", System.currentTimeMillis());
            keepOneDefault(addresses(r.store, r.user()), address);
            return null;
        });
        s.route(ad + "delete", r -> {
            addresses(r.store, r.user()).remove(address(r.store, r.user(), r.qi("id", 0)));
            return null;
        });
        s.route("/mallapi/goodsExpress/front/fetchGoodsExpressByPhone", r -> {
            r.user();
            String phone = UserApi.phone(r.q("phone"));
            JSONArray found = new JSONArray();
            for (Object o : r.store.part("my").getJSONArray("express")) {
                if (phone.equals(((JSONObject) o).getString("phone"))) {
                    found.add(o);
                }
            }
            return found;
        });
        s.prefix("/" + s.store.part("my").getString("ossBucket") + "/", MyApi::object);
        s.route("/commonapi/cmsFeedbackTypeConfig/front/list", r -> r.store.part("my").getJSONArray("feedbackTypes"));
        s.route("/commonapi/cmsFeedbackRecord/front/submit", MyApi::submitFeedback);
        s.route("/commonapi/cmsFeedbackRecord/front/page", r -> {
            List<JSONObject> mine = feedbacks(r.store, r.user());
            List<JSONObject> newest = new ArrayList<>(mine);
            Collections.reverse(newest);
            return page(newest, r.body().getIntValue("pageNum"), r.body().getIntValue("pageSize"));
        });
        s.route("/commonapi/feedbackLog/front/add", r -> {
            r.user();
            if (r.body().getString("url") == null) {
                throw new ApiError(1, "日志地址不能为空");
            }
            r.store.state("my.logs", ArrayList::new).add(r.body().getString("url"));
            return null;
        });
        s.route("/commonapi/mainPage/front/clearReminder", r -> {
            r.user();
            return null;
        });
        String bk = "/courseapi/book/front/list";
        s.route(bk, r -> {
            JSONArray books = new JSONArray();
            for (Object o : r.store.part("my").getJSONArray("books")) {
                JSONObject b = (JSONObject) o;
                if (b.getIntValue("examType") == r.body().getIntValue("examType")
                        && b.getIntValue("subjectType") == r.body().getIntValue("subjectType")) {
                    books.add(b);
                }
            }
            return books;
        });
        String eo = "/courseapi/bookErrataOfficial/front/";
        s.route(eo + "tree", r -> {
            int bookId = r.qi("bookId", 0);
            JSONArray tree = new JSONArray();
            for (Object o : r.store.part("my").getJSONArray("bookChapters")) {
                JSONObject c = (JSONObject) o;
                if (c.getIntValue("bookId") == bookId && c.getIntValue("parentId") == 0) {
                    tree.add(chapterNode(r.store, c));
                }
            }
            return tree;
        });
        s.route(eo + "list", r -> {
            JSONObject b = r.body();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject e : officialErrata(r.store)) {
                if (e.getIntValue("bookId") == b.getIntValue("bookId")
                        && (b.getInteger("chapterId") == null || b.getIntValue("chapterId") == e.getIntValue("chapterId"))) {
                    found.add(e);
                }
            }
            return page(found, b.getIntValue("pageNum"), b.getIntValue("pageSize"));
        });
        String eu = "/courseapi/bookErrataUser/front/";
        s.route(eu + "selectByBookIdAndPageNumber", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject e : officialErrata(r.store)) {
                if (e.getIntValue("bookId") == r.qi("bookId", 0) && e.getIntValue("pageNumber") == r.qi("pageNumber", 0)) {
                    found.add(e);
                }
            }
            return found;
        });
        s.route(eu + "questionTimes", r -> questionTimes(r.store, r.user()));
        s.route(eu + "add", MyApi::addErrata);
        s.route(eu + "list", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject e : userErrata(r.store, r.user())) {
                if (e.getIntValue("subjectType") == r.body().getIntValue("subjectType")) {
                    found.add(0, e);
                }
            }
            return page(found, r.body().getIntValue("pageNum"), r.body().getIntValue("pageSize"));
        });
        s.route(eu + "update", r -> {
            JSONObject b = r.body();
            JSONObject mine = null;
            for (JSONObject e : userErrata(r.store, r.user())) {
                if (e.getIntValue("id") == b.getIntValue("id")) {
                    mine = e;
                }
            }
            if (mine == null) {
                throw new ApiError(1, "勘误不存在");
            }
            if (mine.getString("answer") == null) {
                throw new ApiError(1, "老师还未回复，暂不能评价");
            }
            if (mine.getString("evaluationContent") != null) {
                throw new ApiError(1, "您已评价过了");
            }
            int star = b.getIntValue("star");
            if (star < 1 || star > 5) {
                throw new ApiError(1, "请选择评分");
            }
            mine.put("star", star);
            mine.put("evaluationContent", b.getString("evaluationContent") == null ? "" : b.getString("evaluationContent"));
            mine.put("updateTime", System.currentTimeMillis());
            return null;
        });
        String q = "/topicapi/question/front/";
        s.route(q + "scoringMyQBySubject", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject one : myQuestions(r.store, r.user())) {
                JSONObject chapter = questionChapter(r.store, one);
                if (chapter != null && chapter.getIntValue("subjectType") == r.body().getIntValue("subjectType")) {
                    found.add(0, myQaItem(one));
                }
            }
            return page(found, r.body().getIntValue("pageNum"), r.body().getIntValue("pageSize"));
        });
        s.route(q + "chapterTree", r -> {
            Account a = r.user();
            JSONObject b = r.body();
            JSONArray tree = new JSONArray();
            for (Object o : r.store.array("chapters")) {
                JSONObject c = (JSONObject) o;
                if (c.getLongValue("parentId") == 0 && c.getIntValue("subjectType") == b.getIntValue("subjectType")) {
                    tree.add(qaChapter(r.store, a, c, b.getIntValue("topicType")));
                }
            }
            return tree;
        });
        s.route(q + "scoringMyQByChapter", r -> {
            JSONObject b = r.body();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject one : myQuestions(r.store, r.user())) {
                if (one.getIntValue("topicType") == b.getIntValue("topicType") && inChapter(r.store, one, b.getLongValue("chapterId"))) {
                    found.add(0, myQaItem(one));
                }
            }
            return page(found, b.getIntValue("pageNum"), b.getIntValue("pageSize"));
        });
        String cal = "/courseapi/userStudyDateStatistics/front/";
        s.route(cal + "mainPageInfo", MyApi::calendarMain);
        s.route(cal + "studyCalender", r -> {
            Account a = toUser(r);
            JSONArray days = new JSONArray();
            String from = r.body().getString("beginStudyDate");
            String to = r.body().getString("endStudyDate");
            for (String day : new TreeSet<>(studyDays(r.store, a))) {
                if (from != null && to != null && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                    JSONObject o = new JSONObject(true);
                    o.put("studyDate", day);
                    o.put("seedsImg", seeds(r, a, day).getString("img"));
                    days.add(o);
                }
            }
            return days;
        });
        s.route(cal + "detailByDate", MyApi::dayDetail);
        s.route(cal + "subjectStatistics", MyApi::subjectStatistics);
        s.route(cal + "latestStatisticsData", r -> {
            Account a = toUser(r);
            JSONArray list = new JSONArray();
            for (Object subject : subjects(r.body())) {
                list.add(trend(r, a, r.body().getIntValue("dateRangeNum"), (Integer) subject));
            }
            return list;
        });
        s.route(cal + "newBdpanLatestStatisticsData", r -> trend(r, toUser(r), r.body().getIntValue("dateRangeNum"), null));
        String like = "/courseapi/studyCalenderLike/front/";
        s.route(like + "likeInfo", r -> {
            Account a = toUser(r);
            JSONObject o = new JSONObject(true);
            o.put("likeCount", likes(r.store, a).size());
            o.put("isLiked", likes(r.store, a).contains(r.user().id) ? 1 : 0);
            return o;
        });
        s.route(like + "like", r -> {
            if (!likes(r.store, toUser(r)).add(r.user().id)) {
                throw new ApiError(1, "已经点过赞了");
            }
            return null;
        });
        s.route(like + "unLike", r -> {
            if (!likes(r.store, toUser(r)).remove(r.user().id)) {
                throw new ApiError(1, "还没有点赞");
            }
            return null;
        });
        s.route("/courseapi/studyCalenderUserConfig/front/setMotto", r -> {
            String motto = r.body().getString("motto");
            if (motto == null || motto.trim().isEmpty()) {
                throw new ApiError(1, "请输入座右铭");
            }
            calendar(r.store, r.user()).put("motto", motto.trim());
            return null;
        });
        s.route("/courseapi/studyClockIn/front/clockIn", r -> {
            Account a = r.user();
            if (!clockIns(r.store, a).add(Store.today())) {
                throw new ApiError(1, "今日已打卡");
            }
            return null;
        });
        s.route("/courseapi/badgeUser/front/searchBadgeOwn", r -> {
            Account a = r.user();
            JSONObject o = new JSONObject(true);
            JSONArray time = new JSONArray();
            JSONArray topic = new JSONArray();
            for (Object b : r.store.array("badges")) {
                JSONObject badge = badge(r.store, a, (JSONObject) b);
                (badge.getIntValue("type") == 1 ? time : topic).add(badge);
            }
            o.put("timeBadges", time);
            o.put("topicBadges", topic);
            o.put("specialBadges", new JSONArray());
            o.put("ownFetchNum", a.badges.size());
            return o;
        });
        s.route("/courseapi/badgeUser/front/searchBestBadgeOwn", r -> {
            Account a = toUser(r);
            List<JSONObject> own = new ArrayList<>();
            for (Object b : r.store.array("badges")) {
                if (a.badges.contains(((JSONObject) b).getString("name"))) {
                    own.add(badge(r.store, a, (JSONObject) b));
                }
            }
            // the highest of each kind first
            own.sort((x, y) -> Long.compare(y.getLongValue("num") * (3 - y.getIntValue("type")), x.getLongValue("num") * (3 - x.getIntValue("type"))));
            List<JSONObject> best = new ArrayList<>();
            for (int type = 1; type <= 2; type++) {
                for (JSONObject b : own) {
                    if (b.getIntValue("type") == type) {
                        best.add(b);
                        break;
                    }
                }
            }
            return best;
        });
        String sl = "/commonapi/stationLetterRecord/front/";
        s.route(sl + "page", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject n : notices(r.store, r.user())) {
                if (n.getIntValue("messageType") == r.body().getIntValue("messageType")) {
                    found.add(n);
                }
            }
            return page(found, r.body().getIntValue("pageNum"), r.body().getIntValue("pageSize"));
        });
        s.route(sl + "detail/v2", r -> {
            Account a = r.user();
            for (JSONObject n : notices(r.store, a)) {
                if ((r.q("id") != null && n.getLongValue("id") == r.ql("id", 0))
                        || (r.q("letterId") != null && n.getLongValue("letterId") == r.ql("letterId", 0))) {
                    noticeState(r.store, a, "read").add(n.getLongValue("id"));
                    n.put("isRead", 1);
                    return n;
                }
            }
            throw new ApiError(1, "消息不存在");
        });
        s.route(sl + "unreadNum", r -> {
            int unread = 0;
            for (JSONObject n : notices(r.store, r.user())) {
                unread += 1 - n.getIntValue("isRead");
            }
            return unread;
        });
        s.route(sl + "setAllRead", r -> {
            Account a = r.user();
            for (JSONObject n : notices(r.store, a)) {
                if (n.getIntValue("messageType") == r.qi("messageType", 0)) {
                    noticeState(r.store, a, "read").add(n.getLongValue("id"));
                }
            }
            return null;
        });
        s.route(sl + "delete", r -> {
            Account a = r.user();
            for (JSONObject n : notices(r.store, a)) {
                if (n.getLongValue("id") == r.ql("id", 0)) {
                    noticeState(r.store, a, "deleted").add(n.getLongValue("id"));
                    return null;
                }
            }
            throw new ApiError(1, "消息不存在");
        });
        s.route(sl + "deleteAll", r -> {
            Account a = r.user();
            for (JSONObject n : notices(r.store, a)) {
                if (n.getIntValue("messageType") == r.qi("messageType", 0)) {
                    noticeState(r.store, a, "deleted").add(n.getLongValue("id"));
                }
            }
            return null;
        });
    }

    /** One page (numbered from 1) of the list as the app's ListBean: list and pager.totalPage. */
    static JSONObject page(List<?> all, int pageNum, int pageSize) {
        int size = pageSize <= 0 ? 20 : pageSize;
        int from = Math.max(0, (Math.max(pageNum, 1) - 1) * size);
        JSONObject o = new JSONObject(true);
        o.put("list", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        JSONObject pager = new JSONObject(true);
        pager.put("totalPage", (all.size() + size - 1) / size);
        pager.put("total", all.size());
        o.put("pager", pager);
        return o;
    }

    // ---- shipping addresses

    private static List<JSONObject> addresses(Store store, Account a) {
        Map<Long, List<JSONObject>> all = store.state("my.addresses", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new ArrayList<>());
    }

    private static JSONObject address(Store store, Account a, int id) {
        for (JSONObject address : addresses(store, a)) {
            if (address.getIntValue("id") == id) {
                return address;
            }
        }
        throw new ApiError(1, "收货地址不存在");
    }

    private static JSONObject checkedAddress(JSONObject b) {
        for (String key : new String[]{"receiver", "province", "city", "district", "detail"}) {
            String v = b.getString(key);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(1, "请填写完整的收货地址");
            }
        }
        JSONObject address = new JSONObject(true);
        address.put("receiver", b.getString("receiver").trim());
        address.put("phone", UserApi.phone(b.getString("phone")));
        address.put("province", b.getString("province"));
        address.put("city", b.getString("city"));
        address.put("district", b.getString("district"));
        address.put("detail", b.getString("detail").trim());
        address.put("isDefault", b.getIntValue("isDefault") == 1 ? 1 : 0);
        return address;
    }

    /** A new default address takes the flag from the others. */
    private static void keepOneDefault(List<JSONObject> list, JSONObject address) {
        if (address.getIntValue("isDefault") == 1) {
            for (JSONObject other : list) {
                if (other != address) {
                    other.put("isDefault", 0);
                }
            }
        }
    }

    // ---- feedback

    private static List<JSONObject> feedbacks(Store store, Account a) {
        Map<Long, List<JSONObject>> all = store.state("my.feedbacks", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new ArrayList<>());
    }

    /** The object store: PUT keeps a file's bytes under its path (/bucket/key), GET gives them back. */
    private static Object object(Req r) {
        Map<String, byte[]> objects = r.store.state("my.objects", HashMap::new);
        // Any method other than GET stores the request body under the path. Aliyun OSS instead
        // removes the object on DELETE and returns only its metadata on HEAD; here both of those
        // overwrite the stored bytes. Objects are also kept only in this store's in-memory state
        // map.
        if (!"GET".equals(r.method)) {
            objects.put(r.path, r.bytes());
            return new AppServer.Raw(new byte[0], "text/plain");
        }
        if (!objects.containsKey(r.path)) {
            throw new ApiError(404, "NoSuchKey", 404);
        }
        // Aliyun OSS returns the Content-Type recorded when the object was uploaded. This stub
        // ignores any type sent with the PUT and guesses one from the key's file name on each GET.
        // A key with no known extension gets whatever URLConnection.guessContentTypeFromName
        // returns for it, which can be null.
        return new AppServer.Raw(objects.get(r.path), URLConnection.guessContentTypeFromName(r.path));
    }

    private static Object submitFeedback(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject type = null;
        for (Object o : r.store.part("my").getJSONArray("feedbackTypes")) {
            if (((JSONObject) o).getIntValue("id") == b.getIntValue("typeConfigId")) {
                type = (JSONObject) o;
            }
        }
        if (type == null) {
            throw new ApiError(1, "请选择一个类型");
        }
        String content = b.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(1, "问题描述不能为空");
        }
        JSONObject f = new JSONObject(true);
        f.put("id", r.store.nextId());
        f.put("content", content);
        f.put("createTime", System.currentTimeMillis());
        f.put("examType", b.getIntValue("examType"));
        f.put("status", 1); // 1: being handled
        f.put("typeConfigContent", type.getString("content"));
        f.put("imgUrls", b.getString("imgUrls"));
        f.put("deviceInfo", b.getString("deviceInfo"));
        feedbacks(r.store, a).add(f);
        return null;
    }

    // ---- handout errata

    /** VIPs may ask this many errata questions. */
    static final int ERRATA_QUESTIONS = 10;

    private static List<JSONObject> officialErrata(Store store) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.part("my").getJSONArray("errataOfficial")) {
            list.add((JSONObject) o);
        }
        list.sort((x, y) -> Long.compare(y.getLongValue("createTime"), x.getLongValue("createTime")));
        return list;
    }

    /** A chapter of a book with its sections and the number of official errata under it. */
    private static JSONObject chapterNode(Store store, JSONObject c) {
        JSONObject node = new JSONObject(true);
        node.put("id", c.getIntValue("id"));
        node.put("parentId", c.getIntValue("parentId"));
        node.put("content", c.getString("content"));
        node.put("moduleId", c.getIntValue("bookId"));
        node.put("depth", c.getIntValue("parentId") == 0 ? 1 : 2);
        JSONArray children = new JSONArray();
        int num = 0;
        for (JSONObject e : officialErrata(store)) {
            if (e.getIntValue("chapterId") == c.getIntValue("id")) {
                num++;
            }
        }
        for (Object o : store.part("my").getJSONArray("bookChapters")) {
            JSONObject child = (JSONObject) o;
            if (child.getIntValue("parentId") == c.getIntValue("id")) {
                JSONObject n = chapterNode(store, child);
                num += n.getIntValue("num");
                children.add(n);
            }
        }
        node.put("num", num);
        node.put("children", children);
        return node;
    }

    private static List<JSONObject> userErrata(Store store, Account a) {
        Map<Long, List<JSONObject>> all = store.state("my.errata", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new ArrayList<>());
    }

    private static int questionTimes(Store store, Account a) {
        return a.vipInfo == null ? 0 : Math.max(0, ERRATA_QUESTIONS - userErrata(store, a).size());
    }

    private static Object addErrata(Req r) {
        Account a = r.user();
        if (a.vipInfo == null) {
            throw new ApiError(1, "仅VIP学员才能提交勘误");
        }
        if (questionTimes(r.store, a) <= 0) {
            throw new ApiError(1, "提问次数已用完");
        }
        JSONObject b = r.body();
        JSONObject book = null;
        for (Object o : r.store.part("my").getJSONArray("books")) {
            if (((JSONObject) o).getIntValue("id") == b.getIntValue("bookId")) {
                book = (JSONObject) o;
            }
        }
        if (book == null) {
            throw new ApiError(1, "请选择一个讲义");
        }
        if (b.getIntValue("pageNumber") <= 0) {
            throw new ApiError(1, "请输入正确的页码");
        }
        String question = b.getString("question");
        if (question == null || question.trim().isEmpty()) {
            throw new ApiError(1, "请输入问题内容");
        }
        JSONObject e = new JSONObject(true);
        e.put("id", (int) r.store.nextId());
        e.put("userId", a.id);
        e.put("subjectType", book.getIntValue("subjectType"));
        e.put("examType", book.getIntValue("examType"));
        e.put("bookId", book.getIntValue("id"));
        e.put("bookName", book.getString("name"));
        e.put("pageNumber", b.getIntValue("pageNumber"));
        e.put("question", question);
        e.put("questionImgs", b.getString("questionImgs"));
        e.put("createTime", System.currentTimeMillis());
        e.put("updateTime", System.currentTimeMillis());
        userErrata(r.store, a).add(e);
        return null;
    }

    // ---- my questions (the QA part's questions asked by the account)

    private static List<JSONObject> myQuestions(Store store, Account a) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject one : QaApi.questions(store)) {
            if (one.getLongValue("fromUserId") == a.id && one.getLongValue("parentId") == 0) {
                mine.add(one);
            }
        }
        return mine;
    }

    /** The chapter (or section) of data.json the question's topic belongs to, or null. */
    private static JSONObject questionChapter(Store store, JSONObject question) {
        JSONObject topic = question.getIntValue("topicType") == 1 ? store.otopics.get(question.getLong("topicId"))
                : store.stopics.get(question.getLong("topicId"));
        if (topic == null) {
            return null;
        }
        for (Object o : store.array("chapters")) {
            if (((JSONObject) o).getLongValue("id") == topic.getLongValue("chapterId")) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static boolean inChapter(Store store, JSONObject question, long chapterId) {
        JSONObject c = questionChapter(store, question);
        return c != null && (c.getLongValue("id") == chapterId || c.getLongValue("parentId") == chapterId);
    }

    /** QAChapterBean: the chapter, its sections, and how many of the account's questions of the topic type are in each. */
    private static JSONObject qaChapter(Store store, Account a, JSONObject c, int topicType) {
        JSONObject node = new JSONObject(true);
        node.put("id", c.getLongValue("id"));
        node.put("parentId", c.getLongValue("parentId"));
        node.put("content", c.getString("chapterName"));
        int num = 0;
        for (JSONObject one : myQuestions(store, a)) {
            if (one.getIntValue("topicType") == topicType && inChapter(store, one, c.getLongValue("id"))) {
                num++;
            }
        }
        node.put("mainQuestionNum", num);
        JSONArray children = new JSONArray();
        for (Object o : store.array("chapters")) {
            if (((JSONObject) o).getLongValue("parentId") == c.getLongValue("id")) {
                children.add(qaChapter(store, a, (JSONObject) o, topicType));
            }
        }
        node.put("children", children);
        return node;
    }

    /** QAItemBean of a question: 0 unanswered, 1 answered. */
    private static JSONObject myQaItem(JSONObject question) {
        JSONObject o = new JSONObject(true);
        for (String key : new String[]{"id", "parentId", "mainId", "content", "createTime", "fromUserId", "fromUserName", "fromUserAvatar"}) {
            o.put(key, question.get(key));
        }
        o.put("questionStatus", question.getJSONObject("answer") == null ? 0 : 1);
        o.put("answer", question.getJSONObject("answer"));
        return o;
    }

    // ---- study calendar, likes, motto, clock-in and honour badges

    /** The account the calendar is about: toUserId of the request (0 or absent: the caller). */
    private static Account toUser(Req r) {
        Account me = r.user();
        long id = r.body().getLongValue("toUserId");
        if (id == 0) {
            id = r.ql("toUserId", 0);
        }
        if (id == 0 || id == me.id) {
            return me;
        }
        Account a = r.store.accounts.get(id);
        if (a == null) {
            throw new ApiError(1, "用户不存在");
        }
        return a;
    }

    private static JSONObject calendar(Store store, Account a) {
        Map<Long, JSONObject> all = store.state("my.calendar", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new JSONObject(true));
    }

    private static Set<Long> likes(Store store, Account a) {
        Map<Long, Set<Long>> all = store.state("my.likes", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new HashSet<>());
    }

    private static Set<String> clockIns(Store store, Account a) {
        Map<Long, Set<String>> all = store.state("my.clockIns", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new HashSet<>());
    }

    /** The daily goal: the caller's own (StudyApi), the default of study.json for others. */
    private static JSONObject goal(Req r, Account a) {
        return a == r.user() ? StudyApi.goal(r) : r.store.part("study").getJSONObject("goal");
    }

    /** The account's submitted records of the day (yyyy-MM-dd), of one subject or all (null). */
    private static List<JSONObject> records(Account a, String day, Integer subject) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject rec : a.records) {
            if ((day == null || day.equals(Store.day(rec.getLongValue("submitTime"))))
                    && (subject == null || rec.getIntValue("subjectType") == subject)) {
                list.add(rec);
            }
        }
        return list;
    }

    /** minutes studied, topics done, topics right. */
    private static int[] totals(List<JSONObject> records) {
        int seconds = 0, done = 0, right = 0;
        for (JSONObject rec : records) {
            seconds += rec.getIntValue("totalTime");
            done += rec.getIntValue("doneNum");
            right += rec.getIntValue("correctNum");
        }
        return new int[]{seconds / 60, done, right};
    }

    private static Set<String> studyDays(Store store, Account a) {
        Set<String> days = new HashSet<>();
        for (JSONObject rec : a.records) {
            days.add(Store.day(rec.getLongValue("submitTime")));
        }
        for (Map.Entry<String, Integer> e : a.daily.entrySet()) {
            if (e.getValue() > 0) {
                days.add(e.getKey());
            }
        }
        days.addAll(clockIns(store, a));
        return days;
    }

    /** The flower of a day (my.json "calendar.seeds"): full when both goals are met, a bud when something was done. */
    private static JSONObject seeds(Req r, Account a, String day) {
        JSONObject goal = goal(r, a);
        int[] t = totals(records(a, day, null));
        int done = Math.max(t[1], a.daily.getOrDefault(day, 0));
        JSONObject seeds = r.store.part("my").getJSONObject("calendar").getJSONObject("seeds");
        if (t[0] >= goal.getIntValue("studyMinutes") && done >= goal.getIntValue("doneTopicNum")) {
            return seeds.getJSONObject("full");
        }
        return done > 0 || t[0] > 0 ? seeds.getJSONObject("bud") : seeds.getJSONObject("none");
    }

    private static Object calendarMain(Req r) {
        Account a = toUser(r);
        JSONObject user = new JSONObject(true);
        user.put("userId", a.id);
        user.put("userName", a.userName);
        user.put("avatar", a.avatar);
        user.put("isVip", a.vipInfo == null ? 0 : 1);
        JSONObject goal = goal(r, a);
        JSONObject config = new JSONObject(true);
        JSONObject userConfig = new JSONObject(true);
        userConfig.put("studyMinutes", goal.getIntValue("studyMinutes"));
        userConfig.put("doneTopicNum", goal.getIntValue("doneTopicNum"));
        config.put("userConfig", userConfig);
        config.put("studyConfig", r.store.part("study").getJSONObject("goal"));
        config.put("motto", calendar(r.store, a).getString("motto") == null
                ? r.store.part("my").getJSONObject("calendar").getString("motto") : calendar(r.store, a).getString("motto"));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        List<JSONObject> thisYear = new ArrayList<>();
        for (JSONObject rec : a.records) {
            if (Store.day(rec.getLongValue("submitTime")).startsWith(year)) {
                thisYear.add(rec);
            }
        }
        int[] t = totals(thisYear);
        JSONObject study = new JSONObject(true);
        study.put("totalStudyMinutes", t[0]);
        study.put("totalNum", t[1]);
        JSONObject o = new JSONObject(true);
        o.put("userInfo", user);
        o.put("configInfo", config);
        o.put("studyInfo", study);
        return o;
    }

    private static Object dayDetail(Req r) {
        Account a = toUser(r);
        String day = r.body().getString("studyDate");
        JSONObject o = new JSONObject(true);
        o.put("studyDate", day);
        JSONArray subjects = new JSONArray();
        Set<Integer> types = new TreeSet<>();
        for (JSONObject rec : records(a, day, null)) {
            types.add(rec.getIntValue("subjectType"));
        }
        for (int type : types) {
            int[] t = totals(records(a, day, type));
            JSONObject sd = new JSONObject(true);
            sd.put("studyDate", day);
            sd.put("subjectType", type);
            sd.put("examType", r.body().getIntValue("examType"));
            sd.put("totalStudyMinutes", t[0]);
            sd.put("totalNum", t[1]);
            sd.put("averageScoringRatePercent", t[1] == 0 ? 0 : t[2] * 100 / t[1]);
            sd.put("courseInfos", new JSONArray());
            JSONArray chapters = new JSONArray();
            for (JSONObject rec : records(a, day, type)) {
                if (rec.get("chapterId") != null && rec.getIntValue("doneNum") > 0) {
                    JSONObject ch = new JSONObject(true);
                    ch.put("chapterId", rec.getIntValue("chapterId"));
                    ch.put("chapterName", rec.getString("title"));
                    ch.put("totalNum", rec.getIntValue("doneNum"));
                    ch.put("averageScoringRatePercent", rec.getIntValue("correctNum") * 100 / rec.getIntValue("doneNum"));
                    chapters.add(ch);
                }
            }
            sd.put("chapterInfos", chapters);
            subjects.add(sd);
        }
        o.put("studyData", subjects);
        int[] all = totals(records(a, day, null));
        if (studyDays(r.store, a).contains(day)) {
            JSONObject goal = goal(r, a);
            JSONObject progress = new JSONObject(true);
            progress.put("planStudyMinutes", goal.getIntValue("studyMinutes"));
            progress.put("studyMinutes", all[0]);
            progress.put("planDoneTopicNum", goal.getIntValue("doneTopicNum"));
            progress.put("doneTopicNum", Math.max(all[1], a.daily.getOrDefault(day, 0)));
            JSONObject seeds = seeds(r, a, day);
            progress.put("seedsTips", seeds.getString("tips"));
            progress.put("seedsImg", seeds.getString("img"));
            o.put("studyProgress", progress);
        }
        if (a == r.user() && Store.today().equals(day)) {
            o.put("studyClockInInfo", clockInInfo(r.store, a));
        }
        return o;
    }

    /** Today's clock-in of the account: done or not, days in a row, the card and the energy of each day of the week. */
    private static JSONObject clockInInfo(Store store, Account a) {
        JSONObject conf = store.part("my").getJSONObject("calendar").getJSONObject("clockIn");
        Set<String> days = clockIns(store, a);
        boolean today = days.contains(Store.today());
        int row = 0;
        long day = System.currentTimeMillis() - (today ? 0 : 86400000L);
        while (days.contains(Store.day(day))) {
            row++;
            day -= 86400000L;
        }
        JSONObject o = new JSONObject(true);
        o.put("isClockIn", today ? 1 : 0);
        o.put("continuousDay", row);
        o.put("clockInImg", conf.getString("img"));
        o.put("clockInTips", conf.getString("tips"));
        JSONArray energy = new JSONArray();
        JSONArray per = conf.getJSONArray("energy");
        for (int i = 0; i < per.size(); i++) {
            JSONObject e = new JSONObject(true);
            e.put("day", i + 1);
            e.put("energy", per.getIntValue(i));
            energy.add(e);
        }
        o.put("clockInEnergyInfo", energy);
        return o;
    }

    private static JSONArray subjects(JSONObject b) {
        JSONArray list = b.getJSONArray("subjectTypes");
        return list == null ? new JSONArray() : list;
    }

    /** SubjectStudyDataBean per subject: the account's totals, its rank among all accounts and the top three of each list. */
    private static Object subjectStatistics(Req r) {
        Account a = toUser(r);
        List<Integer> types = new ArrayList<>();
        for (Object t : subjects(r.body())) {
            types.add(((Number) t).intValue());
        }
        JSONArray list = new JSONArray();
        for (int type : types) {
            int[] mine = subjectTotals(a, type);
            JSONObject o = new JSONObject(true);
            o.put("examType", r.body().getIntValue("examType"));
            o.put("subjectType", type);
            o.put("userId", a.id);
            o.put("isVipRank", a.vipInfo == null ? 0 : 1);
            o.put("totalNum", mine[1]);
            o.put("totalStudyMinutes", mine[0]);
            o.put("averageScoringRatePercent", mine[2]);
            o.put("totalNumRankPercent", beaten(r.store, a, type, 1));
            o.put("studyTimeRankPercent", beaten(r.store, a, type, 0));
            o.put("scoringRateRankPercent", beaten(r.store, a, type, 2));
            JSONObject ranks = new JSONObject(true);
            ranks.put("doneTopicInfos", top(r.store, type, 1));
            ranks.put("studyInfos", top(r.store, type, 0));
            ranks.put("scoringRateInfos", top(r.store, type, 2));
            o.put("rankList", ranks);
            JSONArray avatars = new JSONArray();
            for (Object item : ranks.getJSONArray("doneTopicInfos")) {
                avatars.add(((JSONObject) item).getString("avatar"));
            }
            o.put("rankAvatars", avatars);
            list.add(o);
        }
        return list;
    }

    /** minutes, topics done and the scoring rate (%) of the account in the subject, all time. */
    private static int[] subjectTotals(Account a, int subject) {
        int[] t = totals(records(a, null, subject));
        return new int[]{t[0], t[1], t[1] == 0 ? 0 : t[2] * 100 / t[1]};
    }

    /** The share (%) of the other accounts the account is ahead of on the value (0 minutes, 1 topics, 2 rate). */
    private static int beaten(Store store, Account a, int subject, int value) {
        int others = 0, behind = 0;
        int mine = subjectTotals(a, subject)[value];
        for (Account other : store.accounts.values()) {
            if (other != a) {
                others++;
                if (subjectTotals(other, subject)[value] < mine) {
                    behind++;
                }
            }
        }
        return others == 0 ? 100 : behind * 100 / others;
    }

    private static JSONArray top(Store store, int subject, int value) {
        List<Account> all = new ArrayList<>(store.accounts.values());
        all.sort((x, y) -> Integer.compare(subjectTotals(y, subject)[value], subjectTotals(x, subject)[value]));
        JSONArray list = new JSONArray();
        for (Account other : all.subList(0, Math.min(3, all.size()))) {
            JSONObject item = new JSONObject(true);
            item.put("value", subjectTotals(other, subject)[value]);
            item.put("userName", other.userName);
            item.put("userId", other.id);
            item.put("isVip", other.vipInfo == null ? 0 : 1);
            item.put("avatar", other.avatar);
            list.add(item);
        }
        return list;
    }

    /** LineChatDataBean of the last days (oldest first) of a subject; subject null: the net disk study, kept by no record here. */
    private static JSONObject trend(Req r, Account a, int days, Integer subject) {
        JSONObject goal = goal(r, a);
        JSONObject o = new JSONObject(true);
        o.put("planDoneTopicNum", goal.getIntValue("doneTopicNum"));
        o.put("planStudyMinutes", goal.getIntValue("studyMinutes"));
        o.put("planScoringRatePercent", r.store.part("my").getJSONObject("calendar").getIntValue("planScoringRatePercent"));
        o.put("subjectType", subject == null ? 0 : subject);
        o.put("examType", r.body().getIntValue("examType"));
        JSONArray time = new JSONArray();
        JSONArray done = new JSONArray();
        JSONArray rate = new JSONArray();
        for (int i = Math.max(days, 1) - 1; i >= 0; i--) {
            String day = Store.day(System.currentTimeMillis() - i * 86400000L);
            int[] t = subject == null ? new int[3] : totals(records(a, day, subject));
            time.add(point(day, t[0]));
            done.add(point(day, t[1]));
            rate.add(point(day, t[1] == 0 ? 0 : t[2] * 100 / t[1]));
        }
        o.put("studyTimeInfos", time);
        o.put("doneTopicInfos", done);
        o.put("scoreRateInfos", rate);
        return o;
    }

    private static JSONObject point(String day, int value) {
        JSONObject p = new JSONObject(true);
        p.put("studyDate", day);
        p.put("value", value);
        return p;
    }

    /** A badge of data.json as HonorDataBean.Data: whether the account has it and how many accounts do. */
    private static JSONObject badge(Store store, Account a, JSONObject b) {
        JSONObject o = Store.copy(b);
        int holders = 0;
        for (Account other : store.accounts.values()) {
            if (other.badges.contains(b.getString("name"))) {
                holders++;
            }
        }
        o.put("isFetch", a.badges.contains(b.getString("name")) ? 1 : 0);
        o.put("fetchNum", holders);
        return o;
    }

    // ---- station letters (notices)

    private static Set<Long> noticeState(Store store, Account a, String kind) {
        Map<String, Set<Long>> all = store.state("my.notices", HashMap::new);
        return all.computeIfAbsent(kind + ":" + a.id, k -> new HashSet<>());
    }

    /** The account's notices (my.json "notices" for all users or for it), newest first, without the deleted ones. */
    private static List<JSONObject> notices(Store store, Account a) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : store.part("my").getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            if ((n.get("userId") == null || n.getLongValue("userId") == a.id) && !noticeState(store, a, "deleted").contains(n.getLongValue("id"))) {
                JSONObject copy = Store.copy(n);
                copy.put("isRead", noticeState(store, a, "read").contains(n.getLongValue("id")) ? 1 : 0);
                list.add(copy);
            }
        }
        list.sort((x, y) -> Long.compare(y.getLongValue("createTime"), x.getLongValue("createTime")));
        return list;
    }
}
