// Part of the replacement backend (see AppServer): accounts. Phone + MD5 password login, SMS
// captcha login that registers unknown phones (captchas are kept server-side, no SMS is sent:
// AppServer.lastCaptcha(phone) reads them), tokens, profile, global settings, password reset,
// change of login phone and of a VIP's contact phone, study tags (groups in common.json), and
// WeChat login/binding together with a stand-in for WeChat's own OAuth endpoints.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

final class UserApi {

    private UserApi() {
    }

    static void register(AppServer s) {
        String u = "/userapi/userFront/";
        s.route(u + "getLoginCaptcha", r -> sendCaptcha(r, "login", r.q("phone")));
        s.route(u + "captchaLogin", UserApi::captchaLogin);
        s.route(u + "login", UserApi::login);
        s.route(u + "info", r -> userInfo(r.store, r.user()));
        s.route(u + "updateUserInfo", UserApi::updateUserInfo);
        s.route(u + "logout", r -> {
            r.user();
            r.store.revokeToken(r.token());
            return null;
        });
        s.route(u + "globalSetting", r -> setting(r.userOrNull()));
        s.route(u + "updateGlobalSetting", r -> {
            setting(r.user()).putAll(r.body());
            return null;
        });
        s.route(u + "isNotVipUserInChatGroup", r -> r.user().inChatGroup);
        s.route(u + "getForgetPasswordCaptcha", r -> {
            if (r.store.byPhone(phone(r.q("phone"))) == null) {
                throw new ApiError(1, "该手机号未注册");
            }
            sendCaptcha(r, "password", r.q("phone"));
            JSONObject back = new JSONObject();
            back.put("isBack", false);
            return back;
        });
        s.route(u + "updatePasswordForGet", UserApi::resetPassword);
        s.route(u + "getUpdatePasswordCaptcha", r -> {
            if (!phone(r.q("phone")).equals(r.user().phone)) {
                throw new ApiError(1, "请使用当前账号绑定的手机号");
            }
            return sendCaptcha(r, "password", r.q("phone"));
        });
        s.route(u + "updatePassword", r -> {
            if (!phone(r.body().getString("phone")).equals(r.user().phone)) {
                throw new ApiError(1, "请使用当前账号绑定的手机号");
            }
            return resetPassword(r);
        });
        // change of login phone: the old phone is proven by a code first, then the new one
        s.route(u + "getOldPhoneValidCaptcha", r -> sendCaptcha(r, "oldPhone", own(r, r.q("phone")).phone));
        s.route(u + "oldPhoneValid", r -> {
            Account a = own(r, r.q("phone"));
            if (!r.store.useCaptcha("oldPhone", a.phone, r.q("captcha"))) {
                throw new ApiError(1, "验证码错误或已过期");
            }
            oldPhoneValid(r).add(a.id);
            return null;
        });
        s.route(u + "getNewPhoneValidCaptcha", r -> sendCaptcha(r, "newPhone", freePhone(r, validOld(r))));
        s.route(u + "bindNewPhone", r -> {
            Account a = validOld(r);
            String phone = freePhone(r, a);
            if (!r.store.useCaptcha("newPhone", phone, r.q("captcha"))) {
                throw new ApiError(1, "验证码错误或已过期");
            }
            a.phone = phone;
            oldPhoneValid(r).remove(a.id);
            return null;
        });
        // a VIP's contact phone (vipInfo.telephone)
        s.route(u + "getSetTelephoneCaptcha", r -> {
            vip(r);
            return sendCaptcha(r, "telephone", r.q("phone"));
        });
        s.route(u + "setTelephone", r -> {
            Account a = vip(r);
            String phone = phone(r.body().getString("phone"));
            if (!r.store.useCaptcha("telephone", phone, r.body().getString("captcha"))) {
                throw new ApiError(1, "验证码错误或已过期");
            }
            a.vipInfo.put("telephone", phone);
            return null;
        });
        // study tags: groups of the data file common.json, the account's pick per group type
        s.route("/courseapi/courseTag/front/selectUserTags", UserApi::selectUserTags);
        s.route(u + "saveUserTags", r -> {
            Account a = r.user();
            Map<Integer, Integer> picks = new HashMap<>();
            for (Object o : r.body().getJSONArray("tags") == null ? new JSONArray() : r.body().getJSONArray("tags")) {
                JSONObject t = (JSONObject) o;
                if (tag(r, t.getIntValue("type"), t.getIntValue("tagId")) == null) {
                    throw new ApiError(1, "标签不存在");
                }
                picks.put(t.getIntValue("type"), t.getIntValue("tagId"));
            }
            if (picks.isEmpty()) {
                throw new ApiError(1, "请选择标签");
            }
            userTags(r).computeIfAbsent(a.id, k -> new HashMap<>()).putAll(picks);
            return null;
        });
        s.route(u + "listExamTypeSubjectTree", r -> r.store.array("examTypes"));
        s.route(u + "addressInfo", r -> r.store.array("regions"));

        String w = "/userapi/weiChatLogin/front/";
        s.route(w + "v2/login", r -> {
            Account a = byUnionid(r.store, r.body().getString("unionid"));
            if (a == null) {
                throw new ApiError(20016, "该微信未绑定手机号");
            }
            return token(r.store, a);
        });
        s.route(w + "bindPhoneCaptcha", r -> sendCaptcha(r, "bind", r.q("phone")));
        s.route(w + "bindPhone", r -> {
            JSONObject b = r.body();
            String phone = phone(b.getString("phone"));
            if (!r.store.useCaptcha("bind", phone, b.getString("captcha"))) {
                throw new ApiError(1, "验证码错误");
            }
            Account a = r.store.byPhone(phone);
            return token(r.store, bindWeChat(r.store, a != null ? a : r.store.register(phone), b.getJSONObject("oauthQO")));
        });
        s.route(w + "rebind", r -> {
            bindWeChat(r.store, r.user(), r.body());
            return null;
        });
        s.route(w + "unbind", r -> {
            Account a = r.user();
            a.unionid = null;
            a.wxNickName = null;
            return null;
        });

        // WeChat's OAuth API (WeChatApiInterface): the code stands for one WeChat user.
        s.route("/sns/oauth2/access_token", r -> {
            String code = r.q("code");
            JSONObject o = new JSONObject(true);
            // Only a missing or empty code is refused here. WeChat also checks the appid and
            // secret, which are ignored here. WeChat also refuses a code that has expired or was
            // already used, while here the same code can be exchanged any number of times and
            // always gives the same openid and unionid.
            if (code == null || code.isEmpty()) {
                o.put("errcode", 40029);
                o.put("errmsg", "invalid code");
            } else {
                // This reply has no refresh_token or scope field, both of which WeChat's token
                // reply carries.
                o.put("access_token", "wxat_" + code);
                o.put("expires_in", 7200);
                o.put("openid", "openid_" + code);
                o.put("unionid", "unionid_" + code);
            }
            return new AppServer.Raw(o);
        });
        s.route("/sns/userinfo", r -> {
            String token = r.q("access_token");
            JSONObject o = new JSONObject(true);
            // The token is checked only by its prefix and the openid it encodes, so a token that
            // was never issued is still accepted when the two match. WeChat checks the token
            // against the ones it issued.
            if (token == null || !token.startsWith("wxat_") || !("openid_" + token.substring(5)).equals(r.q("openid"))) {
                o.put("errcode", 40001);
                o.put("errmsg", "invalid credential");
            } else {
                // WeChat's user info also carries sex, province, city, country and privilege. This
                // reply leaves them out, gives a nickname built from the code and sends an empty
                // avatar URL.
                String code = token.substring(5);
                o.put("openid", "openid_" + code);
                o.put("unionid", "unionid_" + code);
                o.put("nickname", "微信用户" + code);
                o.put("headimgurl", "");
            }
            return new AppServer.Raw(o);
        });
    }

