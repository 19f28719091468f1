// Part of the replacement backend (see AppServer): the seed data read from data.json and the
// in-memory state built on it (accounts, tokens, captchas, answers, wrong topics, collections).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

public final class Store {

    /** Path of the data file: system property cpa.server.data, else relative to the working directory. */
    public static final String DATA_PROPERTY = "cpa.server.data";
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    /** One user and everything the server keeps for them. */
    public static final class Account {
        public final long id;
        public String phone;
        public String password; // MD5 hex as the app sends it; null until one is set
        public String userName;
        public String avatar;
        public String examTypeArray;
        public int sex;
        public int ageRangeType;
        public int educationType;
        public int learnStatus;
        public Integer provinceId;
        public Integer cityId;
        public JSONObject vipInfo;
        public int inChatGroup;
        public String unionid; // bound WeChat account, or null
        public String wxNickName;
        public JSONObject setting;
        /** topicId -> {times done, times correct, times wrong, last answer correct (1/0)}. */
        public final Map<Long, int[]> ostat = new HashMap<>();
        /** collected objective / subjective topic id -> time collected. */
        public final Map<Long, Long> collectO = new LinkedHashMap<>();
        public final Map<Long, Long> collectS = new LinkedHashMap<>();
        /** objective topics in the wrong book: topic id -> time last answered wrong. */
        public final Map<Long, Long> wrong = new LinkedHashMap<>();
        /** answers given per day (yyyy-MM-dd). */
        public final Map<String, Integer> daily = new HashMap<>();
        /** submitted papers and subjective answers, newest last. */
        public final List<JSONObject> records = new ArrayList<>();
        /** badges already handed out (by name). */
        public final Set<String> badges = new HashSet<>();
        /** seconds spent answering, summed over submissions. */
        public long studySeconds;

        Account(long id, String phone) {
            this.id = id;
            this.phone = phone;
        }
    }

    public final JSONObject data;
    public final Map<Long, JSONObject> chapters = new LinkedHashMap<>();
    public final Map<Long, JSONObject> otopics = new LinkedHashMap<>();
    public final Map<Long, JSONObject> stopics = new LinkedHashMap<>();
    public final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> lastCaptcha = new HashMap<>();
    private final Map<String, JSONObject> parts = new HashMap<>();
    private final Map<String, Object> states = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 100000;

    private Store(JSONObject data) {
        this.data = data;
        index("chapters", "id", chapters);
        index("otopics", "topicId", otopics);
        index("stopics", "stopicId", stopics);
        for (Object o : array("users")) {
            JSONObject u = (JSONObject) o;
            Account a = new Account(u.getLongValue("userId"), u.getString("phone"));
            a.password = u.getString("password");
            a.userName = u.getString("userName");
            a.avatar = u.getString("avatar");
            a.sex = u.getIntValue("sex");
            a.examTypeArray = u.getString("examTypeArray");
            a.vipInfo = u.getJSONObject("vipInfo");
            accounts.put(a.id, a);
            nextId = Math.max(nextId, a.id + 1);
        }
    }

    static Store load() {
        String path = System.getProperty(DATA_PROPERTY, DEFAULT_DATA);
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new Store(JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("server data file not readable: " + Paths.get(path).toAbsolutePath()
                    + " (set -D" + DATA_PROPERTY + ")", e);
        }
    }

    /** The seed data of one part of the server: the file <name>.json beside the data file. */
    public JSONObject part(String name) {
        return parts.computeIfAbsent(name, n -> {
            Path file = Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)).resolveSibling(n + ".json");
            try {
                return JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
            } catch (IOException e) {
                throw new IllegalStateException("server data file not readable: " + file.toAbsolutePath(), e);
            }
        });
    }

    /** State a part of the server keeps for as long as this server runs, made by init on first use. */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> init) {
        return (T) states.computeIfAbsent(key, k -> init.get());
    }

    /** A top-level array of the data file (empty when absent). */
    public JSONArray array(String key) {
        JSONArray a = data.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /**
     * A code sold outside this server (the shop): from now on it can be checked and used once. Type 1
     * is a VIP code (vipId 1, the CPA exam), type 2 a study package's code (packageId).
     */
    public synchronized void sellCode(String code, int type, int objectId) {
        JSONObject sold = new JSONObject(true);
        sold.put("code", code);
        sold.put("type", type);
        sold.put("examType", 3);
        sold.put(type == 1 ? "vipId" : "packageId", objectId);
        sold.put("status", 0);
        data.getJSONArray("codes").add(sold);
    }

    /**
     * Staff allow the VIP with this phone one change of exam subjects (class type) before a class is
     * given: the class status is 6 until the VIP changes them (/userapi/userFront/activeSecond).
     */
    public synchronized void allowSubjectChange(String phone) {
        byPhone(phone).vipInfo.put("canChangeSubjects", 1);
    }

    private void index(String key, String idField, Map<Long, JSONObject> into) {
        for (Object o : array(key)) {
            into.put(((JSONObject) o).getLong(idField), (JSONObject) o);
        }
    }

    public synchronized long nextId() {
        return nextId++;
    }

    public Account byToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    public Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (a.phone != null && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public Account register(String phone) {
        Account a = new Account(nextId(), phone);
        a.userName = "学员" + phone.substring(phone.length() - 4);
        accounts.put(a.id, a);
        return a;
    }

    public String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        return token;
    }

    public void revokeToken(String token) {
        tokens.remove(token);
    }

    /** Generates and keeps a 6-digit captcha for the purpose (login, forget, ...) and phone. */
    public String newCaptcha(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(purpose + ":" + phone, code);
        lastCaptcha.put(phone, code);
        // no SMS can be sent from here: the server's console is its outbox
        System.out.println("outbox: SMS to " + phone + ": " + purpose + " code " + code);
        return code;
    }

    /** True when the code is the one last sent for this purpose and phone; a match uses it up. */
    public boolean useCaptcha(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code == null || !code.equals(captchas.get(key))) {
            return false;
        }
        captchas.remove(key);
        return true;
    }

    String lastCaptcha(String phone) {
        return lastCaptcha.get(phone);
    }

    /** A shallow copy (new JSONObject(map) would share the map). */
    public static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<>(o));
    }

    public static String today() {
        return day(System.currentTimeMillis());
    }

    public static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
