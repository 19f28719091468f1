/*
 * Declares the app's backend HTTP calls as Retrofit method signatures, with no logic of its own. A
 * Retrofit instance built elsewhere turns each method into a request. The annotation gives the
 * verb and path, and the arguments become URL query pairs (@Query, @QueryMap) or a request body
 * (@Body) serialized by the registered converter. Each method returns an RxJava Observable of
 * BaseResponse wrapping the typed payload; with Retrofit's RxJava adapter nothing is sent until it
 * is subscribed, and each new subscription sends the request again. Calls that take a captcha pair
 * with a request endpoint that takes only the phone, such as getLoginVerCode before captchaLogin.
 */
package com.sellatia.cpa.mvp;

import com.sellatia.cpa.mvp.bean.BackUserBean;
import com.sellatia.cpa.mvp.bean.BaseEntity;
import com.sellatia.cpa.mvp.bean.ChapterBean;
import com.sellatia.cpa.mvp.bean.CollectChapterBean;
import com.sellatia.cpa.mvp.bean.CollectSubjectiveSelectionBean;
import com.sellatia.cpa.mvp.bean.ExamPointBean;
import com.sellatia.cpa.mvp.bean.ExamPointDetailBean;
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean;
import com.sellatia.cpa.mvp.bean.FeedBackTypeBean;
import com.sellatia.cpa.mvp.bean.FeedListBean;
import com.sellatia.cpa.mvp.bean.GlobalSettingBean;
import com.sellatia.cpa.mvp.bean.HomePageBean;
import com.sellatia.cpa.mvp.bean.HomePagePopupsBean;
import com.sellatia.cpa.mvp.bean.HomePageTopicNumberBean;
import com.sellatia.cpa.mvp.bean.ListBean;
import com.sellatia.cpa.mvp.bean.MockBean;
import com.sellatia.cpa.mvp.bean.MockCreateBean;
import com.sellatia.cpa.mvp.bean.MockDetailBean;
import com.sellatia.cpa.mvp.bean.MockRaceInfoBean;
import com.sellatia.cpa.mvp.bean.MockRankBean;
import com.sellatia.cpa.mvp.bean.MockResultBean;
import com.sellatia.cpa.mvp.bean.MyAddressBean;
import com.sellatia.cpa.mvp.bean.NewWrongTopicBean;
import com.sellatia.cpa.mvp.bean.NoticeBean;
import com.sellatia.cpa.mvp.bean.PracticeTopicBean;
import com.sellatia.cpa.mvp.bean.RecentTopicBean;
import com.sellatia.cpa.mvp.bean.ReportErrorTypeListBean;
import com.sellatia.cpa.mvp.bean.SubjectRecordBean;
import com.sellatia.cpa.mvp.bean.SubjectSelectionTopic;
import com.sellatia.cpa.mvp.bean.SubjectiveSelectionBean;
import com.sellatia.cpa.mvp.bean.TokenBean;
import com.sellatia.cpa.mvp.bean.TopicRecordBean;
import com.sellatia.cpa.mvp.bean.UpdateBean;
import com.sellatia.cpa.mvp.bean.UserBreakDetailBean;
import com.sellatia.cpa.mvp.bean.UserInfoBean;
import com.sellatia.cpa.mvp.bean.UserTagsBean;
import com.sellatia.cpa.mvp.bean.WrongChapterBean;
import com.sellatia.cpa.mvp.bean.analysis.CommentBean;
import com.sellatia.cpa.mvp.bean.analysis.OTopicAnalysis;
import com.sellatia.cpa.mvp.bean.analysis.ReplyBean;
import com.sellatia.cpa.mvp.bean.analysis.STopicAnalysis;
import com.sellatia.cpa.mvp.bean.analysis.qa.QAChapterBean;
import com.sellatia.cpa.mvp.bean.analysis.qa.QADetailBean;
import com.sellatia.cpa.mvp.bean.analysis.qa.QAItemBean;
import com.sellatia.cpa.mvp.bean.analysis.qa.QuestionTimesBean;
import com.sellatia.cpa.mvp.bean.autopaper.AutoPaperTopicBean;
import com.sellatia.cpa.mvp.bean.calendar.CalendarFlowerData;
import com.sellatia.cpa.mvp.bean.calendar.CalendarMainInfoBean;
import com.sellatia.cpa.mvp.bean.calendar.GetHonorBean;
import com.sellatia.cpa.mvp.bean.calendar.HonorBean;
import com.sellatia.cpa.mvp.bean.calendar.HonorDataBean;
import com.sellatia.cpa.mvp.bean.calendar.LikeInfoBean;
import com.sellatia.cpa.mvp.bean.calendar.LineChatDataBean;
import com.sellatia.cpa.mvp.bean.calendar.StudyCalendarDayDetailBean;
import com.sellatia.cpa.mvp.bean.calendar.SubjectStudyDataBean;
import com.sellatia.cpa.mvp.bean.correct.BookListBean;
import com.sellatia.cpa.mvp.bean.correct.ChapterTree;
import com.sellatia.cpa.mvp.bean.correct.CreateCorrectBean;
import com.sellatia.cpa.mvp.bean.correct.MyCorrectListBean;
import com.sellatia.cpa.mvp.bean.correct.OfficialListBean;
import com.sellatia.cpa.mvp.bean.course.ClockProgressBean;
import com.sellatia.cpa.mvp.bean.course.CourseCatalogBean;
import com.sellatia.cpa.mvp.bean.course.CourseCommentTemplateBean;
import com.sellatia.cpa.mvp.bean.course.CourseDataBean;
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean;
import com.sellatia.cpa.mvp.bean.course.CourseDownloadBean;
import com.sellatia.cpa.mvp.bean.course.CourseResultBean;
import com.sellatia.cpa.mvp.bean.course.CourseSectionBean;
import com.sellatia.cpa.mvp.bean.course.VideoMarkBean;
import com.sellatia.cpa.mvp.bean.gxy.ChatItem;
import com.sellatia.cpa.mvp.bean.my.HomeMyRedPointBean;
import com.sellatia.cpa.mvp.bean.my.LogisticsListBean;
import com.sellatia.cpa.mvp.bean.my.MyTaskPlanBean;
import com.sellatia.cpa.mvp.bean.my.ReceiveAddressBean;
import com.sellatia.cpa.mvp.bean.quicknote.ChapterListBean;
import com.sellatia.cpa.mvp.bean.quicknote.MemoryCardChapterBean;
import com.sellatia.cpa.mvp.bean.quicknote.QuickNoteHomeBean;
import com.sellatia.cpa.mvp.bean.quicknote.QuickNotePlanInfoBean;
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopicListBean;
import com.sellatia.cpa.mvp.bean.request.CommitCourseBean;
import com.sellatia.cpa.mvp.bean.request.CommitExamBean;
import com.sellatia.cpa.mvp.bean.request.CommitPackageBean;
import com.sellatia.cpa.mvp.bean.request.CommitPracticeTopicBean;
import com.sellatia.cpa.mvp.bean.request.CommitSubjectTopicBean;
import com.sellatia.cpa.mvp.bean.request.ErrorCorrectionBean;
import com.sellatia.cpa.mvp.bean.request.RecordTimeEntity;
import com.sellatia.cpa.mvp.bean.request.VipActiveBean;
import com.sellatia.cpa.mvp.bean.request.WeixinUserinfoRequestBean;
import com.sellatia.cpa.mvp.bean.search.TopicSearchBean;
import com.sellatia.cpa.mvp.bean.study.ActivePackageSuccessBean;
import com.sellatia.cpa.mvp.bean.study.HomeStudyBean;
import com.sellatia.cpa.mvp.bean.study.HomeStudyCalendar;
import com.sellatia.cpa.mvp.bean.study.SeniorsBean;
import com.sellatia.cpa.mvp.bean.study.SeniorsDetail;
import com.sellatia.cpa.mvp.bean.study.StudyCommentBean;
import com.sellatia.cpa.mvp.bean.study.StudyCommentType;
import com.sellatia.cpa.mvp.bean.study.StudyPackageBean;
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean;
import com.sellatia.cpa.mvp.bean.study.StudyPlanDetailBean;
import com.sellatia.cpa.mvp.bean.task.BindWXMessageBean;
import com.sellatia.cpa.mvp.bean.task.EnergyMainInfoBean;
import com.sellatia.cpa.mvp.bean.task.EnergyRankBean;
import com.sellatia.cpa.mvp.bean.task.EnergyRecordBean;
import com.sellatia.cpa.mvp.bean.task.HomePlanBean;
import com.sellatia.cpa.mvp.bean.task.PlanChangeTimeBean;
import com.sellatia.cpa.mvp.bean.task.PlanDetailBean;
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean;
import com.sellatia.cpa.mvp.bean.task.TaskBean;
import com.sellatia.cpa.mvp.bean.task.TaskGoalBean;
import com.sellatia.cpa.mvp.bean.task.challenge.ChallengeTaskBean;
import com.sellatia.cpa.mvp.bean.task.challenge.ContinueChallengeBean;
import com.sellatia.cpa.mvp.bean.task.challenge.RankListBean;
import com.sellatia.cpa.mvp.bean.task.challenge.TopicChallengeBean;
import com.sellatia.cpa.mvp.bean.vip.VerVipCodeBean;
import com.sellatia.cpa.mvp.bean.vip.VipClassInfoBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * RetrofitService 定义所有要用的请求
 * 暂定请求方式：
 * @GET
 * @POST
 * 直接写不带域名的url，如这个方法对象的定义：
 *@Query() 直接写在参数前，如果不是key:value方式，如json格式，用@Body
 *
 * @return 基准 Bean, Observable<BaseResponse<RealResponseType>> 具体类型封装在BaseResponse里面
 */