    /** The logged-in account when the phone is its own. */
    private static Account own(Req r, String phone) {
        Account a = r.user();
        if (!phone(phone).equals(a.phone)) {
            throw new ApiError(1, "请使用当前账号绑定的手机号");
        }
        return a;
    }

    /** Accounts whose old phone passed its code (oldPhoneValid), for the new phone's steps. */
    private static Set<Long> oldPhoneValid(Req r) {
        return r.store.state("oldPhoneValid", HashSet::new);
    }

    private static Account validOld(Req r) {
        Account a = own(r, r.q("oldPhone"));
        if (!oldPhoneValid(r).contains(a.id)) {
            throw new ApiError(1, "请先验证原手机号");
        }
        return a;
    }

    /** The requested new phone, when no account uses it yet. */
    private static String freePhone(Req r, Account a) {
        String phone = phone(r.q("newPhone"));
        if (phone.equals(a.phone)) {
            throw new ApiError(1, "新手机号不能与原手机号相同");
        }
        if (r.store.byPhone(phone) != null) {
            throw new ApiError(1, "该手机号已注册");
        }
        return phone;
    }

    private static Account vip(Req r) {
        Account a = r.user();
        if (a.vipInfo == null) {
            throw new ApiError(1, "您还不是VIP学员");
        }
        return a;
    }

