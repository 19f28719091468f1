/*
 * Counts study time for the course being played and reports it to the server, keeping the counters
 * in RecordKV. start(CoursePlayInfo) chooses the record key and enables counting; each
 * addOneSecond call adds a second to the stored total and sends a 60-second heartbeat whenever
 * that total reaches a multiple of 60. end and the constructor call uploadAll, which merges the
 * user's pending records into one offline report and clears or deletes them on success. The update
 * methods patch one field of the current record and do nothing while no key is set.
 */
package com.sellatia.cpa.util.record;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.mvp.BaseResponse;
import com.sellatia.cpa.mvp.DataHelper;
import com.sellatia.cpa.mvp.DataManager;
import com.sellatia.cpa.mvp.bean.request.RecordTimeEntity;
import com.sellatia.cpa.mvp.bean.study.CoursePlayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class TimeRecordManager {
    /**
     * Key of the record being counted; empty means no record is active and every update method
     * returns early.
     */
    private String mUpdatingKey = "";
    private static TimeRecordManager mSelf;
    private boolean mIsTimerStart = false;
    /**
     * Guards uploadAll so a call while a report is in flight returns at once; both callbacks reset
     * it.
     */
    private boolean mIsUploadAll = false;
    /**
     * Records absorbed into another during consolidateData; their keys are cleaned up with the
     * sent list after a successful upload.
     */
    private final List<RecordTimeEntity> mMergedList = new ArrayList<>();

    public TimeRecordManager() {
        // Constructing the singleton triggers an upload of any pending records already in storage.
        uploadAll();
    }

    public interface HeartCallback {
        void callback(boolean success);
    }

    public static TimeRecordManager getInstance() {
        if (mSelf == null) {
            synchronized (TimeRecordManager.class) {
                if (mSelf == null) {
                    mSelf = new TimeRecordManager();
                }
            }
        }
        return mSelf;
    }

    public void updateMediaType(int mediaType) {
        // Any value other than 1 or 2 is recorded as 1.
        if (mediaType != 1 && mediaType != 2) {
            mediaType = 1;
        }
        if (TextUtils.isEmpty(mUpdatingKey))
            return;
        RecordTimeEntity recordTimeEntity = RecordKV.getTimeEntity(mUpdatingKey);
        recordTimeEntity.mediaType = mediaType;
        recordTimeEntity.lastUpdateTime = getCurrentTimeMills();
        RecordKV.saveTimeEntity(mUpdatingKey, recordTimeEntity);
    }

    private Long getCurrentTimeMills() {
        return System.currentTimeMillis();
    }

    /**
     * Like the other update methods, clamps the input, rereads the current record, sets one field,
     * stamps lastUpdateTime with the wall clock and saves it.
     */
    public void updateStudyProgress(Long studyProgress) {
        if (studyProgress < 0)
            studyProgress = 0L;
        if (TextUtils.isEmpty(mUpdatingKey))
            return;
        RecordTimeEntity recordTimeEntity = RecordKV.getTimeEntity(mUpdatingKey);
        recordTimeEntity.studyProgress = studyProgress;
        recordTimeEntity.lastUpdateTime = getCurrentTimeMills();
        RecordKV.saveTimeEntity(mUpdatingKey, recordTimeEntity);
    }

    public void updateTotalTime(Long totalTime) {
        if (totalTime < 0)
            totalTime = 0L;
        if (TextUtils.isEmpty(mUpdatingKey))
            return;
        RecordTimeEntity recordTimeEntity = RecordKV.getTimeEntity(mUpdatingKey);
        recordTimeEntity.totalTime = totalTime;
        recordTimeEntity.lastUpdateTime = getCurrentTimeMills();
        RecordKV.saveTimeEntity(mUpdatingKey, recordTimeEntity);
    }

    public void updateStudyPercent(Integer studyPercent) {
        if (studyPercent < 0)
            studyPercent = 0;

        if (studyPercent > 100)
            studyPercent = 100;

        if (TextUtils.isEmpty(mUpdatingKey))
            return;
        RecordTimeEntity recordTimeEntity = RecordKV.getTimeEntity(mUpdatingKey);
        recordTimeEntity.studyPercent = studyPercent;
        recordTimeEntity.lastUpdateTime = getCurrentTimeMills();
        RecordKV.saveTimeEntity(mUpdatingKey, recordTimeEntity);
    }

    public void updateStudyTime(Long studyTime) {
        if (studyTime < 0)
            studyTime = 0L;
        if (TextUtils.isEmpty(mUpdatingKey))
            return;
        RecordTimeEntity recordTimeEntity = RecordKV.getTimeEntity(mUpdatingKey);
        recordTimeEntity.studyTime = studyTime;
        recordTimeEntity.lastUpdateTime = getCurrentTimeMills();
        RecordKV.saveTimeEntity(mUpdatingKey, recordTimeEntity);
    }

    /**
     * Unlike the other updates, leaves lastUpdateTime untouched, so naming a course does not
     * change which record getLastBaiduTimeEntity picks.
     */
    public void updateBaiduCourseName(String bdpanCourseName) {
        if (bdpanCourseName == null) {
            bdpanCourseName = "";
        }
        if (TextUtils.isEmpty(mUpdatingKey))
            return;
        RecordTimeEntity recordTimeEntity = RecordKV.getTimeEntity(mUpdatingKey);
        recordTimeEntity.newBdpanCourseName = bdpanCourseName;
        RecordKV.saveTimeEntity(mUpdatingKey, recordTimeEntity);
    }

    public void start(CoursePlayInfo coursePlayInfo) {
        if (coursePlayInfo == null) return;
        String newKey = RecordKV.generateKey(coursePlayInfo);
        // Replaying the same content returns here, so counting continues without an upload.
        if (newKey.equals(mUpdatingKey)) return;//新的和旧的相同 不处理
        LogUtils.d("start");
        if (!TextUtils.isEmpty(mUpdatingKey)) {
            end();
        }


        mUpdatingKey = newKey;
        // After end or on first use the flag is false, so counting restarts; the Baidu course name
        // is stored only on this path.
        if (!mIsTimerStart) {
            start();
            if (coursePlayInfo.getCourseType() == 2) {
                updateBaiduCourseName(coursePlayInfo.getName());
            }
        }

    }

    public void end() {
        // uploadAll only starts an asynchronous report, so the key is cleared before the server
        // answers; its callback works from the list captured when it began.
        uploadAll();
        this.mUpdatingKey = "";
        mIsTimerStart = false;
    }

    public class TickerTimer extends TimerTask {
        @Override
        public void run() {

        }
    }

    public void uploadAll() {
        if (mIsUploadAll) return;
        LogUtils.d("uploadAll");

        List<RecordTimeEntity> list = consolidateData(RecordKV.getList());
        // With nothing to send the guard flag is never set, so a later call can try again.
        if (list.size() == 0)
            return;
        mIsUploadAll = true;
        // Copied now because consolidateData clears mMergedList on the next upload.
        List<RecordTimeEntity> handledList = new ArrayList<>(list);
        handledList.addAll(mMergedList);
        DataManager.getInstance().offlineIncrReport(list).subscribe(new DataHelper.OnResultListener() {
            @Override
            public void onSuccess(BaseResponse t) {
                CoursePlayInfo lastLearnInfo = MyApplication.Companion.getContext().getLastLeanCourse();
                // Type-2 records keep their keys with time reset to 0; others are deleted, unless
                // a last-learned course with a course id exists and its section equals the
                // record's, in which case only the time is reset.
                for (RecordTimeEntity itemEntity : handledList) {
                    if (itemEntity.courseType == 2) {
                        RecordKV.clearStudyTime(itemEntity.key);
                    } else {
                        if (lastLearnInfo != null && lastLearnInfo.getCourseId() != null
                                && lastLearnInfo.getSectionId().equals(itemEntity.sectionId)) {
                            //说明不能删 只能时长置为0
                            RecordKV.clearStudyTime(itemEntity.key);
                        } else {
                            RecordKV.remove(itemEntity.key);
                        }
                    }
                }
                mIsUploadAll = false;
            }

            @Override
            public void onFail(Integer code, String message) {
                // Storage is left unchanged, so the same records are sent again by the next
                // uploadAll.
                mIsUploadAll = false;
            }
        });
    }


    /**
     * 筛选当前用户的记录：普通课程按sectionId合并时长，百度课程只保留有学习时长的记录
     *
     * @param timeEntities
     */
    private List<RecordTimeEntity> consolidateData(List<RecordTimeEntity> timeEntities) {
        // Changes made below, such as summed times or capped percents, touch only the in-memory
        // objects from getList and are never saved back.
        mMergedList.clear();
        if (timeEntities == null || timeEntities.isEmpty()) {
            return new ArrayList<>();
        }
        //1 去除userId不等于当前用户
        Map<Long, RecordTimeEntity> checkedRecordMap = new HashMap<>();
        List<RecordTimeEntity> baiduRecordList = new ArrayList<>();
        long userId = MyApplication.Companion.getContext().getUserID();
        List<RecordTimeEntity> resultList = new ArrayList<>();
        for (RecordTimeEntity timeEntity : timeEntities) {
            if (userId != timeEntity.getUserId()) {
                continue;
            }
            if (timeEntity.courseType == 2) {
                baiduRecordList.add(timeEntity);
                continue;
            }
            if (timeEntity.courseType == 0) {
                // The record with the later lastUpdateTime absorbs the other's studyTime and the
                // loser goes to mMergedList; on equal times the one seen later wins. Example: A
                // (30 s, updated at 100) then B (20 s, at 200) leaves B with 50 s and A in
                // mMergedList.
                if (checkedRecordMap.containsKey(timeEntity.sectionId)) {
                    RecordTimeEntity checkedEntity = checkedRecordMap.get(timeEntity.sectionId);
                    if (checkedEntity.lastUpdateTime > timeEntity.lastUpdateTime) {
                        checkedEntity.studyTime += timeEntity.studyTime;
                        mMergedList.add(timeEntity);
                        timeEntity = checkedEntity;
                    
                    } else {
                        timeEntity.studyTime += checkedEntity.studyTime;
                        mMergedList.add(checkedEntity);

                    }

                    checkedRecordMap.put(timeEntity.sectionId, timeEntity);

                } else {
                    checkedRecordMap.put(timeEntity.sectionId, timeEntity);
                }
            } else {
                resultList.add(timeEntity);

            }
        }

        // Result order is pass-through types, then merged type-0 records in HashMap order, then
        // type-2 records with positive time.
        for (RecordTimeEntity itemEntity : checkedRecordMap.values()) {
            if (itemEntity.studyPercent > 100)
                itemEntity.studyPercent = 100;

            resultList.add(itemEntity);
        }

        for (RecordTimeEntity itemEntity : baiduRecordList) {
            if (itemEntity.studyTime > 0) {
                resultList.add(itemEntity);
            }
        }
        return resultList;
    }


    /**
     * Sends a copy of the current record with studyTime forced to 60. On success it subtracts 60
     * from the key the heartbeat was sent for.
     */
    private void uploadHeart() {
        LogUtils.d("uploadHeart");

        String key = mUpdatingKey;
        if (TextUtils.isEmpty(key)) return;
        RecordTimeEntity recordTimeEntity = RecordKV.getTimeEntity(key);
        if (recordTimeEntity == null) return;
        recordTimeEntity.studyTime = 60L;
        DataManager.getInstance().onlineIncrReport(recordTimeEntity).subscribe(new DataHelper.OnResultListener() {
            @Override
            public void onSuccess(BaseResponse t) {
                LogUtils.dTag("onlineIncrReport onSuccess response =  " + t);
                // addStudyTime floors at zero, so if the stored time fell below 60 meanwhile, for
                // example after uploadAll cleared it, the record ends at 0.
                RecordKV.addStudyTime(key, -60L);


            }

            @Override
            public void onFail(Integer code, String message) {
                LogUtils.dTag("onlineIncrReport onFail message " + message);
            }
        });

    }

    private void updateEnd() {
        LogUtils.d("updateEnd");
        String key = mUpdatingKey;
        if (TextUtils.isEmpty(key)) return;
        // Sends the current record unchanged and ignores the result; storage is not touched.
        RecordTimeEntity recordTimeEntity = RecordKV.getTimeEntity(key);
        if (recordTimeEntity == null) return;
        DataManager.getInstance().onlineIncrReport(recordTimeEntity).subscribe(new DataHelper.OnResultListener() {
            @Override
            public void onSuccess(BaseResponse t) {
            }

            @Override
            public void onFail(Integer code, String message) {
            }
        });
    }

    /**
     * Only flips the flag; time is counted by calls to addOneSecond.
     */
    private void start() {
        LogUtils.d("start private");
        mIsTimerStart = true;

    }

    /**
     * Whole minutes by integer division, e.g. 125 gives 2; getSecBySecend gives the remainder, 5.
     */
    private Long getMinitBySecend(Long time) {
        return time / 60;
    }

    private Long getSecBySecend(Long time) {
        return time % 60;
    }

    public void addOneSecond() {
        if (mIsTimerStart) {
            LogUtils.d("timer run addOneSecond");
            Long currentSeconds = RecordKV.addStudyTime(mUpdatingKey, 1L);
            // Example: 59 becomes 60, a heartbeat sends 60, and success brings the store back to
            // 0; if it fails, counting goes on to 120 and the next heartbeat again sends only 60.
            if (currentSeconds != 0L && currentSeconds % 60 == 0)
                uploadHeart();
        }
    }
}