public interface RetrofitService {


    /**
     * Every path here starts with a slash, so Retrofit resolves it against the base URL's host and
     * drops any path segments the base URL carries. Both arguments travel in the query string and
     * Retrofit URL-encodes them. A null phone or captcha is left out of the URL rather than
     * failing locally, so the server gets a request with that key missing.
     */
    @GET("/userapi/userFront/captchaLogin")
    Observable<BaseResponse<TokenBean>> captchaLogin(
            @Query("phone") String phone,
            @Query("captcha") String captcha
    );


    /**
     * Takes no arguments, so the payload depends only on the request itself and whatever the
     * shared HTTP client adds. updateGlobalSetting posts the same GlobalSettingBean type back, so
     * a fetched bean can be edited and returned whole.
     */
    @GET("/userapi/userFront/globalSetting")
    Observable<BaseResponse<GlobalSettingBean>> globalSetting();

    /**
     * Pairs with captchaLogin: this call takes only the phone, and the captcha argument of the
     * login call is the value the user is expected to receive for that phone. The payload is the
     * generic BaseEntity, not a typed result.
     */
    @GET("/userapi/userFront/getLoginCaptcha")
    Observable<BaseResponse<BaseEntity>> getLoginVerCode(
            @Query("phone") String phone
    );

    /**
     * First half of the phone-setting flow; setTelephone sends the captcha together with the phone
     * in its map body.
     */
    @GET("/userapi/userFront/getSetTelephoneCaptcha")
    Observable<BaseResponse<Void>> getSetTelephoneCaptcha(@Query("phone") String phone);

    /**
     * A raw Map body is serialized by the converter key by key, and nothing checks the key names
     * at compile time. A misspelled key reaches the server unchanged and surfaces only as a
     * server-side error in the envelope.
     */
    @POST("/userapi/userFront/setTelephone")
    Observable<BaseResponse<Void>> setTelephone(@Body Map params);

    /**
     * Unlike captchaLogin, the credentials go in the request body, not the URL. It yields the same
     * TokenBean as captchaLogin, loginByWeiChat, bindPhone and oneClickLogin, so every login path
     * produces one token shape.
     */
    @POST("/userapi/userFront/login")
    Observable<BaseResponse<TokenBean>> userLoginWithPhoneAndPwd(@Body Map params);

    /**
     * The types filter is one String, so a caller wanting several types must join them before the
     * call. The two primitive ints are always sent, including 0, because an int can never be null
     * and so is never omitted.
     */
    @GET("/topicapi/chapterPractice/front/listTopicNumInfo")
    Observable<BaseResponse<HomePageTopicNumberBean>> listTopicNumInfo(@Query("examType") int type, @Query("subjectType") int subjectType, @Query("types") String types);

    /**
     * All three selectors are primitive ints and are therefore always present in the query string;
     * the meaning of each numeric code lives on the server.
     */
    @GET("/commonapi/mainPage/front")
    Observable<BaseResponse<HomePageBean>> getHomePageData(@Query("examType") int examType, @Query("subjectType") int subjectType, @Query("type") int type);

    /**
     * A GET with no parameters, so the session being ended is whatever identity the shared client
     * attaches to the request.
     */
    @GET("/userapi/userFront/logout")
    Observable<BaseResponse<BaseEntity>> logOut();

    /**
     * The only endpoint taking an okhttp3 RequestBody. It bypasses the converter and is sent byte
     * for byte, so the caller chooses both the encoding and the media type. The Map-body methods
     * instead get the converter's default serialization.
     */
    @POST("/gameapi/mockGame/mockPaperList")
    Observable<BaseResponse<BaseEntity>> getMockList(@Body RequestBody body);

    /**
     * Completes the forgotten-password flow begun by getForgetPasswordCaptcha; the new password
     * and captcha travel in the map body.
     */
    @POST("/userapi/userFront/updatePasswordForGet")
    Observable<BaseResponse<BaseEntity>> updatePasswordForGet(@Body Map params);

    /**
     * Unlike the other captcha requests, which return Void or BaseEntity, this one yields a
     * BackUserBean payload that the caller can read before submitting updatePasswordForGet.
     */
    @GET("/userapi/userFront/getForgetPasswordCaptcha")
    Observable<BaseResponse<BackUserBean>> getForgetPasswordCaptcha(@Query("phone") String phone);


    /**
     * Returns the untyped BaseEntity, so callers must interpret the subject tree from that
     * envelope themselves.
     */
    @GET("/userapi/userFront/listExamTypeSubjectTree")
    Observable<BaseResponse<BaseEntity>> listExamTypeSubjectTree();

    /**
     * Posts the typed bean, so field names come from GlobalSettingBean's serialized form rather
     * than hand-built map keys.
     */
    @POST("/userapi/userFront/updateGlobalSetting")
    Observable<BaseResponse<Void>> updateGlobalSetting(@Body GlobalSettingBean bean);


    /**
     * The primitive long id is always sent, so an unset id reaches the server as 0 rather than
     * being omitted.
     */
    @GET("/courseapi/course/front/download")
    Observable<BaseResponse<CourseDownloadBean>> courseDownload(@Query("id") long id);

    /**
     * examType is a boxed Integer, so passing null drops the parameter entirely instead of sending
     * 0; the Integer payload is the server's answer.
     */
    @GET("/userapi/userFront/isNotVipUserInChatGroup")
    Observable<BaseResponse<Integer>> isNotVipUserInChatGroup(@Query("examType") Integer examType);

    /**
     * One of two ways to get a MockDetailBean. This one sends the mock and paper ids in a POST
     * body, while frontFetchPackagePaperInfoByPaperId takes only a paper id in the query string.
     */
    @POST("/topicapi/tmsMock/front/frontFetchPaperInfoByMockIdAndPaperId")
    Observable<BaseResponse<MockDetailBean>> frontFetchPaperInfoByMockIdAndPaperId(@Body Map params);

    /**
     * A null Long paperId is omitted from the URL, so the request still goes out but without the
     * paper to look up.
     */
    @GET("/topicapi/tmsMock/front/frontFetchPackagePaperInfoByPaperId")
    Observable<BaseResponse<MockDetailBean>> frontFetchPackagePaperInfoByPaperId(@Query("paperId") Long paperId);

    /**
     * Paged listing: the paging fields go in the map body and the page comes back inside a
     * ListBean wrapper around NoticeBean items.
     */
    @POST("/commonapi/stationLetterRecord/front/page")
    Observable<BaseResponse<ListBean<NoticeBean>>> getNoticeList(@Body Map params);

    /**
     * Deletes a single notice by id through a GET request; the Void payload means only the
     * envelope tells the caller whether it succeeded.
     */
    @GET("/commonapi/stationLetterRecord/front/delete")
    Observable<BaseResponse<Void>> deleteNotice(@Query("id") long id);

    @GET("/commonapi/stationLetterRecord/front/unreadNum")
    Observable<BaseResponse<Integer>> unreadNum();

    /**
     * setAllRead and deleteAllNotice are both scoped by the same long messageType, so one category
     * can be cleared without touching the others.
     */
    @GET("/commonapi/stationLetterRecord/front/setAllRead")
    Observable<BaseResponse<Void>> setAllRead(@Query("messageType") long messageType);

    @GET("/commonapi/stationLetterRecord/front/deleteAll")
    Observable<BaseResponse<Void>> deleteAllNotice(@Query("messageType") long messageType);

    /**
     * The int type selector is always sent; the UpdateBean payload describes the latest version
     * for that type.
     */
    @GET("/commonapi/cmsVersion/front/latestVersion")
    Observable<BaseResponse<UpdateBean>> latestVersion(@Query("type") int type);

