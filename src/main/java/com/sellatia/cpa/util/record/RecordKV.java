/*
 * Stores per-user study-time records as JSON strings in one multi-process MMKV file, under
 * dash-separated keys whose first segment is the user id and second the course type. generateKey
 * builds keys from a CoursePlayInfo, getKey parses them back into numbers, and getTimeEntity and
 * saveTimeEntity convert between stored JSON and RecordTimeEntity. The list and Baidu lookups scan
 * every key and keep only those whose first segment equals the current user's id.
 */
package com.sellatia.cpa.util.record;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.mvp.bean.request.RecordTimeEntity;
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class RecordKV {
    public static final String RECORD_TIME_KV_FILE = "RECORD_TIME_NEW_KV_FILE";


    /**
     * Synchronized on the class, like addStudyTime, so within one process a write cannot
     * interleave with an addStudyTime update.
     */
    public static synchronized void updateTime(String key, String value) {
        LogUtils.vTag("RecordKV", "updateTime key = " + key + "  value = " + value);
        getKV().putString(key, value);
    }

    public static String getTime(String key) {
        return getKV().getString(key, "");
    }

    public static RecordTimeEntity getTimeEntity(String key) {
        RecordTimeEntity recordTimeEntity = null;
        try {
            recordTimeEntity = JSON.parseObject(getTime(key), RecordTimeEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When parsing throws or yields null, a fresh entity is rebuilt from the key and returned
        // without being saved. Index 1 is the course type; type 2 keys hold the Baidu course id at
        // index 2, other keys hold courseId, sectionId, packageId and planId at indexes 2 to 5.
        // Example: "7-0-12-34-0-5" gives type 0, course 12, section 34, package 0, plan 5. A key
        // with fewer than two segments or a non-numeric segment throws here.
        if (recordTimeEntity == null) {
            recordTimeEntity = new RecordTimeEntity();
            recordTimeEntity.key = key;
            String[] separatedKeys = key.split("-");
            recordTimeEntity.courseType = Integer.valueOf(separatedKeys[1]);
            if ("2".equals(separatedKeys[1])) {
                recordTimeEntity.newBdpanCourseId = Long.valueOf(separatedKeys[2]);
            } else {
                for (int i = 0; i < separatedKeys.length; i++) {
                    if (i == 2) {
                        recordTimeEntity.courseId = Long.valueOf(separatedKeys[i]);
                    }
                    if (i == 3) {
                        recordTimeEntity.sectionId = Long.valueOf(separatedKeys[i]);
                    }

                    if (i == 4) {
                        recordTimeEntity.packageId = Long.valueOf(separatedKeys[i]);
                    }
                    if (i == 5) {
                        recordTimeEntity.planId = Long.valueOf(separatedKeys[i]);
                    }

                }

            }
        }
        return recordTimeEntity;
    }

    public static void saveTimeEntity(String key, RecordTimeEntity recordTimeEntity) {
        updateTime(key, timeEntityToString(recordTimeEntity));
    }

    public static String timeEntityToString(RecordTimeEntity recordTimeEntity) {
        // A null entity is stored as an empty string, which later reads back as a rebuilt entity.
        if (recordTimeEntity == null) return "";
        return JSON.toJSONString(recordTimeEntity);
    }

    public static void remove(String key) {
        getKV().remove(key);
    }

    /**
     * Adds a signed delta to the stored study time, floors it at zero, saves and returns it, all
     * under the class lock. Example: 30 plus -60 gives -30, so 0 is saved and returned; 59 plus 1
     * returns 60.
     */
    public static synchronized Long addStudyTime(String key, Long studyTime) {
        RecordTimeEntity recordTimeEntity = getTimeEntity(key);
        recordTimeEntity.studyTime = recordTimeEntity.studyTime + studyTime;
        if (recordTimeEntity.studyTime <= 0) {
            recordTimeEntity.studyTime = 0L;
            saveTimeEntity(key, recordTimeEntity);
            return 0L;
        } else {
            saveTimeEntity(key, recordTimeEntity);
            return recordTimeEntity.studyTime;
        }
    }

    public static Long clearStudyTime(String key) {
        RecordTimeEntity recordTimeEntity = getTimeEntity(key);
        recordTimeEntity.studyTime = 0L;
        saveTimeEntity(key, recordTimeEntity);
        return recordTimeEntity.studyTime;
    }

    private static MMKV getKV() {
        // Looks up the named instance on every call; multi-process mode lets other processes of
        // the app share the same file.
        return MMKV.mmkvWithID(RECORD_TIME_KV_FILE, MMKV.MULTI_PROCESS_MODE);
    }


    public static List<RecordTimeEntity> getList() {
        List<RecordTimeEntity> list = new ArrayList<>(0);
        String[] keys = getKV().allKeys();
        long userId = MyApplication.Companion.getContext().getUserID();
        if (keys == null) return list;
        for (String key : keys) {
            Long[] itemKey = RecordKV.getKey(key);
            if (itemKey[0].longValue() == userId) {
                list.add(getTimeEntity(key));
            }
        }
        return list;
    }

    /**
     * Among the current user's type-2 records, returns the one with the largest lastUpdateTime,
     * keeping the first seen on ties, or null when there is none.
     */
    public static RecordTimeEntity getLastBaiduTimeEntity() {
        String[] keys = getKV().allKeys();
        if (keys == null) return null;
        long userId = MyApplication.Companion.getContext().getUserID();
        RecordTimeEntity lastTimeEntity = null;
        for (String itemKey : keys) {
            Long[] key = getKey(itemKey);
            if (key[0].longValue() != userId) continue;
            if (key[1].longValue() != 2) continue;
            if (lastTimeEntity == null) {
                lastTimeEntity = getTimeEntity(itemKey);
                continue;
            }
            RecordTimeEntity timeEntity = getTimeEntity(itemKey);
            if (lastTimeEntity.lastUpdateTime < timeEntity.lastUpdateTime) {
                lastTimeEntity = timeEntity;
            }

        }
        return lastTimeEntity;
    }


    /**
     * Returns the first current-user type-2 record, in the store's key order, whose Baidu course
     * id matches, or null.
     */
    public static RecordTimeEntity getBaiduTimeEntity(long newBdpanCourseId) {
        String[] keys = getKV().allKeys();
        if (keys == null) return null;
        long userId = MyApplication.Companion.getContext().getUserID();
        for (String itemKey : keys) {
            Long[] key = getKey(itemKey);
            if (key[0].longValue() != userId) continue;
            if (key[1].longValue() != 2) continue;

            RecordTimeEntity timeEntity = getTimeEntity(itemKey);
            if (timeEntity.newBdpanCourseId == newBdpanCourseId) {
                return timeEntity;
            }
        }
        return null;
    }

    /**
     * Types below 2 give userId-type-courseId-sectionId-packageId-planId, writing a null package
     * or plan as 0; type 2 appends the Baidu course id only when non-null; other types stop at
     * userId-type. Example: user 7, type 0, course 12, section 34, no package, plan 5 gives
     * "7-0-12-34-0-5".
     */
    public static String generateKey(CoursePlayInfo playInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append(MyApplication.Companion.getContext().getUserID());
        builder.append("-");
        builder.append(playInfo.getCourseType());
        if (playInfo.getCourseType() < 2) {

            builder.append("-");
            builder.append(playInfo.getCourseId());
            builder.append("-");
            builder.append(playInfo.getSectionId());
            if (playInfo.getPackageId() != null) {
                builder.append("-");
                builder.append(playInfo.getPackageId());
            } else {
                builder.append("-");
                builder.append("0");
            }
            if (playInfo.getPlanId() != null) {
                builder.append("-");
                builder.append(playInfo.getPlanId());
            } else {
                builder.append("-");
                builder.append("0");
            }
        } else if (playInfo.getCourseType() == 2) {
            if (playInfo.getNewBdpanCourseId() != null) {
                builder.append("-");
                builder.append(playInfo.getNewBdpanCourseId());
            }
        }
        return builder.toString();
    }

    /**
     * Reads only the first five segments as longs, padding missing or empty ones with 0, so a
     * six-part key loses its plan id. Example: "7-2-99" gives [7, 2, 99, 0, 0]. A non-numeric
     * segment throws NumberFormatException.
     */
    public static Long[] getKey(String key) {
        int longLen = 5;
        String[] parseStr = key.split("-");
        Long[] result = new Long[longLen];

        for (int i = 0; i < longLen; i++) {

            if (i >= parseStr.length || StringUtils.isEmpty(parseStr[i])) {
                result[i] = 0L;
            } else {
                result[i] = Long.parseLong(parseStr[i]);
            }
        }

        return result;
    }

    /**
     * Returns every stored key, for all users; empty when the store has none.
     */
    public static List<String> getKeys() {
        List<String> list = new ArrayList<>(0);
        String[] keys = getKV().allKeys();
        if (keys == null) return list;
        for (String key : keys) {
            list.add(key);
        }
        return list;
    }
}
