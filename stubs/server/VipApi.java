// Part of the replacement backend (see AppServer): VIP activation codes (sold through Store.sellCode;
// the data file ships none). Checking a code (its class
// types from data.json "vipClassTypes"), activating it for the logged-in account (the code is used
// up, the account gets its vipInfo and the delivery address is kept on the code), the VIP's
// class status (the classes in my.json "vipClasses") and a change of the VIP's subjects (class type)
// where staff allowed one (Store.allowSubjectChange).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

import server.AppServer.ApiError;
import server.AppServer.Req;
import server.Store.Account;

final class VipApi {

    private VipApi() {
    }

    static void register(AppServer s) {
        s.route("/mallapi/codeCollection/front/checkCode", r -> checked(r.store, r.user(), r.q("code")));
        s.route("/userapi/userFront/active", VipApi::active);
        s.route("/userapi/userVip/front/classInfo", r -> classInfo(r.store, r.user()));
        s.route("/userapi/userFront/activeSecond", VipApi::activeSecond);
    }

    /** The unused VIP code as the app's VerVipCodeBean, with the class types it can be used for. */
    private static JSONObject checked(Store store, Account a, String text) {
        JSONObject code = vipCode(store, text);
        if (a.vipInfo != null) {
            throw new ApiError(1, "您已是VIP会员，无需重复激活");
        }
        JSONObject o = new JSONObject(true);
        o.put("id", store.array("codes").indexOf(code) + 1);
        o.put("code", code.getString("code"));
        o.put("type", code.getIntValue("type"));
        o.put("examType", code.getIntValue("examType"));
        o.put("objectId", code.getIntValue("vipId"));
        o.put("status", code.getIntValue("status"));
        o.put("classTypes", classTypes(store, code.getIntValue("vipId")));
        return o;
    }

    private static Object active(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        JSONObject code = vipCode(r.store, b.getString("code"));
        if (a.vipInfo != null) {
            throw new ApiError(1, "您已是VIP会员，无需重复激活");
        }
        JSONObject classType = classType(r.store, code.getIntValue("vipId"), b);
        String name = realName(b);
        String phone = UserApi.phone(b.getString("phone"));
        JSONObject address = address(b);
        code.put("status", 1);
        code.put("userId", a.id);
        code.put("realName", name.trim());
        code.put("address", address);
        JSONObject vip = new JSONObject(true);
        vip.put("id", a.id);
        vip.put("vipId", code.getIntValue("vipId"));
        vip.put("examType", code.getIntValue("examType"));
        vip.put("classTypeId", classType.getIntValue("id"));
        vip.put("classTypeBeginTime", System.currentTimeMillis());
        vip.put("year", Calendar.getInstance().get(Calendar.YEAR));
        vip.put("telephone", phone);
        vip.put("classStatus", 0);
        vip.put("isExpire", false);
        a.vipInfo = vip;
        return null;
    }

    /** The class types (subject combinations) of the VIP product. */
    private static JSONArray classTypes(Store store, int vipId) {
        JSONArray types = new JSONArray();
        for (Object t : store.array("vipClassTypes")) {
            if (((JSONObject) t).getIntValue("vipId") == vipId) {
                types.add(t);
            }
        }
        return types;
    }

    /** The class type of the VIP product chosen in the request (classTypeId); else the refusal. */
    private static JSONObject classType(Store store, int vipId, JSONObject b) {
        for (Object t : store.array("vipClassTypes")) {
            JSONObject type = (JSONObject) t;
            if (type.getIntValue("vipId") == vipId && type.getInteger("id").equals(b.getInteger("classTypeId"))) {
                return type;
            }
        }
        throw new ApiError(1, "请选择考试科目");
    }

    private static String realName(JSONObject b) {
        String name = b.getString("realName");
        if (name == null || name.trim().isEmpty()) {
            throw new ApiError(1, "请输入真实姓名");
        }
        return name.trim();
    }

    private static JSONObject address(JSONObject b) {
        JSONObject address = b.getJSONObject("umsUserAddressQO");
        if (address == null || address.getString("detail") == null || address.getString("receiver") == null) {
            throw new ApiError(1, "请填写收货地址");
        }
        return address;
    }

    /** A VIP allowed a change takes the class type of the request; the change is used up. */
    private static Object activeSecond(Req r) {
        Account a = r.user();
        JSONObject b = r.body();
        if (a.vipInfo == null || a.vipInfo.getIntValue("canChangeSubjects") != 1) {
            throw new ApiError(1, "当前不能更换学习科目");
        }
        JSONObject classType = classType(r.store, a.vipInfo.getIntValue("vipId"), b);
        realName(b);
        UserApi.phone(b.getString("phone"));
        address(b);
        a.vipInfo.put("classTypeId", classType.getIntValue("id"));
        a.vipInfo.remove("canChangeSubjects");
        return null;
    }

    /**
     * VipClassInfoBean of the VIP's class (my.json "vipClasses"; staff put a VIP into one by setting
     * vipInfo.classId): 1 not a VIP, 2 waiting to be put into a class, 3 class opens in data days,
     * 4 class open (data: the class group's QR), 5 class open with a head teacher only (data: the
     * teacher's QR), 6 a change of subjects allowed (data: the class types of the VIP product).
     */
    static JSONObject classInfo(Store store, Account a) {
        JSONObject o = new JSONObject(true);
        JSONObject vipClass = null;
        if (a.vipInfo != null && a.vipInfo.get("classId") != null) {
            for (Object c : store.part("my").getJSONArray("vipClasses")) {
                if (((JSONObject) c).getIntValue("id") == a.vipInfo.getIntValue("classId")) {
                    vipClass = (JSONObject) c;
                }
            }
        }
        if (a.vipInfo == null) {
            o.put("status", 1);
        } else if (a.vipInfo.getIntValue("canChangeSubjects") == 1) {
            o.put("status", 6);
            o.put("data", classTypes(store, a.vipInfo.getIntValue("vipId")));
        } else if (vipClass == null) {
            o.put("status", 2);
        } else if (vipClass.getLongValue("openTime") > System.currentTimeMillis()) {
            long ms = vipClass.getLongValue("openTime") - System.currentTimeMillis();
            o.put("status", 3);
            o.put("data", (ms + 86400000L - 1) / 86400000L);
        } else if (vipClass.getString("classQr") != null) {
            o.put("status", 4);
            o.put("data", vipClass.getString("classQr"));
        } else {
            o.put("status", 5);
            o.put("data", vipClass.getString("teacherQr"));
        }
        return o;
    }

    /** The VIP code entry of the data file for the entered text, unused; else the refusal. */
    private static JSONObject vipCode(Store store, String text) {
        String entered = text == null ? "" : text.trim();
        for (Object c : store.array("codes")) {
            JSONObject code = (JSONObject) c;
            if (code.getIntValue("type") == 1 && code.getString("code").equalsIgnoreCase(entered)) {
                if (code.getIntValue("status") != 0) {
                    throw new ApiError(1, "该激活码已被使用");
                }
                return code;
            }
        }
        throw new ApiError(1, "激活码不存在，请核对后重新输入");
    }
}