    /**
     * Fetches practice topics by paper id and returns the same PracticeTopicBean as chapter
     * listTopic and continuePractice. A null Long paperId is left out of the query.
     */
    @GET("/topicapi/coursePaper/front/listTopic")
    Observable<BaseResponse<PracticeTopicBean>> courseListTopic(@Query("paperId") Long paperId);

    /**
     * Shares its path with getNoticeDetailByLetterId; the two differ only in sending the key id or
     * letterId, so the server decides by key name which identifier to look up.
     */
    @GET("/commonapi/stationLetterRecord/front/detail/v2")
    Observable<BaseResponse<NoticeBean>> getNoticeDetail(@Query("id") long id);

    /**
     * The gxy message group (unread count, mark read, normalReply, scoring and interactReply) is
     * always scoped by a primitive int examType sent in the query or expected in the map body.
     */
    @GET("/commonapi/userGuanxiaoyuMessage/front/unreadNum")
    Observable<BaseResponse<Integer>> unreadNumGXY(@Query("examType") int examType);

    @GET("/commonapi/userGuanxiaoyuMessage/front/setAllRead")
    Observable<BaseResponse<Void>> setAllReadGXY(@Query("examType") int examType);

    /**
     * Returns a single ChatItem, whereas getGxyMessage and interactReply return lists of ChatItem.
     */
    @GET("/commonapi/userGuanxiaoyuMessage/front/normalReply")
    Observable<BaseResponse<ChatItem>>normalReply(@Query("examType") int examType,@Query("type") int type);

    /**
     * The scoring path returns a List of ChatItem built from the map body, which presumably
     * carries the paging or cursor fields the server expects.
     */
    @POST("/commonapi/userGuanxiaoyuMessage/front/scoring")
    Observable<BaseResponse<List<ChatItem>>> getGxyMessage(@Body Map params);

    @POST("/commonapi/userGuanxiaoyuMessage/front/interactReply")
    Observable<BaseResponse<List<ChatItem>>> interactReply(@Body Map params);

    /**
     * Returns a bare list of the nested MyAddressBean.City type with no paging wrapper.
     */
    @GET("/userapi/userFront/addressInfo")
    Observable<BaseResponse<List<MyAddressBean.City>>> addressInfo();

    /**
     * Captcha half of the password change; updatePassword then posts the captcha and new password
     * in its map body.
     */
    @GET("/userapi/userFront/getUpdatePasswordCaptcha")
    Observable<BaseResponse<Void>> getUpdatePasswordCaptcha(@Query("phone") String phone);

    @POST("/userapi/userFront/updatePassword")
    Observable<BaseResponse<Void>> updatePassword(@Body Map params);


    /**
     * The receive-address calls share one type: listAddress returns ReceiveAddressBean items and
     * update and add post the same bean back. Delete instead takes a plain int id through a GET
     * query.
     */
    @GET("/userapi/userAddress/front/list")
    Observable<BaseResponse<List<ReceiveAddressBean>>> listAddress();

    @POST("/userapi/userAddress/front/update")
    Observable<BaseResponse<Void>> updateAddress(@Body ReceiveAddressBean bean);

    @POST("/userapi/userAddress/front/add")
    Observable<BaseResponse<Void>> addAddress(@Body ReceiveAddressBean bean);

    @GET("/userapi/userAddress/front/delete")
    Observable<BaseResponse<Void>> delAddress(@Query("id") int id);


    /**
     * All four selectors are primitive ints and always sent; chapterId combines with examType,
     * subjectType and paperType to choose the topic set.
     */
    @GET("/topicapi/chapterPractice/front/listTopic")
    Observable<BaseResponse<PracticeTopicBean>> listTopic(@Query("chapterId") int chapterId,
                                                          @Query("examType") int examType,
                                                          @Query("subjectType") int subjectType,
                                                          @Query("paperType") int paperType);

    /**
     * Same exam, subject and paper selectors as listTopic but without a chapter, returning the
     * ChapterBean list a chapter id can be taken from.
     */
    @GET("/topicapi/chapterPractice/front/listAndClassify")
    Observable<BaseResponse<List<ChapterBean>>> listAndClassify(@Query("examType") int examType,
                                                                @Query("subjectType") int subjectType,
                                                                @Query("paperType") int paperType);

    /**
     * Collection insert and cancel both post a map and return an Integer payload, so the caller
     * gets a number back from either direction of the toggle.
     */
    @POST("/topicapi/tmsUserCollection/front/insertUserCollection")
    Observable<BaseResponse<Integer>> insertUserCollection(@Body Map params);

    /**
     * Posts the same CommitPracticeTopicBean type as submitPracticeTopic but to the wrong-topic
     * record path, and returns an Integer instead of a Long.
     */
    @POST("/topicapi/userOtopicRecord/front/submit")
    Observable<BaseResponse<Integer>> wrongBookTopicCommit(@Body CommitPracticeTopicBean params);

    /**
     * Paged by the map body fields, with NewWrongTopicBean items inside the ListBean wrapper.
     */
    @POST("/topicapi/userOtopicRecord/front/v2/listV2RecentlyWrongTopicSummary")
    Observable<BaseResponse<ListBean<NewWrongTopicBean>>> listV2RecentlyWrongTopicSummary(@Body Map params);

    @POST("/topicapi/tmsUserCollection/front/cancleUserCollection")
    Observable<BaseResponse<Integer>> cancleUserCollection(@Body Map params);

    /**
     * addComment returns the created CommentBean, so a caller can show the new comment from the
     * payload without reloading the list.
     */
    @POST("/commentapi/comment/front/add")
    Observable<BaseResponse<CommentBean>> addComment(@Body Map params);

    /**
     * scoringComment returns a plain List of CommentBean with no ListBean wrapper, so any paging
     * state must be kept by the caller and sent in the map body.
     */
    @POST("/commentapi/comment/front/scoringComment")
    Observable<BaseResponse<List<CommentBean>>> scoringComment(@Body Map params);

    @POST("/commentapi/comment/front/scoringReply")
    Observable<BaseResponse<ReplyBean>> scoringReply(@Body Map params);

    /**
     * Deletes a comment by a primitive long id sent as a query parameter on a GET request.
     */
    @GET("/commentapi/comment/front/delete")
    Observable<BaseResponse<Void>> deleteComment(@Query("id") long id);

    @POST("/commentapi/commentLike/front/like")
    Observable<BaseResponse<Void>> commentLike(@Body Map params);

    @POST("/commentapi/commentReportRecord/front/report")
    Observable<BaseResponse<Void>> commitReport(@Body Map params);

    /**
     * Posts to the study-record path, so a section change is stored as a study record rather than
     * through the course endpoints.
     */
    @POST("/courseapi/userStudyRecord/front/record")
    Observable<BaseResponse<Void>> changeSection(@Body Map params);

    /**
     * Feedback list and submit both take map bodies; getFeedbackTypes supplies the
     * FeedBackTypeBean choices for an exam type.
     */
    @POST("/commonapi/cmsFeedbackRecord/front/page")
    Observable<BaseResponse<ListBean<FeedListBean>>> getFeedBackList(@Body Map params);

    @POST("/commonapi/cmsFeedbackRecord/front/submit")
    Observable<BaseResponse<Void>> submitFeedback(@Body Map params);

    @GET("/commonapi/cmsFeedbackTypeConfig/front/list")
    Observable<BaseResponse<List<FeedBackTypeBean>>> getFeedbackTypes(@Query("examType") int examType);

    @GET("/courseapi/course/front/detail")
    Observable<BaseResponse<CourseDetailBean>> getCourseDetail(@Query("id") long id);

    @POST("/courseapi/courseEvaluation/front/add")
    Observable<BaseResponse<Void>> addCourseComment(@Body Map params);

    @POST("/userapi/userFront/saveUserTags")
    Observable<BaseResponse<Void>> saveUserTags(@Body Map params);

    /**
     * types is a single String, so several tag types must be joined by the caller before this
     * call.
     */
    @GET("/courseapi/courseTag/front/selectUserTags")
    Observable<BaseResponse<List<UserTagsBean>>> getUserTags(@Query("types") String types);

    /**
     * The path says the server validates a package while adding the course; any rejection arrives
     * in the Void-typed envelope.
     */
    @POST("/courseapi/userCourse/front/addWithValidatePackage")
    Observable<BaseResponse<Void>> addCourse(@Body Map params);

    @GET("/courseapi/section/front/detail")
    Observable<BaseResponse<CourseSectionBean>> getSectionDetail(@Query("id") long id);

    /**
     * Sends the typed RecordTimeEntity, while offlineIncrReport sends a raw map to a sibling path,
     * so the online and offline study-time reports are built differently.
     */
    @POST("/courseapi/userStudyRecord/front/onlineIncrReport")
    Observable<BaseResponse<Void>> onlineIncrReport(@Body RecordTimeEntity bean);

