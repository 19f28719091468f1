/*
 * Plain data holder for one heartbeat report, carrying user, study plan, course package, course
 * and card identifiers together with learned, total and maximum learned times.
 */
package com.sellatia.cpa.util.record;

public class HeartRequest {
    public int ruserId;

    public int studyPlanId; //学习计划id
    public int coursePackageId;
    public String coursePackageName;

    public int courseId;
    public int cardId;
    public int learnTime;
    public int totalTime;//课程总时长

    public int maxLearnTime;


    /**
     * Copies every argument into the field of the same name; nothing is validated or defaulted.
     */
    public HeartRequest(int ruserId, int studyPlanId, int coursePackageId, String coursePackageName, int courseId, int cardId, int learnTime, int totalTime, int maxLearnTime) {
        this.ruserId = ruserId;
        this.studyPlanId = studyPlanId;
        this.coursePackageId = coursePackageId;
        this.coursePackageName = coursePackageName;
        this.courseId = courseId;
        this.cardId = cardId;
        this.learnTime = learnTime;
        this.totalTime = totalTime;
        this.maxLearnTime = maxLearnTime;
    }
}