    private static Map<Long, Map<Integer, Integer>> userTags(Req r) {
        return r.store.state("userTags", HashMap::new);
    }

    private static JSONObject tag(Req r, int type, int tagId) {
        for (Object g : r.store.part("common").getJSONArray("tagGroups")) {
            if (((JSONObject) g).getIntValue("type") != type) continue;
            for (Object t : ((JSONObject) g).getJSONArray("tags")) {
                if (((JSONObject) t).getIntValue("id") == tagId) return (JSONObject) t;
            }
        }
        return null;
    }

    /** UserTagsBean list: the groups of the asked types in the asked order, with the account's picks. */
    private static Object selectUserTags(Req r) {
        Account a = r.userOrNull();
        Map<Integer, Integer> picks = a == null ? null : userTags(r).get(a.id);
        JSONArray out = new JSONArray();
        for (String type : (r.q("types") == null ? "" : r.q("types")).split(",")) {
            for (Object g : r.store.part("common").getJSONArray("tagGroups")) {
                JSONObject group = (JSONObject) g;
                if (!type.trim().equals(group.getString("type"))) continue;
                JSONObject o = Store.copy(group);
                Integer pick = picks == null ? null : picks.get(group.getIntValue("type"));
                if (pick != null) {
                    o.put("selectId", pick);
                    o.put("ownTypeName", tag(r, group.getIntValue("type"), pick).getString("content"));
                }
                out.add(o);
            }
        }
        return out;
    }

    private static Object sendCaptcha(Req r, String purpose, String phone) {
        r.store.newCaptcha(purpose, phone(phone));
        return null;
    }

    private static Object captchaLogin(Req r) {
        String phone = phone(r.q("phone"));
        if (!r.store.useCaptcha("login", phone, r.q("captcha"))) {
            throw new ApiError(1, "验证码错误或已过期");
        }
        Account a = r.store.byPhone(phone);
        return token(r.store, a != null ? a : r.store.register(phone));
    }

    private static Object login(Req r) {
        Account a = r.store.byPhone(phone(r.body().getString("phone")));
        String password = r.body().getString("password");
        if (a == null || a.password == null || password == null || !a.password.equalsIgnoreCase(password)) {
            throw new ApiError(1, "账号或密码错误");
        }
        return token(r.store, a);
    }

    private static Object resetPassword(Req r) {
        JSONObject b = r.body();
        String phone = phone(b.getString("phone"));
        Account a = r.store.byPhone(phone);
        if (a == null) {
            throw new ApiError(1, "该手机号未注册");
        }
        if (!r.store.useCaptcha("password", phone, b.getString("captcha"))) {
            throw new ApiError(1, "验证码错误或已过期");
        }
        String password = b.getString("password");
        if (password == null || password.isEmpty()) {
            throw new ApiError(1, "请输入新密码");
        }
        a.password = password;
        return null;
    }