    /**
     * A primitive long mockId is always sent; the String payload is the server's reply for joining
     * that mock.
     */
    @GET("/topicapi/tmsMock/front/addMockUser")
    Observable<BaseResponse<String>> addMockUser(@Query("mockId") long mockId);

    /**
     * Takes no arguments and returns the template list used when writing course evaluations
     * through addCourseComment.
     */
    @GET("/courseapi/evaluation/front/template")
    Observable<BaseResponse<List<CourseCommentTemplateBean>>> getCourseCommentTemplate();

    @GET("/courseapi/courseData/front/getByCourseId")
    Observable<BaseResponse<CourseDataBean>> getByCourseId(@Query("courseId") long id);

    @GET("/commonapi/mainPage/front/popups")
    Observable<BaseResponse<HomePagePopupsBean>> getHomePagePopups();

    /**
     * The calendar group (main page info, studyCalender, detailByDate, subjectStatistics and the
     * like toggles) all post map bodies. Each returns its own bean type, so every request map is
     * shaped independently.
     */
    @POST("/courseapi/userStudyDateStatistics/front/mainPageInfo")
    Observable<BaseResponse<CalendarMainInfoBean>> calendarMainPageInfo(@Body Map params);

    @POST("/courseapi/userStudyDateStatistics/front/studyCalender")
    Observable<BaseResponse<List<CalendarFlowerData>>> studyCalender(@Body Map params);

    @POST("/courseapi/userStudyDateStatistics/front/detailByDate")
    Observable<BaseResponse<StudyCalendarDayDetailBean>> detailByDate(@Body Map params);

    @POST("/courseapi/userStudyDateStatistics/front/subjectStatistics")
    Observable<BaseResponse<List<SubjectStudyDataBean>>> subjectStatistics(@Body Map params);

    /**
     * likeInfo reads the state, and addlike and unLike change it with Void payloads, so refreshing
     * the shown state needs a new likeInfo call.
     */
    @POST("/courseapi/studyCalenderLike/front/likeInfo")
    Observable<BaseResponse<LikeInfoBean>> likeInfo(@Body Map params);

    @POST("/courseapi/studyCalenderLike/front/unLike")
    Observable<BaseResponse<Void>> unLike(@Body Map params);

    @POST("/courseapi/studyCalenderLike/front/like")
    Observable<BaseResponse<Void>> addlike(@Body Map params);

    /**
     * addQA and appendQA both return Void, so the question content lives only in the map body and
     * is read back through allTopicQa or QAdetail.
     */
    @POST("/topicapi/question/front/add")
    Observable<BaseResponse<Void>> addQA(@Body Map params);

    @POST("/topicapi/question/front/append")
    Observable<BaseResponse<Void>> appendQA(@Body Map params);

    @POST("/topicapi/question/front/allTopic")
    Observable<BaseResponse<List<QAItemBean>>> allTopicQa(@Body Map params);

    @POST("/topicapi/question/front/detail")
    Observable<BaseResponse<QADetailBean>> QAdetail(@Body Map params);

    @POST("/topicapi/question/front/chapterTree")
    Observable<BaseResponse<List<QAChapterBean>>> chapterTree(@Body Map params);

    /**
     * allQuestionTimes returns a QuestionTimesBean from a map body; questionTimes under
     * bookErrataUser is a separate GET that returns a bare Integer.
     */
    @POST("/topicapi/userQuestionTimes/front/allQuestionTimes")
    Observable<BaseResponse<QuestionTimesBean>> allQuestionTimes(@Body Map params);

    /**
     * The three scoringMy calls differ only in path and return the same paged ListBean of
     * QAItemBean, so one adapter type can show any of them.
     */
    @POST("/topicapi/question/front/scoringMyCquestion")
    Observable<BaseResponse<ListBean<QAItemBean>>> scoringMyCquestion(@Body Map params);

    @POST("/topicapi/question/front/scoringMyQByChapter")
    Observable<BaseResponse<ListBean<QAItemBean>>> scoringMyQByChapter(@Body Map params);

    @POST("/topicapi/question/front/scoringMyQBySubject")
    Observable<BaseResponse<ListBean<QAItemBean>>> scoringMyQBySubject(@Body Map params);


    /**
     * Posts to a v2 path and returns a TokenBean like the phone logins; bindPhone also returns a
     * TokenBean after linking a phone.
     */
    @POST("/userapi/weiChatLogin/front/v2/login")
    Observable<BaseResponse<TokenBean>> loginByWeiChat(@Body Map params);

    @POST("/userapi/weiChatLogin/front/bindPhone")
    Observable<BaseResponse<TokenBean>> bindPhone(@Body Map params);

    /**
     * Both phone and unionid go in the query string, and either one left null is dropped from the
     * URL.
     */
    @GET("/userapi/weiChatLogin/front/bindPhoneCaptcha")
    Observable<BaseResponse<Void>> bindPhoneCaptcha(@Query("phone") String phone, @Query("unionid") String unionid);

    /**
     * Takes no arguments, so which binding is removed depends only on the identity the client
     * attaches.
     */
    @GET("/userapi/weiChatLogin/front/unbind")
    Observable<BaseResponse<Void>> unbindWeiXin();

    @POST("/userapi/userFront/updateUserInfo")
    Observable<BaseResponse<Void>> updateUserInfo(@Body Map params);

    /**
     * sectionId is a boxed Long, so null omits it. addVideoMark returns the created VideoMarkBean,
     * while delete and update return Void.
     */
    @GET("/courseapi/sectionMark/front/listMark")
    Observable<BaseResponse<List<VideoMarkBean>>> listVideoMark(@Query("sectionId") Long sectionId);

    @POST("/courseapi/sectionMark/front/addMark")
    Observable<BaseResponse<VideoMarkBean>> addVideoMark(@Body Map params);

    @GET("/courseapi/sectionMark/front/deleteMark")
    Observable<BaseResponse<Void>> deleteMark(@Query("id") Long id);

    @POST("/courseapi/sectionMark/front/updateMark")
    Observable<BaseResponse<Void>> updateMark(@Body Map params);

    /**
     * Takes all topic ids as one String, so the caller must join them before the call; the result
     * is the same PracticeTopicBean as listTopic.
     */
    @GET("/topicapi/chapterPractice/front/continuePractice")
    Observable<BaseResponse<PracticeTopicBean>> continuePractice(@Query("otopicIds") String ids);

    @POST("/courseapi/bookErrataOfficial/front/list")
    Observable<BaseResponse<ListBean<OfficialListBean>>> bookErrataOfficiallist(@Body Map params);

    /**
     * The primitive int examType is always sent, so UserInfoBean is always asked for in the
     * context of one exam type.
     */
    @GET("/userapi/userFront/info")
    Observable<BaseResponse<UserInfoBean>> getUserInfo(@Query("examType") int examType);

    /**
     * Despite the method name, the request goes to the setMotto path under the calendar user
     * config.
     */
    @POST("/courseapi/studyCalenderUserConfig/front/setMotto")
    Observable<BaseResponse<Void>> setStudyGoal(@Body Map params);

    /**
     * The login token travels in the URL query string and is URL-encoded by Retrofit before
     * sending.
     */
    @GET("/userapi/userFront/oneClickLogin")
    Observable<BaseResponse<TokenBean>> oneClickLogin(@Query("token") String token);

    /**
     * The phone-change calls are getOldPhoneValidCaptcha, oldPhoneValid, getNewPhoneValidCaptcha
     * and bindNewPhone. The last sends both numbers and the captcha together, so all three must be
     * kept across the steps.
     */
    @GET("/userapi/userFront/getNewPhoneValidCaptcha")
    Observable<BaseResponse<Void>> getNewPhoneValidCaptcha(@Query("oldPhone") String oldPhone, @Query("newPhone") String newPhone);

    @GET("/userapi/userFront/getOldPhoneValidCaptcha")
    Observable<BaseResponse<Void>> getOldPhoneValidCaptcha(@Query("phone")String phone);

    @GET("/userapi/userFront/oldPhoneValid")
    Observable<BaseResponse<Void>> oldPhoneValid(@Query("phone") String phone, @Query("captcha") String captcha);

    @GET("/userapi/userFront/bindNewPhone")
    Observable<BaseResponse<Void>> bindNewPhone(@Query("oldPhone") String oldPhone, @Query("newPhone") String newPhone, @Query("captcha") String captcha);

    /**
     * The code string is URL-encoded into the query, and a null code leaves the parameter out.
     */
    @GET("/mallapi/codeCollection/front/checkCode")
    Observable<BaseResponse<VerVipCodeBean>> checkCode(@Query("code") String code);


    /**
     * Returns a list of Integers instead of a single bean; what each value means is up to the
     * server.
     */
    @POST("/courseapi/userClockInRecord/front/clockIn")
    Observable<BaseResponse<List<Integer>>> clockIn(@Body Map params);

