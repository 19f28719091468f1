// Part of the replacement backend (see AppServer): the Baidu net disk's OAuth and REST calls (the app
// points at them through the setting cpa.baidu.url), course study-time records and the analytics collector.
//
// Net disk (seed data baidu.json: the app key the app is registered with and the net-disk accounts,
// each with its own files): the OAuth page (implicit grant: the login form's submit answers with the
// redirect that carries the token in its fragment), file list / video list / streaming (ad token
// first, then the m3u8 playlist), filemetas with download links, the download itself and user info.
// Study time (state "baidu.studyRecords": userId -> record key -> totals): the heartbeat and the
// offline totals the app reports. Collector (state "baidu.collected": the events in arrival order):
// the Base64 text of the gzipped JSON array of events the analytics module posts.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import server.AppServer.ApiError;
import server.AppServer.Raw;
import server.AppServer.Req;
import server.Store.Account;

final class BaiduApi {

    private BaiduApi() {
    }

    static void register(AppServer s) {
        s.route("/oauth/2.0/authorize", r -> raw(authorize(r)));
        // where the OAuth page lands after the login (redirect_uri=oob); the app reads the fragment
        s.route("/oauth/2.0/login_success", r -> new Raw(new JSONObject()));
        s.route("/rest/2.0/xpan/file", r -> raw(file(r)));
        s.route("/rest/2.0/xpan/multimedia", r -> raw(filemetas(r)));
        s.route("/rest/2.0/xpan/nas", r -> {
            JSONObject pan = pan(r);
            if (pan == null) {
                return denied();
            }
            JSONObject o = ok("baidu_name", pan.getString("baidu_name"));
            o.put("netdisk_name", pan.getString("netdisk_name"));
            o.put("avatar_url", "");
            o.put("vip_type", pan.getIntValue("vip_type"));
            o.put("uk", pan.getLongValue("uk"));
            return new Raw(o);
        });
        s.route("/courseapi/userStudyRecord/front/onlineIncrReport", r -> {
            addStudy(r.store, r.user(), r.body());
            return null;
        });
        s.route("/courseapi/userStudyRecord/front/offlineIncrReport", r -> {
            Account a = r.user();
            JSONArray list = r.body().getJSONArray("reportQOS");
            for (int i = 0; list != null && i < list.size(); i++) {
                addStudy(r.store, a, list.getJSONObject(i));
            }
            return null;
        });
        s.route("/sdk_mobile", r -> {
            JSONArray events = JSON.parseArray(gunzip(Base64.getMimeDecoder().decode(r.text())));
            List<JSONObject> collected = r.store.state("baidu.collected", ArrayList::new);
            for (int i = 0; i < events.size(); i++) {
                collected.add(events.getJSONObject(i));
            }
            return null;
        });
    }

    /** Baidu's own replies go out as they are, without the app server's envelope. */
    private static Raw raw(Object reply) {
        return reply instanceof Raw ? (Raw) reply : new Raw(reply);
    }

    private static Object filemetas(Req r) {
        JSONObject pan = pan(r);
        if (pan == null) {
            return denied();
        }
        if (!"filemetas".equals(r.q("method"))) {
            return error(2, "unknown method");
        }
        JSONArray list = new JSONArray();
        for (String id : r.q("fsids") == null ? new String[0] : r.q("fsids").replaceAll("[\\[\\]\\s]", "").split(",")) {
            JSONObject f = id.isEmpty() ? null : byId(pan, Long.parseLong(id));
            if (f != null) {
                JSONObject o = entry(f);
                if ("1".equals(r.q("dlink")) && f.getIntValue("isdir") == 0) {
                    o.put("dlink", baseUrl() + "rest/2.0/xpan/file?method=download&fs_id=" + f.getLongValue("fs_id"));
                }
                list.add(o);
            }
        }
        return ok("list", list);
    }

    // ---- OAuth ----

