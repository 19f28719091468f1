/*
 * Builds one analytics event as a JSON object and turns it into text for upload. An entry is
 * either made fresh from a Context and event name, or rebuilt from a stored JSON string. A fresh
 * entry fills top-level fields and a nested property object from device data in DataCache. Callers
 * set the type with updateType and add properties with the addKeyValue overloads. toJsonString
 * then aligns device and session ids (updating DataCache as it goes), applies rewrites for each
 * type, checks every key and value, and returns the JSON text or an empty string when the entry is
 * rejected.
 */
package com.sellatia.datacollect.entry;

import android.content.Context;
import android.text.TextUtils;

import com.sellatia.datacollect.DataCache;
import com.sellatia.datacollect.FileHelper;
import com.sellatia.datacollect.Log;
import com.sellatia.datacollect.NetWorkUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 每条数据入口
 */
public class DataEntry {

    private static final String TAG = "DataEntry";

    /**
     * Top-level event fields; the nested property object lives in mProperty and is attached under
     * "properties" only when toJsonString runs.
     */
    private JSONObject mJsonObj = new JSONObject();//key-value
    /**
     * Stays null when the stored JSON cannot be parsed or lacks a "properties" object; then every
     * addKeyValue does nothing and toJsonString returns an empty string.
     */
    private Property mProperty = null;//通用属性
    /**
     * Set only by the Context constructor; entries rebuilt from stored JSON keep it null, and
     * toJsonString passes it to FileHelper.getDeviceId as it is.
     */
    private Context mContext;//上下文

    /**
     * Creation time in milliseconds; the restoring constructor overwrites it with the stored time,
     * while the event's own "time" field is set apart from it, as a string.
     */
    public long mTimeStamp = System.currentTimeMillis();//毫秒

    /**
     * 本地数据转为DataEntity
     *
     * @param timeStamp 出现时间
     * @param jsonStr   内容
     */
    public DataEntry(long timeStamp, String jsonStr) {
        try {
            this.mTimeStamp = timeStamp;
            // A parse failure here or a missing "properties" object is swallowed by the empty
            // catch, leaving the entry half built.
            mJsonObj = new JSONObject(jsonStr);
            mProperty = new Property(mJsonObj.getJSONObject("properties"));
        } catch (Exception e) {
        }
    }

    public DataEntry(Context context, String eventName) {
        this.mContext = context;
        try {
            mJsonObj.put("distinct_id", FileHelper.getDeviceId(context));//设备id
            // Stored as a decimal string of the current milliseconds, not as a number.
            mJsonObj.put("time", System.currentTimeMillis() + "");//时间
            mJsonObj.put("event", eventName);//事件名
            mJsonObj.put("is_login", DataCache.$isLogin);//是否登录
            // user_id is added only when a user id is cached; otherwise the key is absent rather
            // than empty.
            if (!TextUtils.isEmpty(DataCache.user_id)) {
                mJsonObj.put("user_id", DataCache.user_id);//用户id
            }
            // Reads the DataCache device and session values at this moment into the property
            // object.
            mProperty = new Property(context);
        } catch (Exception r) {
        }
    }

    /**
     * Sets the event type; for "track" it first asks DataCache to refresh the track id.
     * toJsonString needs a type, so an entry serialized without calling this is rejected.
     */
    public void updateType(String type) {
        try {
            //先判断埋点类型,是track的话,就要把track_id 更新一下
            if ("track".equals(type)) {
                //更新
                DataCache.updateTrackId();
            }
            mJsonObj.put("type", type);//类型
        } catch (Exception r) {
        }

    }