    @GET("/courseapi/userClockInRecord/front/clockInSchedule")
    Observable<BaseResponse<ClockProgressBean>> clockInSchedule(@Query("courseId") long id);

    @GET("/userapi/userVip/front/classInfo")
    Observable<BaseResponse<VipClassInfoBean>> vipClassInfo(@Query("examType") int examType);

    /**
     * Both company and orderNum are needed to look up one shipment; fetchGoodsExpressByPhone
     * returns the same LogisticsListBean list keyed only by phone.
     */
    @GET("/mallapi/goodsExpress/front/fetchExpressInfo")
    Observable<BaseResponse<List<LogisticsListBean>>> fetchExpressInfo(@Query("company") String company, @Query("orderNum") String orderNum);

    /**
     * Returns the nested CourseCatalogBean.Data list, while selfCourseTree takes the same two
     * arguments and returns the whole CourseCatalogBean.
     */
    @GET("/courseapi/chapter/front/clockTree")
    Observable<BaseResponse<List<CourseCatalogBean.Data>>> clockTree(@Query("courseId") long id, @Query("examType") int examType);

    @GET("/mallapi/goodsExpress/front/fetchGoodsExpressByPhone")
    Observable<BaseResponse<List<LogisticsListBean>>> fetchGoodsExpressByPhone(@Query("phone") String phone);

    /**
     * Client log upload through a map body; the Void payload carries nothing back.
     */
    @POST("/commonapi/feedbackLog/front/add")
    Observable<BaseResponse<Void>> addAndroidLog(@Body Map params);

    /**
     * cancelPlan sits just before the exam study plan block and posts to the same qtopicPlan path
     * as setSuggestPlan.
     */
    @POST("/topicapi/qtopicPlan/front/cancelPlan")
    Observable<BaseResponse<Void>> cancelPlan(@Body Map params);

    //以下为考试学习计划
    @POST("/topicapi/qtopicPlan/front/qtopicIndexData")
    Observable<BaseResponse<QuickNoteHomeBean>> qtopicIndexData(@Body Map params);

    /**
     * Stores a plan through a map body; getSuggestPlan reads the suggested plan, and
     * initializeTopic posts to the same qtopicPlan path.
     */
    @POST("/topicapi/qtopicPlan/front/setPlan")
    Observable<BaseResponse<Void>> setSuggestPlan(@Body Map params);

    /**
     * Memory card tree, submit and v2 listTopic form one group; qtopicAddMemoryCard,
     * qtopicRemoveMemoryCard and randomListTopic post to the same memoryCard path.
     */
    @POST("/topicapi/qtopic/memoryCard/front/tree")
    Observable<BaseResponse<List<MemoryCardChapterBean>>> qtopicMemoryCardTree(@Body Map params);

    @POST("/topicapi/qtopic/memoryCard/front/submit")
    Observable<BaseResponse<Void>> qtopicMemoryTopicsubmit(@Body Map params);

    @POST("/topicapi/qtopic/memoryCard/front/v2/listTopic")
    Observable<BaseResponse<QuickTopicListBean>> qtopicMemorylistTopic(@Body Map params);
    //以上为考试学习计划

    @POST("/userapi/userFront/active")
    Observable<BaseResponse<Void>> activeVip(@Body VipActiveBean bean);

    /**
     * Posts the same VipActiveBean as activeVip, to a separate activeSecond path.
     */
    @POST("/userapi/userFront/activeSecond")
    Observable<BaseResponse<Void>> activeSecond(@Body VipActiveBean bean);

    /**
     * The uuid payload in BindWXMessageBean comes from a cmsVersion path, not the weiChatLogin
     * paths used by rebindWeiXin.
     */
    @GET("/commonapi/cmsVersion/front/getUuid")
    Observable<BaseResponse<BindWXMessageBean>> bindwxgetUuid();

    /**
     * Posts a typed WeixinUserinfoRequestBean, while the other weiChatLogin calls use map bodies
     * or query parameters.
     */
    @POST("/userapi/weiChatLogin/front/rebind")
    Observable<BaseResponse<Void>> rebindWeiXin(@Body WeixinUserinfoRequestBean bean);

    @POST("/topicapi/highFrequencyExamPoint/front/classifyByChapter")
    Observable<BaseResponse<List<ExamPointBean>>> classifyByChapter(@Body Map params);

    /**
     * All five selectors are primitives and are always sent. The isWrongModel and isDone flags are
     * ints rather than booleans, so the caller passes the numeric codes the server expects.
     */
    @GET("/topicapi/highFrequencyExamPoint/front/listTopic")
    Observable<BaseResponse<ExamPointTopicBean>> getExamPointListTopic(@Query("examType") int examType,@Query("subjectType") int subjectType,@Query("examPointId") long examPointId,@Query("isWrongModel") int isWrongModel,@Query("isDone") int isDone);

    @POST("/commonapi/mainPage/front/clearReminder")
    Observable<BaseResponse<Void>> clearReminder(@Body Map params);

    /**
     * The package comment calls post map bodies; scoringStudyDiscuss and addStudyComment use
     * StudyCommentType, while the help lists use StudyCommentBean.
     */
    @POST("/commentapi/packageComment/front/scoringStudyDiscuss")
    Observable<BaseResponse<List<StudyCommentType>>> scoringStudyDiscuss(@Body Map params);

    @POST("/commentapi/packageComment/front/add")
    Observable<BaseResponse<StudyCommentType>> addStudyComment(@Body Map params);

    @POST("/commentapi/packageComment/front/scoringHelpReply")
    Observable<BaseResponse<List<StudyCommentBean>>> scoringHelpReply(@Body Map params);

    @POST("/commentapi/packageComment/front/scoringHelp")
    Observable<BaseResponse<List<StudyCommentBean>>> scoringHelpList(@Body Map params);

    ///courseapi/course/search` (搜索)

    @POST("/courseapi/course/search")
    Observable<BaseResponse<ListBean<CourseDetailBean>>> courseSearch(@Body Map params);


    /**
     * planList is paged through ListBean, while selectUserPackages returns a plain list for an
     * exam and subject pair.
     */
    @POST("/courseapi/plan/front/planList")
    Observable<BaseResponse<ListBean<HomePlanBean>>> planList(@Body Map params);

    @GET("/courseapi/plan/front/selectPlanDetailById")
    Observable<BaseResponse<StudyPlanDetailBean>> selectPlanDetailById(@Query("id") Integer id);

    @POST("/courseapi/package/front/frontList")
    Observable<BaseResponse<ListBean<StudyPackageBean>>> packageFrontList(@Body Map params);

    @GET("/courseapi/packageUser/front/selectUserPackages")
    Observable<BaseResponse<List<StudyPackageBean>>> selectUserPackages(@Query("examType") int examType,@Query("subjectType") int subjectType);

    @GET("/courseapi/packageUser/front/customizePlan")
    Observable<BaseResponse<HomeStudyBean>> customizePlan(@QueryMap Map<String, Object> params);

    @GET("/courseapi/packageUser/front/learnInfo")
    Observable<BaseResponse<HomeStudyBean>> homeLearnInfo(@Query("examType") int examType);

    /**
     * A null Integer id is dropped from the query; the String payload is the server's reply to the
     * removal.
     */
    @GET("/courseapi/plan/front/removePlanById")
    Observable<BaseResponse<String>> removePlanById(@Query("id")Integer id);


    @GET("/courseapi/package/front/selectById")
    Observable<BaseResponse<StudyPackageDetailBean>> selectPackageById(@Query("packageId") Integer packageId);

    /**
     * One path both adds and removes a package, so the operation is chosen by a field in the map
     * body.
     */
    @POST("/courseapi/packageUser/front/add")
    Observable<BaseResponse<Void>> addOrRemovePackage(@Body Map params);

    /**
     * Either boxed Integer may be null and is then omitted, so seniorId can be left out of the
     * request.
     */
    @GET("/courseapi/plan/front/addPlanById")
    Observable<BaseResponse<Void>> addPlanById(@Query("id")Integer id,@Query("seniorId") Integer seniorId);

    @POST("/courseapi/packageUser/front/addPackageStep")
    Observable<BaseResponse<Void>> addPackageStep(@Body Map params);


    @GET("/courseapi/senior/front/frontList")
    Observable<BaseResponse<List<SeniorsBean>>> seniorFrontList(@QueryMap Map<String, Object> params);

    @GET("/courseapi/senior/front/frontSelectDetailById")
    Observable<BaseResponse<SeniorsDetail>> frontSelectDetailById(@Query("id")Integer id);

