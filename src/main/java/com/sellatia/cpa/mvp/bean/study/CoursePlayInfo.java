package com.sellatia.cpa.mvp.bean.study;

import com.sellatia.baidunetdisk.model.FileModel;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * What the shared player (CoursePlayManager, the floating window) is playing: an own course
 * section (courseType 0), a net-disk course section (1) or a Baidu net-disk file (2). Kept as the
 * last learned course in the preferences (JSON, stamped with userId) and passed in Intents.
 */
public class CoursePlayInfo implements Serializable {

    private int courseType; // 0 自有课程 1 网盘课程 2 百度网盘文件
    private Long courseId;
    private Long sectionId;
    private Integer packageId;
    private Integer planId;
    private Long newBdpanCourseId; // 百度网盘文件 fs_id
    private String name;
    private String videoUrl;
    private String audioUrl;
    private int mediaType; // 1 视频 2 音频
    private Long studyProgress; // 秒
    private long userId;

    public boolean isOwnCourse = true; // 网盘课程、百度网盘文件置为 false
    public boolean isOffLine; // 播放的是已下载的文件

    /**
     * The Baidu play list the full-screen player hands to the floating window; lives in memory
     * only (its files are neither Serializable nor JSON-readable), so it is not persisted.
     */
    public transient BaiduPlayInfo mBaiduPlayInfo;

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getSectionId() {
        return sectionId;
    }

    public void setSectionId(Long sectionId) {
        this.sectionId = sectionId;
    }

    public Integer getPackageId() {
        return packageId;
    }

    public void setPackageId(Integer packageId) {
        this.packageId = packageId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public void setPlanId(Integer planId) {
        this.planId = planId;
    }

    public Long getNewBdpanCourseId() {
        return newBdpanCourseId;
    }

    public void setNewBdpanCourseId(Long newBdpanCourseId) {
        this.newBdpanCourseId = newBdpanCourseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public Long getStudyProgress() {
        return studyProgress;
    }

    public void setStudyProgress(Long studyProgress) {
        this.studyProgress = studyProgress;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Equal when they describe the same playback (OwnCourseActivity ignores a relaunch with the
     * same play info); the in-memory Baidu list is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CoursePlayInfo)) {
            return false;
        }
        CoursePlayInfo that = (CoursePlayInfo) o;
        return courseType == that.courseType && mediaType == that.mediaType && userId == that.userId
                && isOwnCourse == that.isOwnCourse && isOffLine == that.isOffLine
                && Objects.equals(courseId, that.courseId) && Objects.equals(sectionId, that.sectionId)
                && Objects.equals(packageId, that.packageId) && Objects.equals(planId, that.planId)
                && Objects.equals(newBdpanCourseId, that.newBdpanCourseId) && Objects.equals(name, that.name)
                && Objects.equals(videoUrl, that.videoUrl) && Objects.equals(audioUrl, that.audioUrl)
                && Objects.equals(studyProgress, that.studyProgress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(courseType, courseId, sectionId, packageId, planId, newBdpanCourseId, name,
                videoUrl, audioUrl, mediaType, studyProgress, userId, isOwnCourse, isOffLine);
    }

    /**
     * A Baidu play list and the position playing in it.
     */
    public static class BaiduPlayInfo {
        public int index;
        public List<FileModel> videoList;
    }
}