    public DataEntry addKeyValue(String key, String value) {
        try {
            // Every overload writes into the nested property object, replacing any earlier value
            // for the same key, swallows failures and returns this for chaining.
            mProperty.getmJsonObj().put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public DataEntry addKeyValue(String key, Object value) {
        try {
            // With org.json a null value removes the key instead of storing null.
            mProperty.getmJsonObj().put(key, value);
        } catch (Exception e) {

        }
        return this;
    }

    public DataEntry addKeyValue(String key, int value) {
        try {
            mProperty.getmJsonObj().put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public DataEntry addKeyValue(String key, float value) {
        try {
            // The float is widened to double; NaN or infinite values make put throw, which is
            // caught, so the key is not added.
            mProperty.getmJsonObj().put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public DataEntry addKeyValue(String key, boolean value) {
        try {
            mProperty.getmJsonObj().put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * json字符串输出
     *
     * @return 结果
     */
    public String toJsonString() {
        try {
            // Attaches the current properties on each call, so calling again serializes the latest
            // state.
            mJsonObj.put("properties", mProperty.getmJsonObj());//所有扩展属性
            // getString throws when "type" was never set; the outer catch then returns an empty
            // string.
            String type = mJsonObj.getString("type");
            if (TextUtils.isEmpty(type)) {
                return "";
            } else if ("track".equals(type)) {
                // Only "track" events need a non-empty event name.
                String event = mJsonObj.getString("event");
                if (TextUtils.isEmpty(event)) {
                    Log.d(TAG, "event\u4e0d\u5141\u8bb8\u4e3a\u7a7a\uff0c\u5df2\u53d6\u6d88");
                    return "";
                }
            } else {
                // Putting null removes the key, so every non-track type, trackSignUp included, is
                // sent without an event name or jx_track_id.
                mJsonObj.put("event", null);
                mProperty.getmJsonObj().put("jx_track_id", null);
            }

            if ("trackSignUp".equals(type)) {
                // trackSignUp is reported as profileSet; the type is rewritten after the removal
                // above, so this order of steps matters.
                mJsonObj.put("type", "profileSet");//类型 "profileSet"上报用户属性
                //追加字段anonymous_id
                mProperty.getmJsonObj().put("anonymous_id", DataCache.anonymous_id);
                //注册类型有值,不追加
                if (!mProperty.getmJsonObj().has("register_id")) {
                    // A register_id added by the caller wins over the cached one.
                    mProperty.getmJsonObj().put("register_id", DataCache.register_id);
                }

            }
            try {
                // If either cached id is empty, both are reset to the device id so they stay
                // equal.
                if (TextUtils.isEmpty(DataCache.$device_id) || TextUtils.isEmpty(DataCache.distinct_id)) {
                    //任一为空时,都赋成设备id
                    DataCache.$device_id = FileHelper.getDeviceId(mContext);                                                               //设备id
                    DataCache.distinct_id = FileHelper.getDeviceId(mContext);
                }
            } catch (Exception e) {

            }

            //把两个字段都弄成一致的  jx_device_id  distinct_id
            String localId = FileHelper.getDeviceId(mContext);
            // Both device-id fields are overwritten with a fresh device id, replacing the value
            // Property copied from DataCache.
            mProperty.getmJsonObj().put("jx_device_id", localId);
            mJsonObj.put("distinct_id", localId);
            if (TextUtils.isEmpty(DataCache.session_id)) {
                // The session id is made on first need from the md5 helper's output for the device
                // id, an underscore and the current milliseconds, and stays in DataCache for later
                // entries.
                DataCache.session_id = DataCache.md5(localId) + "_" + System.currentTimeMillis();
            }
            // Fills session_id only when the entry's own value is empty, so a restored entry keeps
            // its original session.
            if (TextUtils.isEmpty(mProperty.getmJsonObj().getString("session_id"))) {
                mProperty.getmJsonObj().put("session_id", DataCache.session_id);
            }
            //分别校验 属性 和key-value的值
            if (mProperty != null && mProperty.getmJsonObj() != null) {
                // Key rules: first character an ASCII letter, at most MAX_KEY_LENGTH characters,
                // only letters, digits and underscore. "jx_brand" passes, while "1st", "user-name"
                // or a 51-character key rejects the whole entry.
                Iterator<String> iterator = mProperty.getmJsonObj().keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    try {
                        // An empty key makes charAt throw; the catch skips the name checks, so
                        // only the value length is tested.
                        char firstLetter = key.charAt(0);
                        //规则->首字母必须为字母
                        if ((firstLetter >= 'a' && firstLetter <= 'z')
                                || (firstLetter >= 'A' && firstLetter <= 'Z')) {
                            //字段最大长度
                            if (key.length() > MAX_KEY_LENGTH) {
                                Log.d(TAG, key + "\u5f02\u5e38\uff0c\u5df2\u53d6\u6d88");
                                return "";
                            }
                            if (!key.matches("^[0-9a-zA-Z_]{1,}$")) {
                                Log.d(TAG, key + "\u5f02\u5e38\uff0c\u5df2\u53d6\u6d88");
                                return "";
                            }
                        } else {
                            Log.d(TAG, key + "\u5f02\u5e38\uff0c\u5df2\u53d6\u6d88");
                            return "";
                        }
                    } catch (Exception e) {
                    }
                    try {
                        // getString coerces non-string values, so numbers and booleans are
                        // measured by their text form; a value longer than MAX_VALUE_LENGTH
                        // rejects the entry.
                        if (mProperty.getmJsonObj().getString(key).length() > MAX_VALUE_LENGTH) {
                            Log.d(TAG, "\u8d85\u957f\u4e86");
                            return "";
                        }
                    } catch (Exception e) {
                    }

                }
            }
            // Top-level fields get the same checks; "properties" here holds the whole property
            // object, so its full text must also fit within MAX_VALUE_LENGTH.
            Iterator<String> iterator = mJsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    char firstLetter = key.charAt(0);
                    //规则->首字母必须为字母
                    if ((firstLetter >= 'a' && firstLetter <= 'z')
                            || (firstLetter >= 'A' && firstLetter <= 'Z')) {
                        //字段最大长度
                        if (key.length() > MAX_KEY_LENGTH) {
                            Log.d(TAG, key + "\u5f02\u5e38\uff0c\u5df2\u53d6\u6d88");
                            return "";
                        }
                        if (!key.matches("^[0-9a-zA-Z_]{1,}$")) {
                            Log.d(TAG, key + "\u5f02\u5e38\uff0c\u5df2\u53d6\u6d88");
                            return "";
                        }
                    } else {
                        Log.d(TAG, key + "\u5f02\u5e38\uff0c\u5df2\u53d6\u6d88");
                        return "";
                    }
                } catch (Exception e) {
                }
                try {
                    if (mJsonObj.getString(key).length() > MAX_VALUE_LENGTH) {
                        Log.d(TAG, "\u8d85\u957f\u4e86");
                        return "";
                    }
                } catch (Exception e) {
                }

            }
            return mJsonObj.toString();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 每条日志信息，属性
     */
    public static class Property {
        /**
         * Replaced by the JSONObject constructor; the Context constructor fills this default
         * instance.
         */
        private JSONObject mJsonObj = new JSONObject();
        private Context mContext;

        public Property(JSONObject object) {
            // Keeps the given object itself, so changes made through getmJsonObj also show in the
            // caller's object.
            mJsonObj = object;
        }

        public Property(Context context) {
            mContext = context;
            // A null DataCache value removes its key rather than storing null.
            try {
                //手机品牌
                mJsonObj.put("jx_brand", DataCache.$brand);
                //制造商品牌
                mJsonObj.put("jx_manufacturer", DataCache.$manufacturer);
                //操作系统类型
                mJsonObj.put("jx_os", "android");
                //设备型号
                mJsonObj.put("jx_device_mode", DataCache.$device_mode);
                //系统版本
                mJsonObj.put("jx_os_version", DataCache.$os_version);
                //设备id
                mJsonObj.put("jx_device_id", DataCache.$device_id);
                //屏幕高度
                mJsonObj.put("jx_screen_height", DataCache.$screen_height);
                //屏幕宽度
                mJsonObj.put("jx_screen_width", DataCache.$screen_width);

                //当前网络 4g等
                mJsonObj.put("jx_network_type", NetWorkUtil.getNetworkState(context));
                //库的标签
                mJsonObj.put("jx_lib", "android");

                //库的版本
                mJsonObj.put("jx_lib_version", DataCache.$lib_version);

                //App版本名称
                mJsonObj.put("jx_app_version", DataCache.$app_version);
                //下载来源
                mJsonObj.put("jx_download_source", DataCache.$download_source);
                //页面埋点id
                mJsonObj.put("jx_track_id", DataCache.jx_track_id);
                //会话id
                mJsonObj.put("session_id", DataCache.session_id);
                //是否是js上报字段
                mJsonObj.put("jx_js_source", DataCache.jx_js_source);

                // Location is added only for a non-negative longitude, latitude along with it,
                // both as strings; a longitude of -1 leaves out both keys.
                if (DataCache.jx_longitude >= 0) {
                    //经度
                    mJsonObj.put("jx_longitude", String.valueOf(DataCache.jx_longitude));
                    //纬度
                    mJsonObj.put("jx_latitude", String.valueOf(DataCache.jx_latitude));
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns the live object, not a copy; every addition and check in DataEntry goes through
         * it.
         */
        public JSONObject getmJsonObj() {
            return mJsonObj;
        }
    }

    /**
     * Limits checked in toJsonString: key length in characters, and length of each value's string
     * form.
     */
    public static final int MAX_KEY_LENGTH = 50;
    public static final int MAX_VALUE_LENGTH = 8192;
}