    /**
     * The three primitive selectors are always sent; examId names the course exam whose
     * CourseResultBean report is returned.
     */
    @GET("/topicapi/coursePaper/front/report")
    Observable<BaseResponse<CourseResultBean>> reportCourseTopic(@Query("examType") int examType,
                                                                 @Query("subjectType") int subjectType,
                                                                 @Query("examId") long examId);
    /**
     * Unlike most paths here, this one has no front segment, which changes the server route it
     * reaches.
     */
    @POST("/commonapi/stationLetterRecord/pushTopicDealNotice")
    Observable<BaseResponse<Void>> pushTopicDealNotice(@Body Map params);
    /**
     * searchOtopic and searchStopic take map bodies and return the same TopicSearchBean list, so
     * one result list can show either kind.
     */
    @POST("/topicapi/topicSearch/front/searchOtopic")
    Observable<BaseResponse<List<TopicSearchBean>>> searchOtopic(@Body Map params);
    @POST("/topicapi/topicSearch/front/searchStopic")
    Observable<BaseResponse<List<TopicSearchBean>>> searchStopic(@Body Map params);

    @POST("/topicapi/answer/front/evaluation")
    Observable<BaseResponse<Void>>  evaluation(@Body Map params);

    /**
     * The continuous challenge calls post map bodies; create returns the same
     * ContinueChallengeBean as detail, so the caller gets the new challenge state at once.
     */
    @POST("/courseapi/continuousChallengeTask/front/detail")
    Observable<BaseResponse<ContinueChallengeBean>> continuousChallengeDetail(@Body Map params);

    @POST("/courseapi/continuousChallengeTask/front/successRecords")
    Observable<BaseResponse<List<RankListBean>>> continuousChallengeTaskSuccessRecords(@Body Map params);

    @POST("/courseapi/continuousChallengeTask/front/continueChallenge")
    Observable<BaseResponse<Void>>  continueChallenge(@Body Map params);

    @GET("/courseapi/challengeTask/front/challengeList")
    Observable<BaseResponse<List<ChallengeTaskBean>>> challengeList();

    @GET("/courseapi/challengeTask/front/learnTimeChallengeTaskList")
    Observable<BaseResponse<TopicChallengeBean>> learnTimeChallengeTaskList();

    @POST("/courseapi/continuousChallengeTask/front/create")
    Observable<BaseResponse<ContinueChallengeBean>> continuousChallengeCreate(@Body Map params);

    @POST("/courseapi/continuousChallengeTask/front/endChallenge")
    Observable<BaseResponse<Void>> endChallenge(@Body Map params);

    @POST("/courseapi/continuousChallengeTask/front/cancelTeam")
    Observable<BaseResponse<Void>> cancelTeam(@Body Map params);

    /**
     * Takes a nullable Integer id; null omits it from the query.
     */
    @GET("/courseapi/continuousChallengeTask/front/sendNoticeToTeammate")
    Observable<BaseResponse<Void>> sendNoticeToTeammate(@Query("id") Integer id);

    @POST("/courseapi/challengeTask/front/selectRankList")
    Observable<BaseResponse<List<RankListBean>>> selectRankList(@Body Map params);

    /**
     * smartPaperListTopic and freePracticeListTopic both return an AutoPaperTopicBean from a map
     * body, and answers go back through smartPaperSubmit.
     */
    @POST("/topicapi/smartPaper/front/smartPaperListTopic")
    Observable<BaseResponse<AutoPaperTopicBean>> smartPaperListTopic(@Body Map params);

    /**
     * Posts a typed CommitCourseBean like submitCourseTopic and returns a Long.
     */
    @POST("/topicapi/smartPaper/front/submit")
    Observable<BaseResponse<Long>> smartPaperSubmit(@Body CommitCourseBean params);

    @POST("/topicapi/smartPaper/front/freePracticeListTopic")
    Observable<BaseResponse<AutoPaperTopicBean>> freePracticeListTopic(@Body Map params);

    /**
     * The export calls return a String and take their ids as one pre-joined String. Their
     * parameter orders differ, so arguments must follow each signature rather than a shared order.
     */
    @GET("/fileapi/wrongBook/front/batchExportPdf")
    Observable<BaseResponse<String>> batchExportPdf(@Query("fileName") String fileName, @Query("sectionIds") String sectionIds,
                                                    @Query("examType") int examType, @Query("subjectType") int subjectType);

    /**
     * Every selector here is boxed, so nulls are omitted from the query, unlike batchExportPdf
     * whose primitive ints are always sent.
     */
    @GET("/fileapi/collectionTopic/front/batchExportPdf")
    Observable<BaseResponse<String>> batchOtopicExportPdf(@Query("examType") Integer examType,
                                                          @Query("subjectType") Integer subjectType,
                                                          @Query("fileName") String fileName,
                                                          @Query("sectionIds") String sectionIds,
                                                          @Query("type") Integer type);

    @GET("/fileapi/collectionTopic/front/batchStopicExportPdf")
    Observable<BaseResponse<String>> batchStopicExportPdf(@Query("fileName") String fileName, @Query("stopicIds") String stopicIds,
                                                          @Query("type") Integer type);

    /**
     * examId is a boxed Long and dropped when null, while examType and subjectType are primitive
     * ints and always sent.
     */
    @GET("/fileapi/collectionTopic/front/batchWrongTopicExportPdf")
    Observable<BaseResponse<String>> batchWrongTopicExportPdf(@Query("fileName") String fileName, @Query("examId") Long examId,
                                                              @Query("examType") int examType, @Query("subjectType") int subjectType);

    /**
     * Returns the chapter tree for one book. selectByBookIdAndPageNumber narrows by bookId plus
     * pageNumber, and both drop null Integers from the query.
     */
    @GET("/courseapi/bookErrataOfficial/front/tree")
    Observable<BaseResponse<List<ChapterTree>>> bookErrataOfficialtree(@Query("bookId") Integer bookId);

    @POST("/courseapi/bookErrataUser/front/list")
    Observable<BaseResponse<ListBean<MyCorrectListBean>>> bookErrataUserllist(@Body Map params);

    @POST("/courseapi/book/front/list")
    Observable<BaseResponse<List<BookListBean>>> bookllist(@Body Map params);

    /**
     * Posts the same CommitExamBean as handPaper but returns a String rather than a Long.
     */
    @POST("/topicapi/tmsExam/front/cacheMockAnswer")
    Observable<BaseResponse<String>> cacheMockAnswer(@Body CommitExamBean bean);

    @POST("/courseapi/studyClockIn/front/clockIn")
    Observable<BaseResponse<Void>> calendarClockIn(@Body Map params);

    /**
     * clearOneWrongOtpoic clears one topic id inside an exam and subject, and clearWrongOtpoics
     * sends only exam and subject.
     */
    @GET("/topicapi/userOtopicRecord/front/clearOneWrongOtpoic")
    Observable<BaseResponse<Void>> clearOneWrongOtpoic(@Query("examType") int examType, @Query("subjectType") int subjectType,
                                                       @Query("topicId") long topicId);

    @GET("/topicapi/userOtopicRecord/front/clearWrongOtpoics")
    Observable<BaseResponse<Void>> clearWrongOtpoics(@Query("examType") int examType, @Query("subjectType") int subjectType);

    /**
     * Reuses FeedBackTypeBean for comment tags, so the feedback type list and the tag list share
     * one item type.
     */
    @GET("/commentapi/commentTag/front/list")
    Observable<BaseResponse<List<FeedBackTypeBean>>> commentTagTypes();

    /**
     * confirmDailyPlan and previewDailyPlan post the same PlanDetailRequestBean type, so a
     * previewed request can be confirmed with the same bean.
     */
    @POST("/courseapi/dailyTaskPlan/front/confirmDailyPlan")
    Observable<BaseResponse<Void>> confirmDailyPlan(@Body PlanDetailRequestBean bean);

    @GET("/topicapi/highFrequencyExamPoint/front/continueDoneTopic")
    Observable<BaseResponse<ExamPointTopicBean>> continueDoneTopic(@QueryMap Map<String, Object> params);

    /**
     * The energy calls all post map bodies; charge returns Void, so totals are read back through
     * energymainInfo or energyrank.
     */
    @POST("/courseapi/energy/front/charge")
    Observable<BaseResponse<Void>> energyAdd(@Body Map params);

    @POST("/courseapi/energy/front/chargeRecord")
    Observable<BaseResponse<List<EnergyRecordBean>>> energyRecord(@Body Map params);

    @POST("/courseapi/energy/front/mainInfo")
    Observable<BaseResponse<EnergyMainInfoBean>> energymainInfo(@Body Map params);

    @POST("/courseapi/energy/front/rank")
    Observable<BaseResponse<EnergyRankBean>> energyrank(@Body Map params);

    @GET("/courseapi/badgeUser/front/fetchBadge")
    Observable<BaseResponse<GetHonorBean>> fetchBadge(@Query("examType") Integer examType);

