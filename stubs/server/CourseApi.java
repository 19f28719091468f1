// Part of the replacement backend (see AppServer): study packages, courses, playing, materials and downloads.
// Seed data in course.json: package details (steps, lecturers, price, buy link) merged over data.json
// "packages" by id, the courses with chapters, sections and materials, the course evaluation template.
// A paid package (vipStatus != 0) is open to a VIP or to an account that activated it with a package
// code (sold through Store.sellCode, type 2; the code is used up and the package runs for validDays); a free one
// to everyone. Per account this part keeps joined packages, chosen teachers, opened courses, the
// last section per course and the video marks of sections (text, second, picture served by this part); the lessons clocked in (net-disk courses) go to the state "course.clockIns"; evaluations go to the state "course.evaluations" and package comments (discussion,
// help requests and their replies) to "course.comments" (lists). A package's paper steps hand out
// course.json "papers" (topics of the topic bank), scored on submit as the topic part scores papers
// (a record of kind "package"), the last one per step given back as the step's studyId. The media (a PDF
// per material, an M3U8 playlist with two segments, plain video files) are made here and served by a
// small file host of this part (mediaBase()).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

final class CourseApi {

    /** What the server keeps for one account in this part. */
    static final class Mine {
        /** joined package id -> time joined. */
        final Map<Integer, Long> joined = new LinkedHashMap<>();
        /** package id -> deadline, for packages activated with a code. */
        final Map<Integer, Long> bought = new HashMap<>();
        /** package step id -> chosen course (teacher). */
        final Map<Integer, Long> chosen = new HashMap<>();
        /** opened course id -> package it was opened from. */
        final Map<Long, Integer> courses = new LinkedHashMap<>();
        /** course id -> {sectionId, mediaType} last studied. */
        final Map<Long, long[]> last = new HashMap<>();
        final Set<Long> studied = new LinkedHashSet<>();
        /** practice section id -> exam id of its last submission. */
        final Map<Long, Long> practiced = new HashMap<>();
        /** paper step id -> exam id of its last submission. */
        final Map<Integer, Long> papers = new HashMap<>();
        /** video marks: mark id -> VideoMarkBean (without picUrl), and the PNG of those that have a picture. */
        final Map<Long, JSONObject> marks = new LinkedHashMap<>();
        final Map<Long, byte[]> markPictures = new HashMap<>();
    }

    /** Marks one account may keep on one video. */
    static final int MAX_MARKS = 50;

    private static final long DAY = 24L * 3600 * 1000;

    private CourseApi() {
    }

    static void register(AppServer s) {
        String c = "/courseapi/";
        s.route(c + "package/front/frontList", CourseApi::frontList);
        s.route(c + "packageUser/front/selectUserPackages", CourseApi::userPackages);
        s.route(c + "package/front/selectById", r -> detail(r, r.user(), pack(r, r.qi("packageId", 0))));
        s.route(c + "packageUser/front/add", CourseApi::joinOrRemove);
        s.route(c + "packageUser/front/addPackageStep", CourseApi::chooseStep);
        s.route(c + "packageUser/front/packageActive", CourseApi::activate);
        s.route(c + "course/front/detail", r -> courseDetail(r, r.user(), course(r, r.ql("id", 0))));
        s.route(c + "userCourse/front/addWithValidatePackage", CourseApi::addCourse);
        s.route(c + "chapter/front/selfCourseTree", CourseApi::tree);
        s.route(c + "section/front/detail", CourseApi::section);
        s.route(c + "userStudyRecord/front/record", CourseApi::record);
        s.route(c + "sectionMark/front/listMark", CourseApi::listMarks);
        s.route(c + "sectionMark/front/addMark", CourseApi::addMark);
        s.route(c + "sectionMark/front/updateMark", CourseApi::updateMark);
        s.route(c + "sectionMark/front/deleteMark", r -> {
            long id = ownMark(r, r.ql("id", 0)).getLongValue("id");
            mine(r, r.user()).marks.remove(id);
            mine(r, r.user()).markPictures.remove(id);
            return null;
        });
        s.route(c + "sectionMark/front/picture", CourseApi::markPicture);
        s.route(c + "evaluation/front/template", r -> {
            JSONArray list = new JSONArray();
            list.add(part(r).getJSONObject("evaluationTemplate"));
            return list;
        });
        s.route(c + "courseEvaluation/front/add", CourseApi::evaluate);
        s.route(c + "courseData/front/getByCourseId", CourseApi::materials);
        s.route(c + "course/front/download", CourseApi::download);
        String t = "/topicapi/coursePaper/front/";
        s.route(t + "listTopic", CourseApi::paperTopics);
        s.route(t + "submit", CourseApi::submitPaper);
        s.route(t + "report", CourseApi::report);
        s.route("/topicapi/tmsMock/front/frontFetchPackagePaperInfoByPaperId", CourseApi::packagePaper);
        s.route("/topicapi/packagePaper/front/submit", CourseApi::submitPackagePaper);
        String m = "/commentapi/packageComment/front/";
        s.route(m + "add", CourseApi::addComment);
        s.route(m + "scoringStudyDiscuss", r -> comments(r, 1, "packageId", r.body().getLongValue("packageId")));
        s.route(m + "scoringHelp", r -> comments(r, 2, "packageId", r.body().getLongValue("packageId")));
        s.route(m + "scoringHelpReply", r -> comments(r, 3, "parentId", r.body().getLongValue("parentId")));
        registerClockIn(s);
    }

    static JSONObject part(Req r) {
        return r.store.part("course");
    }

    static Mine mine(Req r, Account a) {
        Map<Long, Mine> all = r.store.state("course", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new Mine());
    }

