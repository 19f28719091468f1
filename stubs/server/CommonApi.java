// Part of the replacement backend (see AppServer): app-wide answers. Latest version (its upgrade file,
// a small APK made here, served under /download/), home page (banners, today's practice, mock
// banner), start-up popups and honour badges earned by answering and by time spent.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.AppServer.Req;
import server.Store.Account;

final class CommonApi {

    private CommonApi() {
    }

    static void register(AppServer s) {
        s.route("/commonapi/cmsVersion/front/latestVersion", r -> {
            for (Object v : r.store.array("versions")) {
                if (((JSONObject) v).getIntValue("type") == r.qi("type", 2)) {
                    JSONObject o = Store.copy((JSONObject) v);
                    String base = System.getProperty("cpa.server.url", "http://localhost:8080/");
                    o.put("upgradeUrl", base + (base.endsWith("/") ? "" : "/") + "download/" + upgradeFile(o));
                    return o;
                }
            }
            return null;
        });
        s.prefix("/download/", CommonApi::download);
        s.route("/commonapi/mainPage/front", CommonApi::homePage);
        s.route("/commonapi/mainPage/front/popups", CommonApi::popups);
        s.route("/courseapi/badgeUser/front/fetchBadge", CommonApi::fetchBadge);
    }

    /** The name of a version's upgrade file. */
    private static String upgradeFile(JSONObject version) {
        return "cpa-" + version.getString("versionCode") + ".apk";
    }

    /** GET /download/<file>: the upgrade file of a version, a small APK (zip) made here; else 404. */
    private static Object download(Req r) throws IOException {
        String name = r.path.substring("/download/".length());
        for (Object v : r.store.array("versions")) {
            JSONObject version = (JSONObject) v;
            if (!upgradeFile(version).equals(name)) continue;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write(("Manifest-Version: 1.0\nImplementation-Version: " + version.getString("versionCode")
                        + "\nVersion-Code: " + version.getIntValue("upgradeVersionCode") + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("assets/upgrade.txt"));
                zip.write(String.valueOf(version.getString("description")).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new AppServer.Raw(bytes.toByteArray(), "application/vnd.android.package-archive");
        }
        throw new AppServer.ApiError(404, "文件不存在: " + name, 404);
    }

    /** HomePageBean: banners of the subject, today's objective practice, open mocks. */
    private static Object homePage(Req r) {
        Account a = r.userOrNull();
        int subject = r.qi("subjectType", 0);
        long now = System.currentTimeMillis();
        JSONArray banners = new JSONArray();
        for (Object o : r.store.array("banners")) {
            JSONObject b = (JSONObject) o;
            int bs = b.getIntValue("subjectType");
            if ((bs == 0 || bs == subject) && b.getLongValue("startTime") <= now
                    && (b.getLongValue("endTime") == 0 || b.getLongValue("endTime") >= now)) {
                banners.add(b);
            }
        }
        JSONArray mocks = new JSONArray();
        for (Object o : r.store.array("mocks")) {
            JSONObject m = (JSONObject) o;
            if (m.getIntValue("subjectType") == subject && m.getLongValue("examEndDay") >= now) mocks.add(m);
        }
        int done = 0, right = 0;
        if (a != null) {
            for (JSONObject rec : a.records) {
                if (rec.getIntValue("subjectType") == subject && Store.today().equals(Store.day(rec.getLongValue("submitTime")))) {
                    done += rec.getIntValue("doneNum");
                    right += rec.getIntValue("correctNum");
                }
            }
        }
        JSONObject today = new JSONObject(true);
        today.put("totalNum", done);
        today.put("averageScoringRatePercent", done == 0 ? 0 : right * 100 / done);
        JSONObject breakthrough = new JSONObject(true);
        breakthrough.put("currentUserDoneOtopicDTO", today);
        breakthrough.put("currentLevel", a == null ? 0 : a.ostat.size() / 10);
        breakthrough.put("countdownDay", countdown(r.store.data.getString("examDate")));
        JSONObject o = new JSONObject(true);
        o.put("advertiseConfigDTOs", banners);
        o.put("breakthrough", breakthrough);
        o.put("mockGameListDTOS", mocks);
        return o;
    }

    /** Days until the next exam date (MM-dd in the data file), 0 on the day itself. */
    private static long countdown(String monthDay) {
        if (monthDay == null) return 0;
        Calendar today = Calendar.getInstance();
        Calendar exam = (Calendar) today.clone();
        String[] md = monthDay.split("-");
        exam.set(Calendar.MONTH, Integer.parseInt(md[0]) - 1);
        exam.set(Calendar.DAY_OF_MONTH, Integer.parseInt(md[1]));
        if (exam.before(today)) exam.add(Calendar.YEAR, 1);
        // the hour absorbs a daylight-saving shift
        return TimeUnit.MILLISECONDS.toDays(exam.getTimeInMillis() - today.getTimeInMillis() + TimeUnit.HOURS.toMillis(1));
    }

    /**
     * HomePagePopupsBean: the configured start-up popups (collect card, teacher evaluation, blessing
     * advert, mock analysis), and for a VIP whose class is open whether they have joined its group.
     */
    private static Object popups(Req r) {
        Account a = r.userOrNull();
        JSONObject conf = r.store.data.getJSONObject("popups");
        if (conf == null) conf = new JSONObject();
        JSONObject o = new JSONObject(true);
        o.put("userId", a == null ? 0 : a.id);
        o.put("isCard", conf.getIntValue("isCard"));
        o.put("teacherEvaluation", a == null ? 0 : conf.getIntValue("teacherEvaluation"));
        o.put("blessingAdvertise", conf.getJSONObject("blessingAdvertise"));
        o.put("frontMockAnalysisDTO", conf.getJSONObject("mockAnalysis"));
        if (a != null && a.vipInfo != null) {
            JSONObject join = new JSONObject(true);
            // only a class that is open (VipApi status 4 or 5) has a group to join
            int status = VipApi.classInfo(r.store, a).getIntValue("status");
            if (status == 4 || status == 5) join.put("isJoinChat", a.inChatGroup);
            o.put("joinChatInfo", join);
        }
        return o;
    }

    /**
     * GetHonorBean: the best badge of each kind (1 time in minutes, 2 answers given) that the
     * account has newly earned; each badge is handed out once.
     */
    private static Object fetchBadge(Req r) {
        Account a = r.userOrNull();
        JSONObject o = new JSONObject(true);
        if (a == null) return o;
        long answers = 0;
        for (int n : a.daily.values()) answers += n;
        long minutes = a.studySeconds / 60;
        for (Object b : r.store.array("badges")) {
            JSONObject badge = (JSONObject) b;
            int type = badge.getIntValue("type");
            long value = type == 1 ? minutes : answers;
            String name = badge.getString("name");
            if (value < badge.getLongValue("num") || a.badges.contains(name)) continue;
            a.badges.add(name);
            String key = type == 1 ? "timeBadges" : "topicBadges";
            JSONObject best = o.getJSONObject(key);
            if (best == null || best.getLongValue("num") < badge.getLongValue("num")) {
                JSONObject got = Store.copy(badge);
                got.put("isFetch", 1);
                int holders = 0;
                for (Account other : r.store.accounts.values()) {
                    if (other.badges.contains(name)) holders++;
                }
                got.put("fetchNum", holders);
                o.put(key, got);
            }
        }
        return o;
    }
}