    /**
     * All three selectors are boxed, so any null is omitted from the query rather than sent as 0.
     */
    @GET("/topicapi/tmsExam/front/fetchExamResultSimple")
    Observable<BaseResponse<MockResultBean>> fetchExamResult(@Query("examType") Integer examType,
                                                             @Query("subjectType") Integer subjectType,
                                                             @Query("examId") Long examId);

    /**
     * The note fetches by chapter use map bodies, and the by-topic fetches use primitive long ids
     * that are always sent.
     */
    @POST("/topicapi/userNote/front/fetchNoteOtopicInfoByChapter")
    Observable<BaseResponse<List<OTopicAnalysis>>> fetchNoteOtopicInfoByChapter(@Body Map params);

    @POST("/topicapi/userNote/front/fetchNoteOtopicInfoByChapterAnswerModel")
    Observable<BaseResponse<MockDetailBean>> fetchNoteOtopicInfoByChapterAnswerModel(@Body Map params);

    @POST("/topicapi/userNote/front/fetchNoteStopicInfoByChapter")
    Observable<BaseResponse<List<STopicAnalysis>>> fetchNoteStopicInfoByChapter(@Body Map params);

    @GET("/topicapi/userNote/front/fetchOtopicInfoByTopicId")
    Observable<BaseResponse<List<OTopicAnalysis>>> fetchOtopicInfoByTopicId(@Query("topicId") long topicId);

    @GET("/topicapi/userNote/front/fetchStopicInfoByTopicId")
    Observable<BaseResponse<List<STopicAnalysis>>> fetchStopicInfoByTopicId(@Query("stopicId") long stopicId);

    /**
     * recordId is a String while the other ids are primitive, so only recordId can be left out by
     * passing null.
     */
    @GET("/topicapi/tmsExam/front/fetchSubjectInfoSingle")
    Observable<BaseResponse<STopicAnalysis>> fetchSubjectInfoSingle(@Query("examType") int examType,
                                                                    @Query("subjectType") int subjectType,
                                                                    @Query("stopicId") long stopicId,
                                                                    @Query("recordId") String recordId);

    /**
     * The answer model is looked up by an int id, and findResolveModelById takes an int recordId
     * instead.
     */
    @GET("/topicapi/stopic/front/findAnswerModelById")
    Observable<BaseResponse<SubjectSelectionTopic>> findAnswerModelById(@Query("id") int id);

    @POST("/topicapi/userNote/front/findCollectionOrNoteByChapterIdAndUserId")
    Observable<BaseResponse<ListBean<CollectSubjectiveSelectionBean>>> findCollectionOrNoteByChapterIdAndUserId(@Body Map params);

    @GET("/topicapi/stopic/front/findResolveModelById")
    Observable<BaseResponse<STopicAnalysis>> findResolveModelById(@Query("recordId") int recordId);

    /**
     * Exam records and mock lists are both paged through ListBean and built from map bodies.
     */
    @POST("/topicapi/tmsExam/front/frontListExamRecord")
    Observable<BaseResponse<ListBean<TopicRecordBean>>> frontListExamRecord(@Body Map params);

    @POST("/topicapi/tmsMock/front/frontListMock")
    Observable<BaseResponse<ListBean<MockBean>>> frontListMock(@Body Map params);

    @GET("/topicapi/tmsMock/front/frontMockGameInfo")
    Observable<BaseResponse<MockRaceInfoBean>> frontMockGameInfo(@Query("mockId") int mockId);

    /**
     * getDailyTaskGoal reads the goal from a map body, while setDailyTaskGoal posts a typed
     * TaskGoalBean, so the fetched bean can be sent back.
     */
    @POST("/courseapi/studyCalenderUserConfig/front/getDailyTaskGoal")
    Observable<BaseResponse<TaskGoalBean>> getDailyTaskGoal(@Body Map params);

    @GET("/topicapi/highFrequencyExamPoint/front/detail")
    Observable<BaseResponse<ExamPointDetailBean>> getExamPointDetail(@Query("examPointId") long examPointId);

    @GET("/courseapi/dailyTaskPlan/front/getModifyTime")
    Observable<BaseResponse<PlanChangeTimeBean>> getModifyTime(@Query("examType") Integer examType);

    /**
     * Same path as getNoticeDetail but keyed by letterId, so the notice can be opened from either
     * identifier.
     */
    @GET("/commonapi/stationLetterRecord/front/detail/v2")
    Observable<BaseResponse<NoticeBean>> getNoticeDetailByLetterId(@Query("letterId") long letterId);

    /**
     * stype is a separate primitive int from subjectType, and both are always sent.
     */
    @GET("/topicapi/stopic/front/featured")
    Observable<BaseResponse<List<SubjectiveSelectionBean>>> getSubjectiveSelection(@Query("examType") int examType,
                                                                                   @Query("subjectType") int subjectType,
                                                                                   @Query("stype") int stype);

    @POST("/topicapi/qtopicPlan/front/getSuggestPlan")
    Observable<BaseResponse<QuickNotePlanInfoBean>> getSuggestPlan(@Body Map params);

    @POST("/topicapi/qtopic/front/goalsListTopic")
    Observable<BaseResponse<QuickTopicListBean>> goalsListTopic(@Body Map params);

    /**
     * Final exam submission; the Long payload is the server's number for the submitted exam.
     */
    @POST("/topicapi/tmsExam/front/handPaper")
    Observable<BaseResponse<Long>> handPaper(@Body CommitExamBean bean);

    @POST("/topicapi/qtopicPlan/front/initializeTopic")
    Observable<BaseResponse<Void>> initializeTopic(@Body Map params);

    @POST("/topicapi/userNote/front/insertUserNote")
    Observable<BaseResponse<Integer>> insertUserNote(@Body Map params);

    /**
     * latestStatisticsData returns a list of LineChatDataBean, while newBdpanLatestStatisticsData
     * returns a single one.
     */
    @POST("/courseapi/userStudyDateStatistics/front/latestStatisticsData")
    Observable<BaseResponse<List<LineChatDataBean>>> latestStatisticsData(@Body Map params);

    @POST("/courseapi/dailytask/front/learnTask")
    Observable<BaseResponse<List<TaskBean>>> learnTask(@Body Map params);

    @POST("/courseapi/challengeTask/front/learnTimeCheckAndAdd")
    Observable<BaseResponse<Void>> learnTimeCheckAndAdd(@Body Map params);

    @POST("/courseapi/userStudyDateStatistics/front/newBdpanLatestStatisticsData")
    Observable<BaseResponse<LineChatDataBean>> newBdpanLatestStatisticsData(@Body Map params);

    @POST("/courseapi/userStudyRecord/front/offlineIncrReport")
    Observable<BaseResponse<Void>> offlineIncrReport(@Body Map params);

    /**
     * The activation code is URL-encoded into the query, and ActivePackageSuccessBean describes
     * the result.
     */
    @GET("/courseapi/packageUser/front/packageActive")
    Observable<BaseResponse<ActivePackageSuccessBean>> packageActive(@Query("code") String code);

    /**
     * Posts a typed CommitPackageBean and returns a Long, in the same way as the other paper
     * submit calls.
     */
    @POST("/topicapi/packagePaper/front/submit")
    Observable<BaseResponse<Long>> packagePaperSubmit(@Body CommitPackageBean bean);

    @GET("/courseapi/packageUser/front/personalPlan")
    Observable<BaseResponse<MyTaskPlanBean>> personalPlan(@Query("examType") Integer examType);

    @POST("/courseapi/dailyTaskPlan/front/previewDailyPlan")
    Observable<BaseResponse<PlanDetailBean>> previewDailyPlan(@Body PlanDetailRequestBean bean);

    @POST("/topicapi/qtopic/memoryCard/front/add")
    Observable<BaseResponse<Void>> qtopicAddMemoryCard(@Body Map params);

    /**
     * The quick topic list, tree, submit and memory card calls all take raw map bodies, so each
     * endpoint's key names are fixed only by what the caller builds.
     */
    @POST("/topicapi/qtopic/front/v2/listTopic")
    Observable<BaseResponse<QuickTopicListBean>> qtopicListTopic(@Body Map params);

    @POST("/topicapi/qtopic/memoryCard/front/remove")
    Observable<BaseResponse<Void>> qtopicRemoveMemoryCard(@Body Map params);

    @POST("/topicapi/qtopic/front/submit")
    Observable<BaseResponse<Void>> qtopicSubmit(@Body Map params);

    @POST("/topicapi/qtopic/front/v2/tree")
    Observable<BaseResponse<List<ChapterListBean>>> qtopicfronttree(@Body Map params);

    @GET("/courseapi/bookErrataUser/front/questionTimes")
    Observable<BaseResponse<Integer>> questionTimes(@Query("examType") Integer examType);