    private static Object updateUserInfo(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        if (b.containsKey("userName")) {
            String name = b.getString("userName");
            if (name == null || name.trim().isEmpty()) {
                throw new ApiError(1, "昵称不能为空");
            }
            a.userName = name.trim();
        }
        if (b.containsKey("avatar")) a.avatar = b.getString("avatar");
        if (b.containsKey("provinceId")) a.provinceId = b.getInteger("provinceId");
        if (b.containsKey("cityId")) a.cityId = b.getInteger("cityId");
        if (b.containsKey("sex")) a.sex = b.getIntValue("sex");
        if (b.containsKey("ageRangeType")) a.ageRangeType = b.getIntValue("ageRangeType");
        if (b.containsKey("educationType")) a.educationType = b.getIntValue("educationType");
        if (b.containsKey("examTypeArray")) a.examTypeArray = b.getString("examTypeArray");
        if (b.containsKey("learnStatus")) a.learnStatus = b.getIntValue("learnStatus");
        return null;
    }

    /** The account as the app's UserInfoBean. */
    static JSONObject userInfo(Store store, Account a) {
        JSONObject o = new JSONObject(true);
        o.put("userId", a.id);
        o.put("phone", a.phone);
        o.put("avatar", a.avatar);
        o.put("userName", a.userName);
        o.put("sex", a.sex);
        o.put("ageRangeType", a.ageRangeType);
        o.put("educationType", a.educationType);
        o.put("examTypeArray", a.examTypeArray);
        o.put("learnStatus", a.learnStatus);
        o.put("isBack", false);
        o.put("env", "local");
        o.put("vipInfo", a.vipInfo);
        if (a.provinceId != null || a.cityId != null) {
            JSONObject address = new JSONObject();
            address.put("province", region(store, a.provinceId));
            address.put("city", region(store, a.cityId));
            o.put("address", address);
        }
        if (a.unionid != null) {
            JSONObject oauth = new JSONObject();
            oauth.put("oauthType", 1);
            oauth.put("nickName", a.wxNickName);
            o.put("oauthDTO", oauth);
        }
        return o;
    }

    /** The account's global settings (defaults for a guest or a new account). */
    static JSONObject setting(Account a) {
        if (a != null && a.setting != null) {
            return a.setting;
        }
        JSONObject o = new JSONObject(true);
        o.put("topicNumType", 1);
        o.put("wrongTimes", 1);
        o.put("fontSizeType", 2);
        o.put("switchModel", 1);
        o.put("speed", 1.0f);
        o.put("exportModel", 0);
        o.put("removeWrongModel", 1);
        o.put("memoryCard", 1);
        if (a != null) {
            a.setting = o;
        }
        return o;
    }

    private static JSONObject region(Store store, Integer id) {
        if (id == null) {
            return null;
        }
        for (Object p : store.array("regions")) {
            JSONObject province = (JSONObject) p;
            if (id.equals(province.getInteger("id"))) {
                return strip(province);
            }
            for (Object c : province.getJSONArray("children")) {
                if (id.equals(((JSONObject) c).getInteger("id"))) {
                    return strip((JSONObject) c);
                }
            }
        }
        return null;
    }

    private static JSONObject strip(JSONObject region) {
        JSONObject o = Store.copy(region);
        o.remove("children");
        return o;
    }

    private static Account byUnionid(Store store, String unionid) {
        for (Account a : store.accounts.values()) {
            if (unionid != null && unionid.equals(a.unionid)) {
                return a;
            }
        }
        return null;
    }

    private static Account bindWeChat(Store store, Account a, JSONObject oauth) {
        String unionid = oauth == null ? null : oauth.getString("unionid");
        if (unionid == null || unionid.isEmpty()) {
            throw new ApiError(1, "微信授权信息缺失");
        }
        Account other = byUnionid(store, unionid);
        if (other != null && other != a) {
            throw new ApiError(1, "该微信已绑定其他账号");
        }
        a.unionid = unionid;
        a.wxNickName = oauth.getString("nickName");
        if (a.avatar == null) {
            a.avatar = oauth.getString("avatar");
        }
        return a;
    }

    private static JSONObject token(Store store, Account a) {
        JSONObject o = new JSONObject();
        o.put("accessToken", store.issueToken(a));
        return o;
    }

    /** Checks a mainland mobile number (11 digits starting with 1). */
    static String phone(String phone) {
        if (phone == null || !phone.trim().matches("1\\d{10}")) {
            throw new ApiError(1, "请输入正确的手机号");
        }
        return phone.trim();
    }
}