    private static Object authorize(Req r) {
        JSONObject data = r.store.part("baidu");
        if (!data.getString("appKey").equals(r.q("client_id"))) {
            return oauthError("invalid_client", "unknown client_id");
        }
        if (!"token".equals(r.q("response_type"))) {
            return oauthError("unsupported_response_type", "only response_type=token");
        }
        // no credentials yet: the page is the login form, whose submit sends them with the same query
        if (r.q("username") == null || r.q("password") == null) {
            JSONObject o = oauthError("login_required", "请登录百度账号");
            o.put("form", new JSONArray(Arrays.asList("username", "password")));
            return o;
        }
        JSONObject pan = null;
        for (Object o : data.getJSONArray("accounts")) {
            JSONObject acc = (JSONObject) o;
            if (acc.getString("baidu_name").equals(r.q("username")) && acc.getString("password").equals(r.q("password"))) {
                pan = acc;
            }
        }
        if (pan == null) {
            return oauthError("access_denied", "用户名或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens(r.store).put(token, pan);
        // redirect relative to the page (…/oauth/2.0/authorize): …/oauth/2.0/login_success#…
        JSONObject o = new JSONObject(true);
        o.put("redirect", "login_success#expires_in=" + data.getLongValue("tokenSeconds") + "&access_token=" + token
                + "&session_secret=&session_key=&scope=basic+netdisk");
        return new Raw(o);
    }

    private static JSONObject oauthError(String error, String description) {
        JSONObject o = new JSONObject(true);
        o.put("error", error);
        o.put("error_description", description);
        return o;
    }

    private static Map<String, JSONObject> tokens(Store store) {
        return store.state("baidu.tokens", HashMap::new);
    }

    /** The net-disk account of the request's access_token, or null. */
    private static JSONObject pan(Req r) {
        String token = r.q("access_token");
        return token == null ? null : tokens(r.store).get(token);
    }

    // ---- files ----

    private static Object file(Req r) {
        JSONObject pan = pan(r);
        if (pan == null) {
            return denied();
        }
        String method = r.q("method") == null ? "" : r.q("method");
        switch (method) {
            case "list": {
                String dir = r.q("dir") == null || r.q("dir").isEmpty() ? "/" : r.q("dir");
                List<JSONObject> files = new ArrayList<>();
                for (Object o : pan.getJSONArray("files")) {
                    JSONObject f = (JSONObject) o;
                    if (parent(f.getString("path")).equals(dir) && (!"1".equals(r.q("folder")) || f.getIntValue("isdir") == 1)) {
                        files.add(f);
                    }
                }
                Comparator<JSONObject> order = "time".equals(r.q("order")) ? Comparator.comparingLong(f -> f.getLongValue("server_mtime"))
                        : "size".equals(r.q("order")) ? Comparator.comparingLong(f -> f.getLongValue("size"))
                        : Comparator.comparing(f -> name(f.getString("path")));
                if ("1".equals(r.q("desc"))) {
                    order = order.reversed();
                }
                // folders first, each group in the requested order
                files.sort(Comparator.<JSONObject>comparingInt(f -> -f.getIntValue("isdir")).thenComparing(order));
                int start = r.qi("start", 0);
                int limit = r.qi("limit", 1000);
                JSONArray list = new JSONArray();
                for (int i = start; i < files.size() && i < start + limit; i++) {
                    list.add(entry(files.get(i)));
                }
                return ok("list", list);
            }
            case "videolist": {
                JSONArray list = new JSONArray();
                for (Object o : pan.getJSONArray("files")) {
                    if (((JSONObject) o).getIntValue("category") == 1) {
                        list.add(entry((JSONObject) o));
                    }
                }
                return ok("list", list);
            }
            case "streaming":
                return streaming(r, pan);
            case "download": {
                JSONObject f = byId(pan, r.ql("fs_id", 0));
                if (f == null || f.getIntValue("isdir") == 1) {
                    return error(31066, "file does not exist");
                }
                // the server keeps no file bodies: the download is the file's own description
                return new Raw(text(entry(f).toJSONString()));
            }
            default:
                return error(2, "unknown method");
        }
    }

    /**
     * A video first needs an ad token (nom3u8=1: the token and the ad's length in seconds); the
     * playlist request (nom3u8=0) must carry it. Audio playlists need none.
     */
    private static Object streaming(Req r, JSONObject pan) {
        JSONObject f = byPath(pan, r.q("path"));
        if (f == null || (f.getIntValue("category") != 1 && f.getIntValue("category") != 2)) {
            return error(31066, "file does not exist");
        }
        Map<String, String> adTokens = r.store.state("baidu.adTokens", HashMap::new);
        if (f.getIntValue("category") == 1) {
            if ("1".equals(r.q("nom3u8"))) {
                String adToken = UUID.randomUUID().toString().replace("-", "");
                adTokens.put(adToken, f.getString("path"));
                JSONObject o = ok("adToken", adToken);
                o.put("ltime", r.store.part("baidu").getLongValue("adSeconds"));
                return o;
            }
            if (!f.getString("path").equals(adTokens.remove(r.q("adToken") == null ? "" : r.q("adToken")))) {
                return error(133, "play ad first");
            }
        }
        // one 10-second segment after another up to the file's duration
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        long seconds = f.getLongValue("duration");
        for (long at = 0; at < seconds; at += 10) {
            m3u8.append("#EXTINF:").append(Math.min(10, seconds - at)).append(",\n")
                    .append(baseUrl()).append("rest/2.0/xpan/file?method=download&fs_id=").append(f.getLongValue("fs_id"))
                    .append("&segment=").append(at / 10).append('\n');
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        return new Raw(text(m3u8.toString()));
    }

    /** A file as the list and filemetas answers carry it. */
    private static JSONObject entry(JSONObject f) {
        JSONObject o = new JSONObject(true);
        o.put("fs_id", f.getLongValue("fs_id"));
        o.put("path", f.getString("path"));
        o.put("server_filename", name(f.getString("path")));
        o.put("size", f.getLongValue("size"));
        o.put("isdir", f.getIntValue("isdir"));
        o.put("category", f.getIntValue("isdir") == 1 ? 6 : f.getIntValue("category"));
        o.put("server_mtime", f.getLongValue("server_mtime"));
        o.put("server_ctime", f.getLongValue("server_mtime"));
        return o;
    }

    private static JSONObject byId(JSONObject pan, long fsId) {
        for (Object o : pan.getJSONArray("files")) {
            if (((JSONObject) o).getLongValue("fs_id") == fsId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject byPath(JSONObject pan, String path) {
        for (Object o : pan.getJSONArray("files")) {
            if (((JSONObject) o).getString("path").equals(path)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String name(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Where this server is reached: the same setting the app's net-disk module reads. */
    private static String baseUrl() {
        String url = System.getProperty("cpa.baidu.url", System.getProperty("cpa.server.url", "http://localhost:8080/"));
        return url.endsWith("/") ? url : url + "/";
    }

    /** A reply body sent as this text, not as a JSON string (fastjson writes a JSONAware's own text). */
    private static JSONAware text(String text) {
        return () -> text;
    }

    private static JSONObject ok(String key, Object value) {
        JSONObject o = new JSONObject(true);
        o.put("errno", 0);
        o.put(key, value);
        return o;
    }

    private static Raw error(int errno, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("errno", errno);
        o.put("errmsg", msg);
        return new Raw(o);
    }

    private static Raw denied() {
        return error(-6, "access_token invalid");
    }

    // ---- study time ----

    /**
     * Adds one report (the app's RecordTimeEntity: studyTime in seconds since the last report, the
     * position, percent and length) to the user's totals for that course section or net-disk file.
     */
    private static void addStudy(Store store, Account a, JSONObject e) {
        if (e == null) {
            throw new ApiError(1, "参数错误");
        }
        Map<Long, Map<String, JSONObject>> all = store.state("baidu.studyRecords", HashMap::new);
        Map<String, JSONObject> mine = all.computeIfAbsent(a.id, k -> new LinkedHashMap<>());
        int courseType = e.getIntValue("courseType");
        String key = courseType == 2 ? "bdpan-" + e.getLongValue("newBdpanCourseId")
                : "course-" + e.getLongValue("courseId") + "-" + e.getLongValue("sectionId");
        JSONObject t = mine.computeIfAbsent(key, k -> {
            JSONObject o = new JSONObject(true);
            o.put("courseType", courseType);
            o.put("courseId", e.getLong("courseId"));
            o.put("sectionId", e.getLongValue("sectionId"));
            o.put("packageId", e.getLong("packageId"));
            o.put("planId", e.getLong("planId"));
            o.put("newBdpanCourseId", e.getLong("newBdpanCourseId"));
            o.put("studySeconds", 0L);
            o.put("reports", 0);
            return o;
        });
        t.put("studySeconds", t.getLongValue("studySeconds") + Math.max(0, e.getLongValue("studyTime")));
        t.put("reports", t.getIntValue("reports") + 1);
        t.put("studyProgress", e.getLongValue("studyProgress"));
        t.put("studyPercent", Math.min(100, e.getIntValue("studyPercent")));
        t.put("totalTime", e.getLong("totalTime"));
        t.put("mediaType", e.getIntValue("mediaType"));
        if (e.getString("newBdpanCourseName") != null) {
            t.put("newBdpanCourseName", e.getString("newBdpanCourseName"));
        }
        t.put("day", Store.today());
    }

    // ---- collector ----

    private static String gunzip(byte[] bytes) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