    @POST("/topicapi/qtopic/memoryCard/front/randomListTopic")
    Observable<BaseResponse<QuickTopicListBean>> randomListTopic(@Body Map params);

    /**
     * The recent collection, note and wrong-topic lists share the paged RecentTopicBean type, so
     * one list view can show any of the three.
     */
    @POST("/topicapi/tmsUserCollection/front/recentCollectionTopics")
    Observable<BaseResponse<ListBean<RecentTopicBean>>> recentCollectionTopics(@Body Map params);

    @POST("/topicapi/userNote/front/recentNoteTopics")
    Observable<BaseResponse<ListBean<RecentTopicBean>>> recentNoteTopics(@Body Map params);

    @POST("/topicapi/userOtopicRecord/front/recentWrongTopics")
    Observable<BaseResponse<ListBean<RecentTopicBean>>> recentWrongTopics(@Body Map params);

    /**
     * Returns a list of HomeMyRedPointBean items rather than one bean.
     */
    @POST("/commonapi/mainPage/front/redDotReminder")
    Observable<BaseResponse<List<HomeMyRedPointBean>>> redDotReminder(@Body Map params);

    /**
     * Takes no arguments, so the plan removed depends only on the identity the client attaches.
     */
    @GET("/courseapi/dailyTaskPlan/front/removeDailyPlan")
    Observable<BaseResponse<Void>> removeDailyPlan();

    @POST("/courseapi/userStudyRecord/front/report")
    Observable<BaseResponse<Void>> reportCourseRecord(@Body Map params);

    /**
     * Posts a typed ErrorCorrectionBean; reportErrorTypeList supplies the types to choose from for
     * an exam and subject.
     */
    @POST("/topicapi/reportError/front/add")
    Observable<BaseResponse<Void>> reportError(@Body ErrorCorrectionBean bean);

    @GET("/topicapi/reportErrorType/front/list")
    Observable<BaseResponse<List<ReportErrorTypeListBean>>> reportErrorTypeList(@Query("examType") int examType,
                                                                                @Query("subjectType") int subjectType);

    /**
     * Creates an exam from a map body and returns a MockCreateBean describing it.
     */
    @POST("/topicapi/tmsExam/front/saveExam")
    Observable<BaseResponse<MockCreateBean>> saveExam(@Body Map params);

    @GET("/courseapi/badgeUser/front/searchBadgeOwn")
    Observable<BaseResponse<HonorDataBean>> searchBadgeOwn(@Query("examType") Integer examType);

    /**
     * userId is a boxed Long, so null omits it along with any null examType.
     */
    @GET("/courseapi/badgeUser/front/searchBestBadgeOwn")
    Observable<BaseResponse<List<HonorBean>>> searchBestBadgeOwn(@Query("examType") Integer examType,
                                                                 @Query("userId") Long userId);

    @GET("/courseapi/bookErrataUser/front/selectByBookIdAndPageNumber")
    Observable<BaseResponse<List<OfficialListBean>>> selectByBookIdAndPageNumber(@Query("bookId") Integer bookId,
                                                                                 @Query("pageNumber") Integer pageNumber);

    /**
     * All three selectors are primitives and always sent, so mockId and paperId must be real
     * values.
     */
    @GET("/topicapi/tmsExam/front/selectMockRank")
    Observable<BaseResponse<MockRankBean>> selectMockRank(@Query("examType") int examType, @Query("mockId") long mockId,
                                                          @Query("paperId") long paperId);

    /**
     * Both stopic group lists return CollectChapterBean, one under the collection path and one
     * under the note path.
     */
    @POST("/topicapi/tmsUserCollection/front/selectStopicGroupList")
    Observable<BaseResponse<List<CollectChapterBean>>> selectStopicGroupList(@Body Map params);

    @POST("/topicapi/userNote/front/selectStopicGroupList")
    Observable<BaseResponse<List<CollectChapterBean>>> selectStopicNoteGroupList(@Body Map params);

    @GET("/courseapi/dailyTaskPlan/front/selectUserDailyPlan")
    Observable<BaseResponse<PlanDetailBean>> selectUserDailyPlan(@Query("examType") Integer examType);

    /**
     * The wrong-topic tree comes from a map body and returns WrongChapterBean items.
     */
    @POST("/topicapi/userOtopicRecord/front/selectUserOtopicTree")
    Observable<BaseResponse<List<WrongChapterBean>>> selectUserOtopicTree(@Body Map params);

    @GET("/courseapi/chapter/front/selfCourseTree")
    Observable<BaseResponse<CourseCatalogBean>> selfCourseTree(@Query("courseId") long courseId, @Query("examType") int examType);

    /**
     * Pairs with getDailyTaskGoal: the typed bean is serialized whole, so fields left unset go out
     * as the converter writes them.
     */
    @POST("/courseapi/studyCalenderUserConfig/front/setDailyTaskGoal")
    Observable<BaseResponse<Void>> setDailyTaskGoal(@Body TaskGoalBean bean);

    /**
     * The primitive int planId is always sent; the payload is Void.
     */
    @GET("/courseapi/packageUser/front/setIsSelected")
    Observable<BaseResponse<Void>> setIsSelected(@Query("planId") int planId);

    /**
     * Single topic resolve: otopic returns an OTopicAnalysis and stopic an STopicAnalysis, both
     * from map bodies.
     */
    @POST("/topicapi/otopic/front/resolve")
    Observable<BaseResponse<OTopicAnalysis>> singleOTopicResolve(@Body Map params);

    @POST("/topicapi/stopic/front/resolve")
    Observable<BaseResponse<STopicAnalysis>> singleSTopicResolve(@Body Map params);

    /**
     * Paged through ListBean with the nested SubjectiveSelectionBean.Item type.
     */
    @POST("/topicapi/stopic/front/stopicClassifyByChapter")
    Observable<BaseResponse<ListBean<SubjectiveSelectionBean.Item>>> stopicClassifyByChapter(@Body Map params);

    @POST("/topicapi/stopic/front/stopicRecordList")
    Observable<BaseResponse<ListBean<SubjectRecordBean>>> stopicRecordList(@Body Map params);

    @POST("/courseapi/userStudyDateStatistics/front/studyProgress")
    Observable<BaseResponse<HomeStudyCalendar>> studyProgress(@Body Map params);

    /**
     * The submit calls differ in return type: most return Long, submitSubjectSelectionTopic
     * returns Integer and qtopicSubmit returns Void, so callers must read each payload by its own
     * type.
     */
    @POST("/topicapi/tmsUserCollection/front/submit")
    Observable<BaseResponse<Long>> submitCollectTopic(@Body CommitExamBean bean);

    @POST("/topicapi/coursePaper/front/submit")
    Observable<BaseResponse<Long>> submitCourseTopic(@Body CommitCourseBean bean);

    @POST("/topicapi/highFrequencyExamPoint/front/submit")
    Observable<BaseResponse<Long>> submitExamPointTopic(@Body CommitExamBean bean);

    @POST("/topicapi/chapterPractice/front/submit")
    Observable<BaseResponse<Long>> submitPracticeTopic(@Body CommitPracticeTopicBean bean);

    @POST("/topicapi/topicSearch/front/submit")
    Observable<BaseResponse<Long>> submitSearchTopic(@Body CommitExamBean bean);

    @POST("/topicapi/stopic/front/submit")
    Observable<BaseResponse<Integer>> submitSubjectSelectionTopic(@Body CommitSubjectTopicBean bean);

    /**
     * Returns a list of TopicChallengeBean, while learnTimeChallengeTaskList returns a single one.
     */
    @GET("/courseapi/challengeTask/front/topicChallengeTaskList")
    Observable<BaseResponse<List<TopicChallengeBean>>> topicChallengeTaskList();

    @POST("/courseapi/challengeTask/front/topicCheckAndAdd")
    Observable<BaseResponse<Void>> topicCheckAndAdd(@Body Map params);

    /**
     * userAddCorrect and userupdateCorrect post the same CreateCorrectBean type, so one bean
     * serves both create and edit.
     */
    @POST("/courseapi/bookErrataUser/front/add")
    Observable<BaseResponse<Void>> userAddCorrect(@Body CreateCorrectBean bean);

    /**
     * Both selectors are primitive ints, always sent, and together choose the UserBreakDetailBean
     * returned.
     */
    @GET("/topicapi/userBreakthroughData/front/detail")
    Observable<BaseResponse<UserBreakDetailBean>> userBreakthroughDataDetail(@Query("examType") int examType,
                                                                             @Query("subjectType") int subjectType);

    @POST("/courseapi/bookErrataUser/front/update")
    Observable<BaseResponse<Void>> userupdateCorrect(@Body CreateCorrectBean bean);
}