    /** The package: data.json "packages" entry with course.json's details of the same id over it. */
    static JSONObject pack(Req r, int id) {
        JSONObject merged = null;
        for (Object p : r.store.array("packages")) {
            if (((JSONObject) p).getIntValue("id") == id) {
                merged = Store.copy((JSONObject) p);
            }
        }
        for (Object p : part(r).getJSONArray("packages")) {
            if (((JSONObject) p).getIntValue("id") == id) {
                merged = merged == null ? Store.copy((JSONObject) p) : merged;
                merged.putAll((JSONObject) p);
            }
        }
        if (merged == null) {
            throw new ApiError(1, "学习包不存在");
        }
        return merged;
    }

    static List<JSONObject> packages(Req r) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Object p : r.store.array("packages")) {
            ids.add(((JSONObject) p).getIntValue("id"));
        }
        for (Object p : part(r).getJSONArray("packages")) {
            ids.add(((JSONObject) p).getIntValue("id"));
        }
        List<JSONObject> list = new ArrayList<>();
        for (int id : ids) {
            list.add(pack(r, id));
        }
        return list;
    }

    static JSONObject course(Req r, long id) {
        for (Object o : part(r).getJSONArray("courses")) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(1, "课程不存在");
    }

    /** True when the account may use the whole package: free, VIP, or activated and not expired. */
    static boolean owns(Req r, Account a, JSONObject pack) {
        if (pack.getIntValue("vipStatus") == 0 || a.vipInfo != null) {
            return true;
        }
        Long deadline = mine(r, a).bought.get(pack.getIntValue("id"));
        return deadline != null && deadline > System.currentTimeMillis();
    }

    private static JSONArray lecturers(Req r, JSONArray ids) {
        JSONArray list = new JSONArray();
        for (Object l : part(r).getJSONArray("lecturers")) {
            if (ids != null && ids.contains(((JSONObject) l).getInteger("id"))) {
                list.add(l);
            }
        }
        return list;
    }

    /** StudyPackageBean. */
    static JSONObject item(Req r, JSONObject pack, Integer status) {
        JSONObject o = new JSONObject(true);
        o.put("packageId", pack.getIntValue("id"));
        o.put("name", pack.getString("name"));
        o.put("studyNumber", pack.getIntValue("studyNumber"));
        o.put("price", pack.getString("price"));
        o.put("vipStatus", pack.getIntValue("vipStatus"));
        o.put("status", status);
        o.put("tags", pack.getJSONArray("tags"));
        o.put("lecturers", lecturers(r, pack.getJSONArray("lecturerIds")));
        return o;
    }

    private static Object frontList(Req r) {
        JSONObject b = r.body();
        int page = Math.max(1, b.getIntValue("pageNum"));
        int size = b.getIntValue("pageSize") > 0 ? b.getIntValue("pageSize") : 20;
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject p : packages(r)) {
            if (p.getIntValue("examType") == b.getIntValue("examType") && p.getIntValue("subjectType") == b.getIntValue("subjectType")) {
                all.add(item(r, p, null));
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("list", new JSONArray(new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)))));
        JSONObject pager = new JSONObject(true);
        pager.put("totalPage", (all.size() + size - 1) / size);
        o.put("pager", pager);
        return o;
    }

    /** The joined packages of the subject; status 1 learning, 2 expired (the app's badge for 3 is for finished). */
    private static Object userPackages(Req r) {
        Account a = r.user();
        Mine m = mine(r, a);
        JSONArray list = new JSONArray();
        for (int id : m.joined.keySet()) {
            JSONObject p = pack(r, id);
            if (p.getIntValue("examType") == r.qi("examType", 0) && p.getIntValue("subjectType") == r.qi("subjectType", 0)) {
                list.add(item(r, p, expired(r, a, p) ? 2 : 1));
            }
        }
        return list;
    }

    private static boolean expired(Req r, Account a, JSONObject pack) {
        Long deadline = mine(r, a).bought.get(pack.getIntValue("id"));
        return a.vipInfo == null && deadline != null && deadline <= System.currentTimeMillis();
    }

    /** StudyPackageDetailBean for the account. */
    private static JSONObject detail(Req r, Account a, JSONObject pack) {
        Mine m = mine(r, a);
        int id = pack.getIntValue("id");
        long now = System.currentTimeMillis();
        JSONObject o = new JSONObject(true);
        o.put("packageId", id);
        o.put("name", pack.getString("name"));
        o.put("subjectType", pack.getIntValue("subjectType"));
        o.put("descriptionText", pack.getString("descriptionText"));
        o.put("vipStatus", pack.getIntValue("vipStatus"));
        o.put("goodsUrl", pack.getString("goodsUrl"));
        o.put("studyNumber", pack.getIntValue("studyNumber") + m.joined.size());
        o.put("avatarImgs", new JSONArray());
        boolean join = m.joined.containsKey(id);
        o.put("isJoin", join);
        o.put("isRemove", join);
        o.put("isFinished", 0);
        o.put("nowTime", now);
        Long deadline = a.vipInfo == null ? m.bought.get(id) : null;
        o.put("deadline", deadline == null ? 0 : deadline);
        JSONArray steps = new JSONArray();
        for (Object s : pack.getJSONArray("steps")) {
            JSONObject step = (JSONObject) s;
            JSONObject st = new JSONObject(true);
            st.put("id", step.getIntValue("id"));
            st.put("type", step.getIntValue("type"));
            st.put("name", step.getString("name"));
            st.put("description", step.getString("description"));
            st.put("packageId", id);
            st.put("beginTime", now - DAY);
            JSONArray infos = new JSONArray();
            if (step.getIntValue("type") == 1) {
                st.put("studyId", m.chosen.get(step.getIntValue("id")));
                for (Object cid : step.getJSONArray("courseIds")) {
                    JSONObject course = course(r, ((Number) cid).longValue());
                    JSONObject info = new JSONObject(true);
                    info.put("studyId", course.getLongValue("id"));
                    info.put("type", course.getIntValue("type"));
                    info.put("name", course.getString("name"));
                    info.put("isBought", owns(r, a, pack) ? 1 : 0);
                    info.put("studyDuration", duration(course));
                    info.put("courseLecturers", lecturers(r, course.getJSONArray("lecturerIds")));
                    infos.add(info);
                }
            } else {
                st.put("studyId", m.papers.get(step.getIntValue("id")));
                for (Object pid : step.getJSONArray("paperIds")) {
                    JSONObject info = new JSONObject(true);
                    info.put("studyId", ((Number) pid).longValue());
                    info.put("type", step.getIntValue("type"));
                    info.put("name", step.getString("name"));
                    info.put("isBought", owns(r, a, pack) ? 1 : 0);
                    infos.add(info);
                }
            }
            st.put("studyInfos", infos);
            steps.add(st);
        }
        o.put("steps", steps);
        return o;
    }

    private static int duration(JSONObject course) {
        int minutes = 0;
        for (Object ch : course.getJSONArray("chapters")) {
            for (Object s : ((JSONObject) ch).getJSONArray("sections")) {
                minutes += ((JSONObject) s).getIntValue("duration");
            }
        }
        return minutes;
    }

    private static Object joinOrRemove(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject pack = pack(r, b.getIntValue("packageId"));
        Mine m = mine(r, a);
        if (b.getIntValue("isDelete") == 1) {
            if (m.joined.remove(pack.getIntValue("id")) == null) {
                throw new ApiError(1, "尚未加入该学习包");
            }
        } else {
            m.joined.putIfAbsent(pack.getIntValue("id"), System.currentTimeMillis());
        }
        return null;
    }

    private static Object chooseStep(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject pack = pack(r, b.getIntValue("packageId"));
        for (Object s : pack.getJSONArray("steps")) {
            JSONObject step = (JSONObject) s;
            if (step.getIntValue("id") == b.getIntValue("packageStepId")) {
                if (step.getJSONArray("courseIds") == null || !step.getJSONArray("courseIds").contains(b.getInteger("studyId"))) {
                    throw new ApiError(1, "该阶段没有这门课程");
                }
                Mine m = mine(r, a);
                m.joined.putIfAbsent(pack.getIntValue("id"), System.currentTimeMillis());
                m.chosen.put(step.getIntValue("id"), b.getLongValue("studyId"));
                return null;
            }
        }
        throw new ApiError(1, "学习阶段不存在");
    }

    /** ActivePackageSuccessBean: the package code is used up, the package bought and joined. */
    private static Object activate(Req r) {
        Account a = r.user();
        String entered = r.q("code") == null ? "" : r.q("code").trim();
        JSONObject code = null;
        for (Object c : r.store.array("codes")) {
            JSONObject cc = (JSONObject) c;
            if (cc.getIntValue("type") == 2 && cc.getString("code").equalsIgnoreCase(entered)) {
                code = cc;
            }
        }
        if (code == null) {
            throw new ApiError(1, "激活码不存在，请核对后重新输入");
        }
        if (code.getIntValue("status") != 0) {
            throw new ApiError(1, "该激活码已被使用");
        }
        JSONObject pack = pack(r, code.getIntValue("packageId"));
        long deadline = System.currentTimeMillis() + pack.getIntValue("validDays") * DAY;
        code.put("status", 1);
        code.put("userId", a.id);
        Mine m = mine(r, a);
        m.bought.put(pack.getIntValue("id"), deadline);
        m.joined.putIfAbsent(pack.getIntValue("id"), System.currentTimeMillis());
        JSONObject o = new JSONObject(true);
        o.put("id", pack.getIntValue("id"));
        o.put("name", pack.getString("name"));
        o.put("subjectType", pack.getIntValue("subjectType"));
        o.put("vipStatus", 1);
        o.put("goodsUrl", pack.getString("goodsUrl"));
        o.put("deadline", deadline);
        return o;
    }

    private static boolean bought(Req r, Account a, JSONObject course) {
        return owns(r, a, pack(r, course.getIntValue("packageId")));
    }

    /** CourseDetailBean. */
    private static JSONObject courseDetail(Req r, Account a, JSONObject course) {
        JSONObject o = new JSONObject(true);
        o.put("id", course.getLongValue("id"));
        o.put("type", course.getIntValue("type"));
        o.put("name", course.getString("name"));
        o.put("description", course.getString("description"));
        o.put("examType", course.getIntValue("examType"));
        o.put("subjectType", course.getIntValue("subjectType"));
        o.put("lecturers", lecturers(r, course.getJSONArray("lecturerIds")));
        o.put("courseTags", new JSONArray());
        o.put("isBought", bought(r, a, course) ? 1 : 0);
        return o;
    }

    private static Object addCourse(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject course = course(r, b.getLongValue("courseId"));
        if (course.getIntValue("packageId") != b.getIntValue("packageId")) {
            throw new ApiError(1, "该课程不属于此学习包");
        }
        mine(r, a).courses.put(course.getLongValue("id"), b.getIntValue("packageId"));
        return null;
    }

    private static JSONObject findSection(Req r, long id) {
        for (Object c : part(r).getJSONArray("courses")) {
            for (Object ch : ((JSONObject) c).getJSONArray("chapters")) {
                for (Object s : ((JSONObject) ch).getJSONArray("sections")) {
                    if (((JSONObject) s).getLongValue("id") == id) {
                        JSONObject found = Store.copy((JSONObject) s);
                        found.put("courseId", ((JSONObject) c).getLongValue("id"));
                        found.put("chapter", ch);
                        return found;
                    }
                }
            }
        }
        throw new ApiError(1, "小节不存在");
    }

    /** CourseCatalogBean: chapters with their sections, the account's progress and last section. */
    private static Object tree(Req r) {
        Account a = r.user();
        JSONObject course = course(r, r.ql("courseId", 0));
        Mine m = mine(r, a);
        JSONObject o = new JSONObject(true);
        o.put("isBought", bought(r, a, course) ? 1 : 0);
        long[] last = m.last.get(course.getLongValue("id"));
        if (last != null) {
            JSONObject l = new JSONObject(true);
            l.put("sectionId", last[0]);
            l.put("mediaType", last[1]);
            o.put("lastStudySection", l);
        }
        JSONArray chapters = new JSONArray();
        for (Object ch : course.getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) ch;
            JSONObject c = new JSONObject(true);
            c.put("id", chapter.getLongValue("id"));
            c.put("type", 0);
            c.put("depth", 1);
            c.put("content", chapter.getString("content"));
            JSONArray children = new JSONArray();
            for (Object s : chapter.getJSONArray("sections")) {
                JSONObject section = (JSONObject) s;
                JSONObject x = new JSONObject(true);
                x.put("id", section.getLongValue("id"));
                x.put("type", section.getIntValue("type"));
                x.put("depth", 2);
                x.put("parentId", chapter.getLongValue("id"));
                x.put("content", section.getString("content"));
                x.put("studyDuration", section.getIntValue("duration"));
                x.put("isCanLearn", section.getIntValue("isCanLearn"));
                Long examId = m.practiced.get(section.getLongValue("id"));
                x.put("isFinished", examId != null ? 1 : 0);
                x.put("examId", examId);
                JSONObject studied = studyRecord(r, a, course.getLongValue("id"), section.getLongValue("id"));
                x.put("studyPercent", studied == null ? 0 : studied.getIntValue("studyPercent"));
                if (section.getIntValue("type") == 2) {
                    x.put("paperId", section.getLong("paperId"));
                    x.put("topicNum", section.getJSONArray("topicIds").size());
                }
                children.add(x);
            }
            c.put("children", children);
            chapters.add(c);
        }
        o.put("chapterTree", chapters);
        return o;
    }

    /** CourseSectionBean; a section that is not for trial needs the course bought. */
    private static Object section(Req r) {
        Account a = r.user();
        JSONObject section = findSection(r, r.ql("id", 0));
        JSONObject course = course(r, section.getLongValue("courseId"));
        if (section.getIntValue("isCanLearn") != 1 && !bought(r, a, course)) {
            throw new ApiError(1, "购买学习包后才能学习本节");
        }
        JSONObject o = new JSONObject(true);
        o.put("id", section.getLongValue("id"));
        o.put("type", section.getIntValue("type"));
        o.put("mediaType", 1);
        o.put("appVideo", section.getString("video") == null ? null : mediaBase() + section.getString("video"));
        JSONObject studied = studyRecord(r, a, course.getLongValue("id"), section.getLongValue("id"));
        o.put("studyProgress", studied == null ? 0L : studied.getLongValue("studyProgress"));
        o.put("studyPercent", studied == null ? 0 : studied.getIntValue("studyPercent"));
        o.put("isFinished", mine(r, a).practiced.containsKey(section.getLongValue("id")) ? 1 : 0);
        return o;
    }

    /** The account's study-time totals of the section (BaiduApi's state "baidu.studyRecords": position and percent last reported), or null. */
    private static JSONObject studyRecord(Req r, Account a, long courseId, long sectionId) {
        Map<Long, Map<String, JSONObject>> all = r.store.state("baidu.studyRecords", HashMap::new);
        Map<String, JSONObject> mine = all.get(a.id);
        return mine == null ? null : mine.get("course-" + courseId + "-" + sectionId);
    }

    private static Object record(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject section = findSection(r, b.getLongValue("sectionId"));
        if (section.getLongValue("courseId") != b.getLongValue("courseId")) {
            throw new ApiError(1, "小节不属于该课程");
        }
        Mine m = mine(r, a);
        m.last.put(b.getLongValue("courseId"), new long[]{section.getLongValue("id"), b.getIntValue("mediaType")});
        m.studied.add(section.getLongValue("id"));
        return null;
    }

    // ---- video marks of a section: text, second of the video, picture (the snapshot the app sends as Base64 PNG) ----

    /** The section's marks of the account, by their second in the video. */
    private static Object listMarks(Req r) {
        Mine m = mine(r, r.user());
        long sectionId = r.ql("sectionId", 0);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject mark : m.marks.values()) {
            if (mark.getLongValue("sectionId") == sectionId) {
                list.add(markBean(m, mark));
            }
        }
        list.sort((x, y) -> Integer.compare(x.getIntValue("pointTime"), y.getIntValue("pointTime")));
        return list;
    }

    private static JSONObject markBean(Mine m, JSONObject mark) {
        JSONObject o = Store.copy(mark);
        String base = System.getProperty("cpa.server.url", "http://localhost:8080/");
        o.put("picUrl", m.markPictures.containsKey(mark.getLongValue("id"))
                ? base + (base.endsWith("/") ? "" : "/") + "courseapi/sectionMark/front/picture?id=" + mark.getLongValue("id") : null);
        return o;
    }

    private static Object addMark(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject section = findSection(r, b.getLongValue("sectionId"));
        if (section.getString("video") == null) {
            throw new ApiError(1, "本节没有视频");
        }
        if (section.getIntValue("isCanLearn") != 1 && !bought(r, a, course(r, section.getLongValue("courseId")))) {
            throw new ApiError(1, "购买学习包后才能学习本节");
        }
        Mine m = mine(r, a);
        int count = 0;
        for (JSONObject mark : m.marks.values()) {
            count += mark.getLongValue("sectionId") == section.getLongValue("id") ? 1 : 0;
        }
        if (count >= MAX_MARKS) {
            throw new ApiError(1, "单个视频最多标记" + MAX_MARKS + "次");
        }
        JSONObject mark = new JSONObject(true);
        mark.put("id", r.store.nextId());
        mark.put("userId", a.id);
        mark.put("sectionId", section.getLongValue("id"));
        mark.put("createTime", now());
        writeMark(m, mark, b);
        m.marks.put(mark.getLongValue("id"), mark);
        return markBean(m, mark);
    }

    private static Object updateMark(Req r) {
        JSONObject mark = ownMark(r, r.body().getLongValue("id"));
        Mine m = mine(r, r.user());
        writeMark(m, mark, r.body());
        return null;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private static JSONObject ownMark(Req r, long id) {
        JSONObject mark = mine(r, r.user()).marks.get(id);
        if (mark == null) {
            throw new ApiError(1, "标记不存在");
        }
        return mark;
    }

    /** Text and second from the request; a Base64 picUrl is a new picture, a link (the one given out) keeps the old. */
    private static void writeMark(Mine m, JSONObject mark, JSONObject b) {
        String content = b.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(1, "请输入标记内容");
        }
        if (b.getIntValue("pointTime") < 0) {
            throw new ApiError(1, "标记时间错误");
        }
        String pic = b.getString("picUrl");
        if (pic != null && !pic.isEmpty() && !pic.startsWith("http")) {
            byte[] png;
            try {
                png = java.util.Base64.getMimeDecoder().decode(pic.substring(pic.indexOf(',') + 1));
            } catch (IllegalArgumentException e) {
                png = new byte[0];
            }
            if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
                throw new ApiError(1, "图片格式错误");
            }
            m.markPictures.put(mark.getLongValue("id"), png);
        }
        mark.put("content", content.trim());
        mark.put("pointTime", b.getIntValue("pointTime"));
        mark.put("updateTime", now());
    }

    /** A mark's picture (PNG) by the mark's id, as the link in its picUrl. */
    private static Object markPicture(Req r) {
        Map<Long, Mine> all = r.store.state("course", HashMap::new);
        for (Mine m : all.values()) {
            byte[] png = m.markPictures.get(r.ql("id", 0));
            if (png != null) {
                return new AppServer.Raw(png, "image/png");
            }
        }
        throw new ApiError(404, "图片不存在", 404);
    }

    private static Object evaluate(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        course(r, b.getLongValue("courseId"));
        JSONArray items = b.getJSONArray("items");
        if (items == null || items.isEmpty()) {
            throw new ApiError(1, "请先评分");
        }
        JSONObject e = Store.copy(b);
        e.put("userId", a.id);
        e.put("time", System.currentTimeMillis());
        List<JSONObject> all = r.store.state("course.evaluations", ArrayList::new);
        all.add(e);
        return null;
    }

    // ---- package discussion (type 1), help requests (2) and replies to a help request (3) ----

    private static List<JSONObject> allComments(Req r) {
        return r.store.state("course.comments", ArrayList::new);
    }

    /** StudyCommentBean: a new comment of the logged-in account in the package. */
    private static Object addComment(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        int type = b.getIntValue("type");
        String content = b.getString("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(1, "请输入内容");
        }
        pack(r, b.getIntValue("packageId"));
        JSONObject o = new JSONObject(true);
        o.put("id", r.store.nextId());
        o.put("type", type == 3 ? 2 : type);
        o.put("packageId", b.getIntValue("packageId"));
        o.put("parentId", 0);
        o.put("depth", 1);
        if (type == 3) {
            JSONObject parent = null;
            for (JSONObject c : allComments(r)) {
                if (c.getLongValue("id") == b.getLongValue("toCommentId")) {
                    parent = c;
                }
            }
            if (parent == null) {
                throw new ApiError(1, "求助不存在");
            }
            o.put("parentId", parent.getLongValue("id"));
            o.put("toCommentId", parent.getLongValue("id"));
            o.put("toUserId", parent.getLong("fromUserId"));
            o.put("toUserName", parent.getString("fromUserName"));
            o.put("depth", 2);
            parent.put("replyCount", parent.getIntValue("replyCount") + 1);
        }
        o.put("fromUserId", a.id);
        o.put("fromUserName", a.userName);
        o.put("fromUserAvatar", a.avatar);
        o.put("content", content.trim());
        o.put("replyCount", 0);
        o.put("canReply", 1);
        allComments(r).add(o);
        return o;
    }

    /** The 20 newest (0) or the 20 before the id given, oldest first: the app reverses each page to put the newest at the bottom. */
    private static Object comments(Req r, int type, String key, long value) {
        long after = r.body().getLongValue("id");
        int size = r.body().getIntValue("scoringSize") > 0 ? r.body().getIntValue("scoringSize") : 20;
        JSONArray list = new JSONArray();
        List<JSONObject> all = allComments(r);
        for (int i = all.size() - 1; i >= 0 && list.size() < size; i--) {
            JSONObject c = all.get(i);
            boolean reply = c.getLongValue("parentId") != 0;
            if ((type == 3) == reply && (type == 3 || c.getIntValue("type") == type) && c.getLongValue(key) == value
                    && (after == 0 || c.getLongValue("id") < after)) {
                list.add(c);
            }
        }
        java.util.Collections.reverse(list);
        return list;
    }

    /** The practice section of a course paper. */
    private static JSONObject paperSection(Req r, long paperId) {
        for (Object c : part(r).getJSONArray("courses")) {
            for (Object ch : ((JSONObject) c).getJSONArray("chapters")) {
                for (Object s : ((JSONObject) ch).getJSONArray("sections")) {
                    if (((JSONObject) s).getLongValue("paperId") == paperId) {
                        return findSection(r, ((JSONObject) s).getLongValue("id"));
                    }
                }
            }
        }
        throw new ApiError(1, "试卷不存在");
    }

    /** PracticeTopicBean: the objective topics of the section's paper; needs the course unless a trial section. */
    private static Object paperTopics(Req r) {
        Account a = r.user();
        JSONObject section = paperSection(r, r.ql("paperId", 0));
        if (section.getIntValue("isCanLearn") != 1 && !bought(r, a, course(r, section.getLongValue("courseId")))) {
            throw new ApiError(1, "购买学习包后才能做题");
        }
        JSONArray os = new JSONArray();
        JSONArray ids = section.getJSONArray("topicIds");
        for (int i = 0; i < ids.size(); i++) {
            os.add(TopicApi.otopic(r.store, a, TopicApi.find(r.store.otopics, ids.getLongValue(i)), i + 1));
        }
        JSONObject o = new JSONObject(true);
        o.put("otopics", os);
        o.put("stopics", new JSONArray());
        return o;
    }

    /** Scores the section practice as the topic part does and marks the section practised. */
    private static Object submitPaper(Req r) {
        JSONObject section = paperSection(r, r.body().getLongValue("paperId"));
        long examId = TopicApi.submitPaper(r, "course");
        mine(r, r.user()).practiced.put(section.getLongValue("id"), examId);
        return examId;
    }

    /** CourseResultBean of a section practice: score, time and the answers grouped by question type. */
    private static Object report(Req r) {
        Account a = r.user();
        JSONObject rec = null;
        for (JSONObject x : a.records) {
            if (x.getLongValue("examId") == r.ql("examId", 0) && "course".equals(x.getString("kind"))) {
                rec = x;
            }
        }
        if (rec == null) {
            throw new ApiError(1, "记录不存在");
        }
        float test = rec.getFloatValue("testScore");
        JSONObject o = new JSONObject(true);
        o.put("examId", rec.getLongValue("examId"));
        o.put("title", rec.getString("title"));
        o.put("totalScore", rec.getFloatValue("totalScore"));
        o.put("testScore", test);
        o.put("scoreRate", test == 0 ? 0f : rec.getFloatValue("totalScore") / test);
        o.put("totalTime", rec.getIntValue("totalTime"));
        o.put("updateTime", rec.getLongValue("submitTime"));
        JSONArray recent = new JSONArray();
        recent.add(o.getFloatValue("scoreRate"));
        o.put("recentFiveTimeData", recent);
        Map<Integer, JSONObject> groups = new LinkedHashMap<>();
        JSONArray os = rec.getJSONArray("otopics");
        for (int i = 0; i < os.size(); i++) {
            JSONObject ans = os.getJSONObject(i);
            JSONObject t = r.store.otopics.get(ans.getLong("topicId"));
            JSONObject analysis = TopicApi.oAnalysis(r.store, a, t, ans, i, os.size());
            JSONObject g = groups.computeIfAbsent(t.getIntValue("optionType"), k -> {
                JSONObject n = new JSONObject(true);
                n.put("topicType", k);
                n.put("topicTypeContent", analysis.getString("typeContent"));
                n.put("correctNum", 0);
                n.put("otopicInfo", new JSONArray());
                return n;
            });
            g.put("correctNum", g.getIntValue("correctNum") + ans.getIntValue("isCorrect"));
            g.getJSONArray("otopicInfo").add(analysis);
        }
        o.put("otopicInfo", new JSONArray(new ArrayList<>(groups.values())));
        o.put("stopicInfo", new JSONArray());
        o.put("chapterResultInfo", new JSONArray());
        o.put("canContinuePractice", 0);
        return o;
    }

    // ---- package papers (the test papers of a package's non-course steps, course.json "papers") ----

    /** The package whose steps list the paper. */
    private static JSONObject paperPackage(Req r, long paperId) {
        for (JSONObject p : packages(r)) {
            for (Object s : p.getJSONArray("steps")) {
                JSONArray ids = ((JSONObject) s).getJSONArray("paperIds");
                if (ids != null && ids.contains((int) paperId)) {
                    return p;
                }
            }
        }
        throw new ApiError(1, "试卷不存在");
    }

    private static JSONObject packagePaperOf(Req r, long paperId) {
        for (Object o : part(r).getJSONArray("papers")) {
            if (((JSONObject) o).getLongValue("paperId") == paperId) {
                return (JSONObject) o;
            }
        }
        throw new ApiError(1, "试卷不存在");
    }

    /** MockDetailBean of a package paper: its topics from the topic bank; needs the package. */
    private static Object packagePaper(Req r) {
        Account a = r.user();
        long paperId = r.ql("paperId", 0);
        if (!owns(r, a, paperPackage(r, paperId))) {
            throw new ApiError(1, "购买学习包后才能做题");
        }
        JSONObject paper = packagePaperOf(r, paperId);
        JSONArray os = new JSONArray();
        JSONArray ss = new JSONArray();
        float total = 0;
        for (Object id : paper.getJSONArray("otopics")) {
            JSONObject t = TopicApi.find(r.store.otopics, ((Number) id).longValue());
            os.add(TopicApi.otopic(r.store, a, t, os.size() + 1));
            total += t.getFloatValue("score");
        }
        for (Object id : paper.getJSONArray("stopics")) {
            JSONObject t = TopicApi.find(r.store.stopics, ((Number) id).longValue());
            ss.add(TopicApi.stopic(r.store, a, t, os.size() + ss.size() + 1));
            total += t.getFloatValue("score");
        }
        JSONObject o = new JSONObject(true);
        o.put("paperId", paperId);
        o.put("content", paper.getString("content"));
        o.put("time", paper.getIntValue("time"));
        o.put("isNormalMock", 1);
        o.put("otopics", os);
        o.put("stopics", ss);
        o.put("topicNum", os.size() + ss.size());
        o.put("totalScore", total);
        return o;
    }

    /** Scores a package paper as the topic part does; the record is kept as the step's last paper. */
    private static Object submitPackagePaper(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject pack = pack(r, b.getIntValue("packageId"));
        JSONObject step = null;
        for (Object s : pack.getJSONArray("steps")) {
            JSONArray ids = ((JSONObject) s).getJSONArray("paperIds");
            if (((JSONObject) s).getIntValue("id") == b.getIntValue("stepId") && ids != null && ids.contains(b.getInteger("paperId"))) {
                step = (JSONObject) s;
            }
        }
        if (step == null) {
            throw new ApiError(1, "试卷不属于该学习阶段");
        }
        if (!owns(r, a, pack)) {
            throw new ApiError(1, "购买学习包后才能做题");
        }
        JSONObject paper = packagePaperOf(r, b.getLongValue("paperId"));
        JSONArray os = b.getJSONArray("otopicList");
        JSONArray ss = b.getJSONArray("stopicList");
        for (int i = 0; os != null && i < os.size(); i++) {
            if (!paper.getJSONArray("otopics").contains(os.getJSONObject(i).getInteger("topicId"))) {
                throw new ApiError(1, "题目不属于该试卷");
            }
        }
        for (int i = 0; ss != null && i < ss.size(); i++) {
            if (!paper.getJSONArray("stopics").contains(ss.getJSONObject(i).getInteger("stopicId"))) {
                throw new ApiError(1, "题目不属于该试卷");
            }
        }
        long examId = TopicApi.submitPaper(r, "package");
        JSONObject rec = TopicApi.record(a, examId);
        rec.put("subjectType", pack.getIntValue("subjectType"));
        rec.put("packageId", pack.getIntValue("id"));
        rec.put("stepId", step.getIntValue("id"));
        rec.put("paperId", paper.getLongValue("paperId"));
        mine(r, a).papers.put(step.getIntValue("id"), examId);
        return examId;
    }

    private static JSONObject link(Req r, JSONObject material) {
        JSONObject o = new JSONObject(true);
        o.put("id", material.getLongValue("id"));
        o.put("name", material.getString("name"));
        o.put("link", mediaBase() + material.getString("file"));
        o.put("linkLength", media(material.getString("file")).length);
        o.put("isFree", material.getIntValue("isFree"));
        return o;
    }

    /** CourseDataBean: the course's materials (links to the file host). */
    private static Object materials(Req r) {
        Account a = r.user();
        JSONObject course = course(r, r.ql("courseId", 0));
        JSONObject o = new JSONObject(true);
        o.put("courseName", course.getString("name"));
        o.put("description", "about:blank");
        o.put("isBought", bought(r, a, course) ? 1 : 0);
        JSONArray links = new JSONArray();
        for (Object x : course.getJSONArray("materials")) {
            links.add(link(r, (JSONObject) x));
        }
        o.put("links", links);
        return o;
    }

    /** CourseDownloadBean of a bought course: materials and the video tree with file sizes. */
    private static Object download(Req r) {
        Account a = r.user();
        JSONObject course = course(r, r.ql("id", 0));
        if (!bought(r, a, course)) {
            throw new ApiError(1, "购买学习包后才能下载");
        }
        JSONObject o = new JSONObject(true);
        JSONArray links = new JSONArray();
        for (Object x : course.getJSONArray("materials")) {
            links.add(link(r, (JSONObject) x));
        }
        o.put("links", links);
        JSONArray videos = new JSONArray();
        int cp = 0;
        for (Object ch : course.getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) ch;
            JSONObject c = new JSONObject(true);
            c.put("id", chapter.getLongValue("id"));
            c.put("type", 0);
            c.put("content", chapter.getString("content"));
            c.put("position", ++cp);
            JSONArray children = new JSONArray();
            int sp = 0;
            for (Object s : chapter.getJSONArray("sections")) {
                JSONObject section = (JSONObject) s;
                if (section.getString("video") == null) {
                    continue;
                }
                JSONObject x = new JSONObject(true);
                x.put("id", section.getLongValue("id"));
                x.put("type", 1);
                x.put("content", section.getString("content"));
                x.put("position", ++sp);
                x.put("parentId", chapter.getLongValue("id"));
                x.put("parentContent", chapter.getString("content"));
                x.put("parentPosition", cp);
                x.put("appVideo", mediaBase() + section.getString("video"));
                x.put("appVideoLength", media(section.getString("video")).length);
                x.put("studyDuration", section.getIntValue("duration"));
                children.add(x);
            }
            c.put("children", children);
            videos.add(c);
        }
        o.put("videoChapterTree", videos);
        o.put("audioChapterTree", new JSONArray());
        return o;
    }

    // ---- the file host for course media ----

    private static String mediaBase;

    /** Base URL (no trailing slash) of this part's file host, started on first use. */
    static synchronized String mediaBase() {
        if (mediaBase == null) {
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                http.createContext("/media/", ex -> {
                    byte[] bytes = media(ex.getRequestURI().getPath());
                    int status = bytes == null ? 404 : 200;
                    bytes = bytes == null ? new byte[0] : bytes;
                    String path = ex.getRequestURI().getPath();
                    ex.getResponseHeaders().set("Content-Type", path.endsWith(".pdf") ? "application/pdf"
                            : path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : path.endsWith(".ts") ? "video/mp2t" : "video/mp4");
                    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(bytes);
                    }
                });
                http.setExecutor(Executors.newCachedThreadPool(t -> {
                    Thread th = new Thread(t, "course-media");
                    th.setDaemon(true);
                    return th;
                }));
                http.start();
                mediaBase = "http://127.0.0.1:" + http.getAddress().getPort();
            } catch (IOException e) {
                throw new IllegalStateException("course media host could not start", e);
            }
        }
        return mediaBase;
    }

    /** The bytes of a media path: a one-page PDF, an M3U8 playlist and its segments, or a small MP4; else null. */
    static byte[] media(String path) {
        if (path.endsWith(".pdf")) {
            return pdf(path.substring(path.lastIndexOf('/') + 1));
        }
        if (path.endsWith(".m3u8")) {
            return ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:0\n"
                    + "#EXTINF:5.0,\nseg0.ts\n#EXTINF:5.0,\nseg1.ts\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.US_ASCII);
        }
        if (path.endsWith(".ts")) {
            // MPEG-TS packets: 188 bytes each starting with the sync byte
            byte[] b = new byte[188 * 4];
            for (int i = 0; i < b.length; i += 188) {
                b[i] = 0x47;
            }
            return b;
        }
        if (path.endsWith(".mp4")) {
            // an ISO BMFF file type box followed by an empty media data box
            byte[] b = new byte[4096];
            byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
            System.arraycopy(head, 0, b, 0, head.length);
            int rest = b.length - head.length;
            b[24] = (byte) (rest >>> 24);
            b[25] = (byte) (rest >>> 16);
            b[26] = (byte) (rest >>> 8);
            b[27] = (byte) rest;
            b[28] = 'm';
            b[29] = 'd';
            b[30] = 'a';
            b[31] = 't';
            return b;
        }
        return null;
    }

    /** A minimal one-page PDF showing its name. */
    private static byte[] pdf(String title) {
        String text = "BT /F1 18 Tf 72 720 Td (" + title.replaceAll("[^A-Za-z0-9. ]", "") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- clock-in of a course's sections (net-disk courses): state "course.clockIns", account id -> section ids ----

    static void registerClockIn(AppServer s) {
        String c = "/courseapi/";
        s.route(c + "userClockInRecord/front/clockInSchedule", CourseApi::clockSchedule);
        s.route(c + "chapter/front/clockTree", CourseApi::clockTree);
        s.route(c + "userClockInRecord/front/clockIn", CourseApi::clockIn);
    }

    private static Set<Long> clocked(Req r, Account a) {
        Map<Long, Set<Long>> all = r.store.state("course.clockIns", HashMap::new);
        return all.computeIfAbsent(a.id, k -> new LinkedHashSet<>());
    }

    /** ClockProgressBean: the chapter of the first lesson not clocked yet (else the last) and the share of lessons clocked. */
    private static Object clockSchedule(Req r) {
        Set<Long> done = clocked(r, r.user());
        int lessons = 0;
        int clockedLessons = 0;
        String chapter = null;
        String last = null;
        for (Object ch : course(r, r.ql("courseId", 0)).getJSONArray("chapters")) {
            for (Object s : ((JSONObject) ch).getJSONArray("sections")) {
                if (((JSONObject) s).getIntValue("type") != 1) {
                    continue;
                }
                lessons++;
                last = ((JSONObject) ch).getString("content");
                if (done.contains(((JSONObject) s).getLongValue("id"))) {
                    clockedLessons++;
                } else if (chapter == null) {
                    chapter = last;
                }
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("chapterName", chapter != null ? chapter : last);
        o.put("clockInSchedulePercent", lessons == 0 ? 0 : clockedLessons * 100 / lessons);
        return o;
    }

    /** CourseCatalogBean.Data list: chapters with their lessons (clocked or not) and practices (clocked once handed in). */
    private static Object clockTree(Req r) {
        Account a = r.user();
        Set<Long> done = clocked(r, a);
        Mine m = mine(r, a);
        JSONArray chapters = new JSONArray();
        for (Object ch : course(r, r.ql("courseId", 0)).getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) ch;
            JSONObject c = new JSONObject(true);
            c.put("id", chapter.getLongValue("id"));
            c.put("type", 0);
            c.put("depth", 1);
            c.put("content", chapter.getString("content"));
            JSONArray children = new JSONArray();
            for (Object s : chapter.getJSONArray("sections")) {
                JSONObject section = (JSONObject) s;
                long id = section.getLongValue("id");
                JSONObject x = new JSONObject(true);
                x.put("id", id);
                x.put("type", section.getIntValue("type"));
                x.put("depth", 2);
                x.put("parentId", chapter.getLongValue("id"));
                x.put("content", section.getString("content"));
                x.put("studyDuration", section.getIntValue("duration"));
                x.put("isCanLearn", section.getIntValue("isCanLearn"));
                if (section.getIntValue("type") == 2) {
                    x.put("paperId", section.getLong("paperId"));
                    x.put("topicNum", section.getJSONArray("topicIds").size());
                    x.put("examId", m.practiced.get(id));
                    x.put("isClocked", m.practiced.containsKey(id) ? 1 : 0);
                } else {
                    x.put("isClocked", done.contains(id) ? 1 : 0);
                }
                children.add(x);
            }
            c.put("children", children);
            chapters.add(c);
        }
        return chapters;
    }

    /**
     * Clocks the chosen lessons of a course the account may use; the answer is the topics of the
     * practices of their chapters not handed in yet, to practise next.
     */
    private static Object clockIn(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject course = course(r, b.getLongValue("courseId"));
        JSONArray ids = b.getJSONArray("sectionIds");
        if (ids == null || ids.isEmpty()) {
            throw new ApiError(1, "请先选择一个章节");
        }
        if (!bought(r, a, course)) {
            throw new ApiError(1, "购买学习包后才能打卡");
        }
        Set<Long> chapters = new LinkedHashSet<>();
        for (int i = 0; i < ids.size(); i++) {
            JSONObject section = findSection(r, ids.getLongValue(i));
            if (section.getLongValue("courseId") != course.getLongValue("id") || section.getIntValue("type") != 1) {
                throw new ApiError(1, "小节不属于该课程");
            }
            chapters.add(section.getJSONObject("chapter").getLongValue("id"));
        }
        Set<Long> done = clocked(r, a);
        for (int i = 0; i < ids.size(); i++) {
            done.add(ids.getLongValue(i));
        }
        Mine m = mine(r, a);
        JSONArray topics = new JSONArray();
        for (Object ch : course.getJSONArray("chapters")) {
            if (!chapters.contains(((JSONObject) ch).getLongValue("id"))) {
                continue;
            }
            for (Object s : ((JSONObject) ch).getJSONArray("sections")) {
                JSONObject section = (JSONObject) s;
                if (section.getIntValue("type") == 2 && !m.practiced.containsKey(section.getLongValue("id"))) {
                    topics.addAll(section.getJSONArray("topicIds"));
                }
            }
        }
        return topics;
    }
}
