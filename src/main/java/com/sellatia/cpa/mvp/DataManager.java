/*
 * Builds every server request the app makes and hands each one back to the caller through a single
 * shared object. Most public methods pack their arguments into a HashMap of named keys, pass them
 * as separate service arguments, or forward a request bean to the matching RetrofitService method,
 * then return the result inside a new DataHelper. getMockList returns an Observable directly, and
 * the two WeChat methods return Retrofit Calls taken from a separate WeChat server. Many methods
 * also add the currently selected exam type and subject, which getExamType and getSubjectType read
 * from the application object at the moment of the call. The only shared state is the lazily
 * created singleton and the RetrofitService it captures once. Callers must therefore go through
 * getInstance, and RetrofitHelper must be able to supply its server by the time of the first call.
 */
package com.sellatia.cpa.mvp;

import com.alibaba.fastjson.JSON;
import com.sellatia.cpa.MyApplication;
import com.sellatia.cpa.mvp.bean.BaseEntity;
import com.sellatia.cpa.mvp.bean.ExamTypeBean;
import com.sellatia.cpa.mvp.bean.GlobalSettingBean;
import com.sellatia.cpa.mvp.bean.TokenBean;
import com.sellatia.cpa.mvp.bean.UserInfoBean;
import com.sellatia.cpa.mvp.bean.UserTagsBean;
import com.sellatia.cpa.mvp.bean.correct.CreateCorrectBean;
import com.sellatia.cpa.mvp.bean.course.CourseCommentTemplateBean;
import com.sellatia.cpa.mvp.bean.my.ReceiveAddressBean;
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopicSettingBean;
import com.sellatia.cpa.mvp.bean.request.CommitCourseBean;
import com.sellatia.cpa.mvp.bean.request.CommitExamBean;
import com.sellatia.cpa.mvp.bean.request.CommitPackageBean;
import com.sellatia.cpa.mvp.bean.request.CommitPracticeTopicBean;
import com.sellatia.cpa.mvp.bean.request.CommitSubjectTopicBean;
import com.sellatia.cpa.mvp.bean.request.ErrorCorrectionBean;
import com.sellatia.cpa.mvp.bean.request.ExamSubjectQO;
import com.sellatia.cpa.mvp.bean.request.RecordTimeEntity;
import com.sellatia.cpa.mvp.bean.request.RequestTopicBean;
import com.sellatia.cpa.mvp.bean.request.VipActiveBean;
import com.sellatia.cpa.mvp.bean.request.WeixinUserinfoRequestBean;
import com.sellatia.cpa.mvp.bean.task.PlanDetailRequestBean;
import com.sellatia.cpa.mvp.bean.task.TaskGoalBean;
import com.sellatia.cpa.mvp.bean.wechat.WeChatResult;
import com.sellatia.cpa.mvp.bean.wechat.WeChatUserInfo;
import com.sellatia.cpa.util.MD5Util;
import com.sellatia.cpa.util.StringUtils;
import com.sellatia.cpa.util.SystemUtil;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Singleton facade over the app's HTTP API. Every request-building method uses the one
 * RetrofitService captured when the instance was built, so if RetrofitHelper later hands out a
 * different server, an existing instance does not see it.
 */
public class DataManager {

    /**
     * Public result codes with two distinct values, so callers can compare a returned code against
     * either one. This class only defines them and never reads them itself.
     */
    public static final int ERROR_DATA = 1002;
    public static final int ERROR_NET_WORK = 1001;
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * object. A thread that sees a non-null reference also sees the constructor's assignment of
     * mRetrofitService.
     */
    private static volatile DataManager instance;
    /**
     * Assigned once in the constructor and never reassigned. Every method except the two WeChat
     * methods sends its request through this service.
     */
    private RetrofitService mRetrofitService;

    /**
     * Private, so getInstance is the only way to create the object. The service is fetched here
     * once instead of on each call.
     */
    private DataManager() {
        mRetrofitService = RetrofitHelper.getInstance().getServer();
    }

    /**
     * Double-checked locking. The outer null test skips the lock on every call after the first.
     * The inner test, made while holding the class lock, stops two threads that both saw null from
     * each building an instance. For example, if threads A and B both pass the outer test, A
     * builds the instance inside the lock, and B then finds it non-null and returns A's object.
     */
    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike the map-based methods, this serializes the params itself with fastjson and sends them
     * as an application/json UTF-8 RequestBody. The service therefore receives a ready-made body
     * rather than a Map. An empty map is sent as the JSON text {}.
     */
    public Observable<BaseResponse<BaseEntity>> getMockList(Map<String, Object> params) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(params));

        return mRetrofitService.getMockList(body);
    }

    /**
     * The password is replaced by the output of MD5Util.encrypt before it goes into the map, so
     * the plain text is never placed in the request. updatePasswordForGet and updatePassword apply
     * the same transform, so all three send the password in one form.
     */
    public DataHelper<TokenBean> userLoginWithPhoneAndPwd(String phone, String password) {

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", MD5Util.encrypt(password));

        return new DataHelper<>(mRetrofitService.userLoginWithPhoneAndPwd(params));
    }

    /**
     * Phone and code are passed as two separate service arguments, not as a map. Unlike the
     * password methods, the code is sent without any transform.
     */
    public DataHelper<TokenBean> captchaLogin(String phone, String code) {

        return new DataHelper<>(mRetrofitService.captchaLogin(phone, code));
    }

    /**
     * Returns a raw DataHelper with no type argument, so the compiler does not check the payload
     * type at the caller. The same holds for most methods below, while the login methods keep
     * TokenBean.
     */
    public DataHelper getLoginVerCode(String phone) {

        return new DataHelper<>(mRetrofitService.getLoginVerCode(phone));
    }

    /**
     * Reads the exam type at call time, so a call made after the user switches exam asks for that
     * exam's user info.
     */
    public DataHelper getUserInfo() {

        return new DataHelper<>(mRetrofitService.getUserInfo(getExamType()));
    }

    /**
     * The login token is forwarded unchanged. Like the other login calls, the result is typed as
     * TokenBean.
     */
    public DataHelper<TokenBean> oneClickLogin(String loginToken) {

        return new DataHelper<>(mRetrofitService.oneClickLogin(loginToken));
    }

    public DataHelper logOut() {

        return new DataHelper<>(mRetrofitService.logOut());
    }

    /**
     * First step of password recovery. The code it sends to the phone is the captcha that
     * updatePasswordForGet later expects.
     */
    public DataHelper getForgetPasswordCaptcha(String phone) {
        return new DataHelper<>(mRetrofitService.getForgetPasswordCaptcha(phone));
    }

    /**
     * Sends phone, captcha and the transformed password under the keys phone, captcha and
     * password.
     */
    public DataHelper updatePasswordForGet(String phone, String code, String password) {

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", code);
        params.put("password", MD5Util.encrypt(password));

        return new DataHelper<>(mRetrofitService.updatePasswordForGet(params));
    }

    public DataHelper listExamTypeSubjectTree() {
        return new DataHelper<>(mRetrofitService.listExamTypeSubjectTree());
    }

    /**
     * The isForm argument travels under the key type. The page size is fixed at 20 and only the
     * page number comes from the caller, so a caller that wants another page size cannot get one
     * through this method.
     */
    public DataHelper frontListMock(int examType, int subjectType, int isForm, int pageNum) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("type", isForm);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);

        return new DataHelper<>(mRetrofitService.frontListMock(params));
    }


    /**
     * The paperId argument is sent under the key examId. examType and subjectType come from the
     * caller, not from the current selection.
     */
    public DataHelper frontFetchPaperInfoByMockIdAndPaperId(int examType, int subjectType, long paperId) {


        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("examId", paperId);
        return new DataHelper<>(mRetrofitService.frontFetchPaperInfoByMockIdAndPaperId(params));
    }

    /**
     * Takes the same CommitExamBean as cacheMockAnswer. The bean is forwarded unchanged, and the
     * two differ only in which service method receives it.
     */
    public DataHelper handPaper(CommitExamBean commitExamBean) {

        return new DataHelper<>(mRetrofitService.handPaper(commitExamBean));
    }

    public DataHelper cacheMockAnswer(CommitExamBean commitExamBean) {

        return new DataHelper<>(mRetrofitService.cacheMockAnswer(commitExamBean));
    }

    /**
     * Sends both mockId and paperId together with the restart flag, which goes under the key
     * isRestart as a boolean.
     */
    public DataHelper saveExam(int examType, int subjectType, long mockId, long paperId, boolean restart) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("mockId", mockId);
        params.put("paperId", paperId);
        params.put("isRestart", restart);

        return new DataHelper<>(mRetrofitService.saveExam(params));
    }

    /**
     * Boxed arguments are forwarded unchanged as three separate service arguments.
     */
    public DataHelper fetchExamResult(Integer examType, Integer subjectType, Long userMockLogId) {

        return new DataHelper<>(mRetrofitService.fetchExamResult(examType, subjectType, userMockLogId));
    }

    /**
     * Calls the service method selectMockRank, so the service side is named differently from this
     * wrapper.
     */
    public DataHelper getMockRankList(int examType, Long mockId, Long paperId) {
        return new DataHelper<>(mRetrofitService.selectMockRank(examType, mockId, paperId));
    }

    public DataHelper getSubjectiveSelection(int examType, int
            subjectType, int type) {
        return new DataHelper<>(mRetrofitService.getSubjectiveSelection(examType, subjectType, type));
    }

    /**
     * The type argument is sent under the key stype, and the page size is fixed at 20.
     */
    public DataHelper stopicClassifyByChapter(int chapterId, int pageNum, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("chapterId", chapterId);
        params.put("pageNum", pageNum);
        params.put("stype", type);
        params.put("pageSize", 20);
        return new DataHelper<>(mRetrofitService.stopicClassifyByChapter(params));
    }

    /**
     * Exam and subject come from the current selection, not from arguments. type goes under the
     * key type and form under stype, so swapping the two arguments sends different filters.
     */
    public DataHelper findCollectionOrNoteByChapterIdAndUserId(int type, int form, int chapterId, int pageNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());
        params.put("chapterId", chapterId);
        params.put("type", type);
        params.put("stype", form);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);

        return new DataHelper<>(mRetrofitService.findCollectionOrNoteByChapterIdAndUserId(params));
    }

    public DataHelper findAnswerModelById(int topicId) {
        return new DataHelper<>(mRetrofitService.findAnswerModelById(topicId));
    }

    public DataHelper submitSubjectSelectionTopic(CommitSubjectTopicBean commitSubjectTopicBean) {
        return new DataHelper<>(mRetrofitService.submitSubjectSelectionTopic(commitSubjectTopicBean));
    }

    /**
     * The three ints are forwarded as separate service arguments, in the order exam, subject,
     * model.
     */
    public DataHelper listAndClassify(int examType, int subjectType, int model) {
        return new DataHelper<>(mRetrofitService.listAndClassify(examType, subjectType, model));

    }

    public DataHelper listTopic(int examType, int subjectType, int chapterId, int level) {
        return new DataHelper<>(mRetrofitService.listTopic(examType, subjectType, chapterId, level));
    }

    public DataHelper submitPracticeTopic(CommitPracticeTopicBean commitPracticeTopicBean) {
        return new DataHelper<>(mRetrofitService.submitPracticeTopic(commitPracticeTopicBean));
    }

    public DataHelper findResolveModelById(int topicId) {
        return new DataHelper<>(mRetrofitService.findResolveModelById(topicId));
    }

    /**
     * Sends only exam and subject in a map. The result is not narrowed by a chapter or a page.
     */
    public DataHelper classifyByChapter(int examType, int subjectType) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        return new DataHelper<>(mRetrofitService.classifyByChapter(params));
    }

    public DataHelper getExamPointDetail(long examPointId) {
        return new DataHelper<>(mRetrofitService.getExamPointDetail(examPointId));
    }

    /**
     * All five values are passed as separate service arguments in this order, so arguments must
     * keep this position.
     */
    public DataHelper getExamPointListTopic(int examType, int subjectType, long examPointId, int pageNum, int type) {
        return new DataHelper<>(mRetrofitService.getExamPointListTopic(examType, subjectType, examPointId, pageNum, type));
    }

    /**
     * Forwards the CommitExamBean unchanged to the exam-point submit endpoint. handPaper and
     * submitCollectTopic take the same bean type.
     */
    public DataHelper submitExamPointTopic(CommitExamBean commitExamBean) {
        return new DataHelper<>(mRetrofitService.submitExamPointTopic(commitExamBean));
    }

    /**
     * The single-string overload calls the service method continuePractice. The two-string
     * overload below calls continueDoneTopic instead, so the two overloads reach different
     * endpoints.
     */
    public DataHelper continuePractice(String doneTopicIds) {
        return new DataHelper<>(mRetrofitService.continuePractice(doneTopicIds));
    }

    /**
     * Each id list is added only when StringUtils.isEmpty says it is not empty. For example,
     * otopicIds "1,2" with stopicIds "" sends a map holding only otopicIds. If both are empty, an
     * empty map is sent.
     */
    public DataHelper continuePractice(String otopicIds, String stopicIds) {
        Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(otopicIds)) {
            params.put("otopicIds", otopicIds);
        }
        if (!StringUtils.isEmpty(stopicIds)) {
            params.put("stopicIds", stopicIds);
        }
        return new DataHelper<>(mRetrofitService.continueDoneTopic(params));
    }

    /**
     * The exam type comes from the current selection but the subject comes from the argument,
     * unlike recentWrongTopics, which takes both as arguments. Page size is fixed at 20.
     */
    public DataHelper listV2RecentlyWrongTopicSummary(int subjectType,
                                                      int pageNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", subjectType);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        return new DataHelper<>(mRetrofitService.listV2RecentlyWrongTopicSummary(params));
    }

    /**
     * Exam and subject both come from the caller here, with page size fixed at 20.
     */
    public DataHelper recentWrongTopics(int examType, int subjectType,
                                        int pageNum) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        return new DataHelper<>(mRetrofitService.recentWrongTopics(params));
    }

    /**
     * The style argument is sent under the key type.
     */
    public DataHelper selectUserOtopicTree(int examType, int subjectType, int style) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("type", style);
        return new DataHelper<>(mRetrofitService.selectUserOtopicTree(params));
    }

    /**
     * Builds the same four-key map as fetchNoteOtopicInfoByChapterAnswerModel. The two differ only
     * in the endpoint they call, so a key change must be made in both.
     */
    public DataHelper fetchNoteOtopicInfoByChapter(int examType, int subjectType, int chapterId, int style) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("chapterId", chapterId);
        params.put("type", style);
        return new DataHelper<>(mRetrofitService.fetchNoteOtopicInfoByChapter(params));
    }


    public DataHelper fetchNoteOtopicInfoByChapterAnswerModel(int examType, int subjectType, int chapterId, int style) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("chapterId", chapterId);
        params.put("type", style);
        return new DataHelper<>(mRetrofitService.fetchNoteOtopicInfoByChapterAnswerModel(params));
    }

    /**
     * Forwards the practice-topic bean unchanged to the wrong-book submit endpoint.
     */
    public DataHelper wrongBookTopicCommit(CommitPracticeTopicBean commitExamBean) {
        return new DataHelper<>(mRetrofitService.wrongBookTopicCommit(commitExamBean));
    }

    /**
     * Same map shape as recentNoteTopics and recentWrongTopics: exam, subject, page number and a
     * fixed page size of 20.
     */
    public DataHelper recentCollectionTopics(int examType, int subjectType,
                                             int pageNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        return new DataHelper<>(mRetrofitService.recentCollectionTopics(params));
    }


    public DataHelper recentNoteTopics(int examType, int subjectType,
                                       int pageNum) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        return new DataHelper<>(mRetrofitService.recentNoteTopics(params));
    }

    /**
     * The topic argument travels under the key stype. selectStopicNoteGroupList builds the
     * identical map for a different endpoint.
     */
    public DataHelper selectStopicGroupList(int topic, int examType, int subjectType) {

        Map<String, Object> params = new HashMap<>();
        params.put("stype", topic);
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        return new DataHelper<>(mRetrofitService.selectStopicGroupList(params));
    }

    public DataHelper selectStopicNoteGroupList(int topic, int examType, int subjectType) {
        Map<String, Object> params = new HashMap<>();
        params.put("stype", topic);
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        return new DataHelper<>(mRetrofitService.selectStopicNoteGroupList(params));
    }

    public DataHelper submitCollectTopic(CommitExamBean commitExamBean) {
        return new DataHelper<>(mRetrofitService.submitCollectTopic(commitExamBean));
    }

    /**
     * insertUserCollection and cancleUserCollection send the same four keys. Keeping them in step
     * lets a collect and its undo refer to the same record.
     */
    public DataHelper insertUserCollection(int examType, int subjectType, long topicId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("topicId", topicId);
        params.put("type", type);
        return new DataHelper<>(mRetrofitService.insertUserCollection(params));
    }

    public DataHelper cancleUserCollection(int examType, int subjectType, long topicId, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("topicId", topicId);
        params.put("type", type);
        return new DataHelper<>(mRetrofitService.cancleUserCollection(params));
    }

    /**
     * fetchOtopicInfoByTopicId and fetchStopicInfoByTopicId take the same long id but reach
     * separate endpoints.
     */
    public DataHelper fetchOtopicInfoByTopicId(long topicId) {
        return new DataHelper<>(mRetrofitService.fetchOtopicInfoByTopicId(topicId));
    }

    public DataHelper fetchStopicInfoByTopicId(long topicId) {
        return new DataHelper<>(mRetrofitService.fetchStopicInfoByTopicId(topicId));
    }

    /**
     * Sends both the topic id and the squestionId together with the note text. The text is placed
     * in the map as given, including when it is null.
     */
    public DataHelper insertUserNote(int examType, int subjectType, long topicId, long squestionId, int type, String note) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("topicId", topicId);
        params.put("type", type);
        params.put("squestionId", squestionId);
        params.put("note", note);

        return new DataHelper<>(mRetrofitService.insertUserNote(params));
    }

    /**
     * Type and page number come from the caller, and page size is fixed at 20.
     */
    public DataHelper frontListExamRecord(int examType, int subjectType, int type, int pageNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("pageNum", pageNum);
        params.put("type", type);
        params.put("pageSize", 20);
        return new DataHelper<>(mRetrofitService.frontListExamRecord(params));
    }

    /**
     * Like findCollectionOrNoteByChapterIdAndUserId, exam and subject come from the selection.
     * style goes under type and form under stype.
     */
    public DataHelper fetchNoteStopicInfoByChapter(int style, int form, int chapterId) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());
        params.put("chapterId", chapterId);
        params.put("type", style);
        params.put("stype", form);

        return new DataHelper<>(mRetrofitService.fetchNoteStopicInfoByChapter(params));
    }

    /**
     * Reads the dictCode of the exam the user selected from the application object, through its
     * Kotlin companion. The value is read again on every call, so requests built after a change of
     * selection carry the new code.
     */
    private static int getExamType() {
        return MyApplication.Companion.getContext().getSelectExamType().getDictCode();
    }

    /**
     * Same lookup as getExamType, for the selected subject's dictCode.
     */
    private static int getSubjectType() {
        return MyApplication.Companion.getContext().getSelectSubject().getDictCode();
    }

    public DataHelper addressInfo() {
        return new DataHelper<>(mRetrofitService.addressInfo());
    }

    /**
     * Copies the profile fields into a map. provinceId and cityId are added only when the address
     * and that part of it are non-null, so a missing city means the key is absent rather than sent
     * as null. For example, an address with a province but no city sends provinceId only. The
     * other fields are put in even when null, since HashMap accepts null values.
     */
    public DataHelper updateUserInfo(UserInfoBean userInfoBean) {

        Map<String, Object> params = new HashMap<>();
        params.put("userName", userInfoBean.getUserName());
        params.put("avatar", userInfoBean.getAvatar());
        if (userInfoBean.getAddress() != null) {
            if (userInfoBean.getAddress().province != null) {
                params.put("provinceId", userInfoBean.getAddress().province.id);
            }
            if (userInfoBean.getAddress().city != null) {
                params.put("cityId", userInfoBean.getAddress().city.id);
            }
        }
        params.put("sex", userInfoBean.getSex());
        params.put("ageRangeType", userInfoBean.getAgeRangeType());
        params.put("educationType", userInfoBean.getEducationType());
        params.put("examTypeArray", userInfoBean.getExamTypeArray());
        params.put("learnStatus", userInfoBean.getLearnStatus());

        return new DataHelper<>(mRetrofitService.updateUserInfo(params));
    }

    public DataHelper globalSetting() {
        return new DataHelper<>(mRetrofitService.globalSetting());
    }

    /**
     * Forwards the whole GlobalSettingBean as the request.
     */
    public DataHelper updateGlobalSetting(GlobalSettingBean globalSetting) {
        return new DataHelper<>(mRetrofitService.updateGlobalSetting(globalSetting));
    }

    /**
     * Same keys and password transform as updatePasswordForGet, but sent to a different endpoint.
     */
    public DataHelper updatePassword(String phone, String captcha, String password) {

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("captcha", captcha);
        params.put("password", MD5Util.encrypt(password));

        return new DataHelper<>(mRetrofitService.updatePassword(params));
    }

    public DataHelper getUpdatePasswordCaptcha(String phone) {
        return new DataHelper<>(mRetrofitService.getUpdatePasswordCaptcha(phone));
    }

    /**
     * Phone-change flow, in the steps these methods expose: send a captcha to the old phone,
     * verify it with oldPhoneValid, then send a captcha to the new phone and bind it. The last two
     * steps take a bindPhoneToken argument, which is passed through unchanged.
     */
    public DataHelper getOldPhoneValidCaptcha(String phone) {
        return new DataHelper<>(mRetrofitService.getOldPhoneValidCaptcha(phone));
    }

    public DataHelper oldPhoneValid(String phone, String captcha) {
        return new DataHelper<>(mRetrofitService.oldPhoneValid(phone, captcha));
    }

    public DataHelper getNewPhoneValidCaptcha(String phone, String bindPhoneToken) {
        return new DataHelper<>(mRetrofitService.getNewPhoneValidCaptcha(phone, bindPhoneToken));

    }

    public DataHelper bindNewPhone(String newPhone, String newCaptcha, String bindPhoneToken) {
        return new DataHelper<>(mRetrofitService.bindNewPhone(newPhone, newCaptcha, bindPhoneToken));
    }

    /**
     * Always sends the constant 1 as the third service argument, so callers can set only the exam
     * and subject.
     */
    public DataHelper getHomePageData(int examType, int subjectType) {
        return new DataHelper<>(mRetrofitService.getHomePageData(examType, subjectType, 1));
    }

    /**
     * examSubjectId is passed as a String, after the two int codes.
     */
    public DataHelper listTopicNumInfo(int examType, int subjectType, String examSubjectId) {
        return new DataHelper<>(mRetrofitService.listTopicNumInfo(examType, subjectType, examSubjectId));

    }

    /**
     * Clears one wrong record by id, scoped to the selected exam and subject. clearWrongOtpoics
     * uses the same scope without an id.
     */
    public DataHelper clearOneWrongOtpoic(long id) {
        return new DataHelper<>(mRetrofitService.clearOneWrongOtpoic(getExamType(), getSubjectType(), id));

    }

    public DataHelper clearWrongOtpoics() {
        return new DataHelper<>(mRetrofitService.clearWrongOtpoics(getExamType(), getSubjectType()));

    }

    /**
     * The export methods differ in argument order and scope. This one and batchWrongTopicExportPdf
     * put exam and subject last. batchOtopicExportPdf puts them first. batchStopicExportPdf sends
     * no exam or subject at all.
     */
    public DataHelper batchExportPdf(String topicIds, String title) {
        return new DataHelper<>(mRetrofitService.batchExportPdf(topicIds, title, getExamType(), getSubjectType()));

    }

    /**
     * chapterId is a boxed Long and is forwarded as is, between the ids and the exam and subject
     * codes.
     */
    public DataHelper batchWrongTopicExportPdf(String topicIds, Long chapterId) {
        return new DataHelper<>(mRetrofitService.batchWrongTopicExportPdf(topicIds, chapterId, getExamType(), getSubjectType()));

    }

    public DataHelper batchOtopicExportPdf(String topicIds, String title, int type) {
        return new DataHelper<>(mRetrofitService.batchOtopicExportPdf(getExamType(), getSubjectType(), topicIds, title, type));


    }

    public DataHelper batchStopicExportPdf(String topicIds, String title, int type) {
        return new DataHelper<>(mRetrofitService.batchStopicExportPdf(topicIds, title, type));


    }

    /**
     * The type argument is sent under stype, and exam and subject come from the selection. Page
     * size is fixed at 20.
     */
    public DataHelper stopicRecordList(int pageNum, int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());
        params.put("pageNum", pageNum);
        params.put("stype", type);
        params.put("pageSize", 20);
        return new DataHelper<>(mRetrofitService.stopicRecordList(params));

    }

    /**
     * Writes the selected exam type into the caller's bean before sending it, so the caller's
     * object keeps that value afterwards.
     */
    public DataHelper reportError(ErrorCorrectionBean errorCorrectionBean) {
        errorCorrectionBean.examType = getExamType();
        return new DataHelper<>(mRetrofitService.reportError(errorCorrectionBean));

    }

    /**
     * Takes no arguments. The list is scoped only by the selected exam and subject.
     */
    public DataHelper reportErrorTypeList() {
        return new DataHelper<>(mRetrofitService.reportErrorTypeList(getExamType(), getSubjectType()));

    }

    /**
     * Renames the WeChat fields to the server's keys: headimgurl becomes avatar and nickname
     * becomes nickName, while openid and unionid keep their names.
     */
    public DataHelper loginByWeiChat(WeChatUserInfo weChatUserInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("openid", weChatUserInfo.getOpenid());
        params.put("unionid", weChatUserInfo.getUnionid());
        params.put("avatar", weChatUserInfo.getHeadimgurl());
        params.put("nickName", weChatUserInfo.getNickname());
        return new DataHelper<>(mRetrofitService.loginByWeiChat(params));

    }

    public DataHelper bindPhoneCaptcha(String phone, String bindPhoneToken) {
        return new DataHelper<>(mRetrofitService.bindPhoneCaptcha(phone, bindPhoneToken));

    }

    /**
     * The whole WeixinUserinfoRequestBean is placed as a single value under oauthQO, beside phone
     * and captcha. The request therefore nests the bean rather than flattening its fields.
     */
    public DataHelper bindPhone(WeixinUserinfoRequestBean infoRequestBean, String phone, String captcha) {

        Map<String, Object> params = new HashMap<>();
        params.put("oauthQO", infoRequestBean);
        params.put("phone", phone);
        params.put("captcha", captcha);

        return new DataHelper<>(mRetrofitService.bindPhone(params));

    }

    /**
     * Does not go through mRetrofitService. It asks RetrofitHelper for its WeChat server on every
     * call and returns the raw Retrofit Call. The caller must execute or enqueue it, and a
     * Retrofit Call can be run only once.
     */
    public Call<WeChatResult> getWeixinAccessToken(String appid, String secret, String code, String grant_type) {
        return RetrofitHelper.getInstance().getWeiXinServer().getWeixinAccessToken(appid, secret, code, grant_type);
    }

    /**
     * Also returns a raw Call from the WeChat server. Its WeChatUserInfo result has the type that
     * loginByWeiChat takes as input.
     */
    public Call<WeChatUserInfo> userinfo(String access_token, String openid) {
        return RetrofitHelper.getInstance().getWeiXinServer().userinfo(access_token, openid);
    }

    public DataHelper userBreakthroughDataDetail() {
        return new DataHelper<>(mRetrofitService.userBreakthroughDataDetail(getExamType(), getSubjectType()));

    }

    public DataHelper unbindWeiXin() {
        return new DataHelper<>(mRetrofitService.unbindWeiXin());

    }

    /**
     * Forwards the request bean unchanged. unbindWeiXin above takes no arguments.
     */
    public DataHelper rebindWeiXin(WeixinUserinfoRequestBean infoRequestBean) {
        return new DataHelper<>(mRetrofitService.rebindWeiXin(infoRequestBean));

    }

    /**
     * The mock id is an int here, while other mock methods take it as a long.
     */
    public DataHelper frontMockGameInfo(int mockId) {
        return new DataHelper<>(mRetrofitService.frontMockGameInfo(mockId));

    }

    public DataHelper addMockUser(long gameId) {
        return new DataHelper<>(mRetrofitService.addMockUser(gameId));

    }

    /**
     * The message type filters the list. Page size is fixed at 20.
     */
    public DataHelper getNoticeList(int messageType, int pageNum) {

        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        params.put("messageType", messageType);
        return new DataHelper<>(mRetrofitService.getNoticeList(params));

    }

    /**
     * Two ways to open a notice: by the per-user message id here, or by the letter id in
     * getNoticeDetailByLetterId.
     */
    public DataHelper getNoticeDetail(long messageUserId) {
        return new DataHelper<>(mRetrofitService.getNoticeDetail(messageUserId));

    }

    public DataHelper getNoticeDetailByLetterId(long letterId) {
        return new DataHelper<>(mRetrofitService.getNoticeDetailByLetterId(letterId));

    }

    /**
     * setAllRead and deleteAllNotice both act on every notice of one message type. deleteNotice
     * removes one by its per-user id.
     */
    public DataHelper setAllRead(int messageType) {
        return new DataHelper<>(mRetrofitService.setAllRead(messageType));

    }

    public DataHelper deleteNotice(long messageUserId) {
        return new DataHelper<>(mRetrofitService.deleteNotice(messageUserId));

    }

    public DataHelper deleteAllNotice(int messageType) {
        return new DataHelper<>(mRetrofitService.deleteAllNotice(messageType));

    }

    public DataHelper unreadNum() {
        return new DataHelper<>(mRetrofitService.unreadNum());

    }

    /**
     * Wraps the single user id in a one-element long array under userIds. The status and
     * operateUserId values are fixed at 2 and 100 and cannot be changed by the caller.
     */
    public DataHelper pushTopicDealNotice(long userID) {

        long[] userIds = {userID};

        Map<String, Object> params = new HashMap<>();
        params.put("status", 2);
        params.put("operateUserId", 100);
        params.put("userIds", userIds);

        return new DataHelper<>(mRetrofitService.pushTopicDealNotice(params));

    }

    /**
     * Always passes the constant 2 to the service.
     */
    public DataHelper latestVersion() {
        return new DataHelper<>(mRetrofitService.latestVersion(2));

    }

    /**
     * Sends the message id under id with a fixed scoringSize of 20, instead of pageNum and
     * pageSize.
     */
    public DataHelper getGxyMessage(long messageId) {

        Map<String, Object> params = new HashMap<>();
        params.put("id", messageId);
        params.put("scoringSize", 20);

        return new DataHelper<>(mRetrofitService.getGxyMessage(params));

    }

    /**
     * The user's text is sent under the key question, together with the selected exam type.
     */
    public DataHelper interactReply(String content) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("question", content);

        return new DataHelper<>(mRetrofitService.interactReply(params));

    }

    /**
     * The reply id is passed after the selected exam type, as a separate service argument.
     */
    public DataHelper normalReply(int normalReplyId) {
        return new DataHelper<>(mRetrofitService.normalReply(getExamType(), normalReplyId));

    }

    /**
     * unreadNumGXY and setAllReadGXY are both scoped only by the selected exam type.
     */
    public DataHelper unreadNumGXY() {
        return new DataHelper<>(mRetrofitService.unreadNumGXY(getExamType()));

    }

    public DataHelper setAllReadGXY() {
        return new DataHelper<>(mRetrofitService.setAllReadGXY(getExamType()));

    }

    public DataHelper getHomePagePopups() {
        return new DataHelper<>(mRetrofitService.getHomePagePopups());

    }

    public DataHelper getFeedbackTypes() {
        return new DataHelper<>(mRetrofitService.getFeedbackTypes(getExamType()));

    }

    /**
     * videoUrls is sent under the key url and typeId under typeConfigId. Device info is gathered
     * from SystemUtil with the application context at the moment of the call, so it describes the
     * current device state.
     */
    public DataHelper submitFeedback(int typeId, String comments, String imgUrls, String videoUrls) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("typeConfigId", typeId);
        params.put("content", comments);
        params.put("imgUrls", imgUrls);
        params.put("url", videoUrls);
        params.put("deviceInfo", SystemUtil.getDeviceInfo(MyApplication.Companion.getContext()));

        return new DataHelper<>(mRetrofitService.submitFeedback(params));

    }

    /**
     * needDetail is fixed at 1 and page size at 20. The exam comes from the selection.
     */
    public DataHelper getFeedBackList(int pageNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        params.put("examType", getExamType());
        params.put("needDetail", 1);

        return new DataHelper<>(mRetrofitService.getFeedBackList(params));

    }

    /**
     * The source string is forwarded unchanged after the selected exam, subject and question id.
     */
    public DataHelper fetchSubjectInfoSingle(long questionId, String source) {
        return new DataHelper<>(mRetrofitService.fetchSubjectInfoSingle(getExamType(), getSubjectType(), questionId, source));

    }

    /**
     * The topic bean is nested under topicQO. Unlike most list calls, the caller chooses the page
     * size, which is sent as scoringSize next to the comment id.
     */
    public DataHelper scoringComment(RequestTopicBean requestTopicBean, int needReply, long commentId, int pageSize) {

        Map<String, Object> params = new HashMap<>();
        params.put("topicQO", requestTopicBean);
        params.put("needReply", needReply);
        params.put("id", commentId);
        params.put("scoringSize", pageSize);

        return new DataHelper<>(mRetrofitService.scoringComment(params));

    }

    /**
     * Builds a fresh exam/subject object and takes fromUserId from the application. A toCommentId
     * of 0 leaves that key out. For example, toCommentId 0 posts a comment with no toCommentId,
     * while 57 sends toCommentId 57.
     */
    public DataHelper addComment(RequestTopicBean requestTopicBean, long toCommentId, String comment) {
        Map<String, Object> params = new HashMap<>();
        params.put("examSubjectQO", getExamSubjectQO());
        params.put("topicQO", requestTopicBean);
        params.put("fromUserId", MyApplication.Companion.getContext().getUserID());
        if (toCommentId != 0) {
            params.put("toCommentId", toCommentId);
        }
        params.put("content", comment);

        return new DataHelper<>(mRetrofitService.addComment(params));

    }

    /**
     * Only the comment id is sent, under the key id.
     */
    public DataHelper commentLike(long commentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", commentId);

        return new DataHelper<>(mRetrofitService.commentLike(params));

    }

    /**
     * Creates a new ExamSubjectQO on every call, so requests never share one mutable object.
     */
    private ExamSubjectQO getExamSubjectQO() {
        ExamSubjectQO qqo = new ExamSubjectQO();
        qqo.examType = getExamType();
        qqo.subjectType = getSubjectType();
        return qqo;
    }

    /**
     * commentId is sent as parentId and id as id. The caller sets the page size through
     * scoringSize.
     */
    public DataHelper scoringReply(RequestTopicBean requestTopicBean, long commentId, long id, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicQO", requestTopicBean);
        params.put("parentId", commentId);
        params.put("id", id);
        params.put("scoringSize", pageSize);
        return new DataHelper<>(mRetrofitService.scoringReply(params));

    }

    public DataHelper deleteComment(long commentId) {
        return new DataHelper<>(mRetrofitService.deleteComment(commentId));

    }

    public DataHelper commentTagTypes() {
        return new DataHelper<>(mRetrofitService.commentTagTypes());

    }

    /**
     * The tag id should be one of those that commentTagTypes returns. All three values go into one
     * map.
     */
    public DataHelper commitReport(long commentId, int tagId, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("tagId", tagId);
        params.put("content", content);
        return new DataHelper<>(mRetrofitService.commitReport(params));

    }

    /**
     * The topic id travels under the key id.
     */
    public DataHelper singleOTopicResolve(Long topicId) {

        Map<String, Object> params = new HashMap<>();
        params.put("id", topicId);

        return new DataHelper<>(mRetrofitService.singleOTopicResolve(params));

    }

    /**
     * The comparison unboxes extQuestionId, so a null argument throws NullPointerException before
     * any request is built. A value of 0 leaves existQuestionId out, and any other value is sent.
     */
    public DataHelper singleSTopicResolve(Long topicId, Long extQuestionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", topicId);
        if (extQuestionId != 0) {
            params.put("existQuestionId", extQuestionId);
        }
        return new DataHelper<>(mRetrofitService.singleSTopicResolve(params));

    }

    /**
     * getCourseDetail, clockInSchedule, getByCourseId and getSectionDetail each forward one id as
     * a single service argument.
     */
    public DataHelper getCourseDetail(Long courseId) {
        return new DataHelper<>(mRetrofitService.getCourseDetail(courseId));
    }

    public DataHelper clockInSchedule(Long scheduleId) {
        return new DataHelper<>(mRetrofitService.clockInSchedule(scheduleId));

    }

    public DataHelper getByCourseId(Long scheduleId) {
        return new DataHelper<>(mRetrofitService.getByCourseId(scheduleId));

    }

    /**
     * courseId is a Long and packageId an Integer. Both are put in as given, so nulls reach the
     * map unchanged.
     */
    public DataHelper addCourse(Long courseId, Integer packageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("packageId", packageId);
        return new DataHelper<>(mRetrofitService.addCourse(params));

    }

    /**
     * selfCourseTree and clockTree take the same subject and exam arguments for different
     * endpoints.
     */
    public DataHelper selfCourseTree(Long subjectId, int examType) {
        return new DataHelper<>(mRetrofitService.selfCourseTree(subjectId, examType));

    }

    public DataHelper clockTree(Long subjectId, int examType) {
        return new DataHelper<>(mRetrofitService.clockTree(subjectId, examType));

    }

    public DataHelper getSectionDetail(Long sectionId) {
        return new DataHelper<>(mRetrofitService.getSectionDetail(sectionId));

    }

    public DataHelper reportCourseRecord(Integer packageId, Integer stepId, Long scheduleId, Long courseId, Long sectionId, int studyTime, int totalTime, int finishedState) {
        Map<String, Object> params = new HashMap<>();
        params.put("planId", packageId);
        params.put("packageId", stepId);
        params.put("courseId", scheduleId);
        params.put("sectionId", courseId);
        params.put("studyProgress", sectionId);
        params.put("studyTime", studyTime);
        params.put("studyPercent", totalTime);
        params.put("mediaType", finishedState);

        return new DataHelper<>(mRetrofitService.reportCourseRecord(params));

    }


    public DataHelper changeSection(Integer packageId, Integer stepId, Long scheduleId, Long courseId, int sectionId) {

        Map<String, Object> params = new HashMap<>();
        params.put("planId", packageId);
        params.put("packageId", stepId);
        params.put("courseId", scheduleId);
        params.put("sectionId", courseId);
        params.put("mediaType", sectionId);
        return new DataHelper<>(mRetrofitService.changeSection(params));

    }

    /**
     * Forwards the course-topic bean unchanged. smartPaperSubmit sends the same bean type to
     * another endpoint.
     */
    public DataHelper submitCourseTopic(CommitCourseBean bean) {
        return new DataHelper<>(mRetrofitService.submitCourseTopic(bean));

    }

    public DataHelper reportCourseTopic(int examType, int subjectType, long sectionId) {
        return new DataHelper<>(mRetrofitService.reportCourseTopic(examType, subjectType, sectionId));

    }

    public DataHelper courseListTopic(Long scheduleId) {
        return new DataHelper<>(mRetrofitService.courseListTopic(scheduleId));

    }

    /**
     * The id list is sent whole under sectionIds, so an empty list is still sent as an empty value
     * rather than skipped.
     */
    public DataHelper clockIn(Integer packageId, Integer stepId, Long scheduleId, List<Long> clockIds) {
        Map<String, Object> params = new HashMap<>();
        params.put("planId", packageId);
        params.put("packageId", stepId);
        params.put("courseId", scheduleId);
        params.put("sectionIds", clockIds);
        return new DataHelper<>(mRetrofitService.clockIn(params));

    }

    public DataHelper courseDownload(Long scheduleId) {
        return new DataHelper<>(mRetrofitService.courseDownload(scheduleId));

    }

    /**
     * publishStatus is fixed at 2, and exam and subject come from the selection. The service
     * method called is courseSearch, with nextPage as the page number and a page size of 20.
     */
    public DataHelper getAllCourse(int nextPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("publishStatus", 2);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());
        params.put("pageNum", nextPage);
        params.put("pageSize", 20);

        return new DataHelper<>(mRetrofitService.courseSearch(params));

    }

    public DataHelper getCourseCommentTemplate() {
        return new DataHelper<>(mRetrofitService.getCourseCommentTemplate());

    }

    /**
     * The stars value is sent under evaluationId, and the list of template entries under items.
     */
    public DataHelper addCourseComment(Long courseId, String content, Long stars, List<CourseCommentTemplateBean.Data> list) {
        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("content", content);
        params.put("evaluationId", stars);
        params.put("items", list);
        return new DataHelper<>(mRetrofitService.addCourseComment(params));

    }

    /**
     * The flag int is forwarded unchanged.
     */
    public DataHelper homeLearnInfo(int flag) {
        return new DataHelper<>(mRetrofitService.homeLearnInfo(flag));
    }

    public DataHelper planList(Integer examType, Integer userStatus) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("pageNum", examType);
        params.put("pageSize", userStatus);
        return new DataHelper<>(mRetrofitService.planList(params));

    }

    public DataHelper getUserTags(String key) {
        return new DataHelper<>(mRetrofitService.getUserTags(key));
    }

    /**
     * Tags whose selectId is null are skipped. Each remaining tag becomes a small map of tagId and
     * type. For example, three tags with selectIds 4, null and 9 send a two-entry tags list. If
     * every selectId is null, an empty tags list is still sent. A null list throws before any
     * request is built.
     */
    public DataHelper saveUserTags(List<UserTagsBean> bean) {
        Map<String, Object> params = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (UserTagsBean tag : bean) {
            if (tag.selectId == null) {
                continue;
            }
            Map<String, Object> tagMap = new HashMap<>();
            tagMap.put("tagId", tag.selectId);
            tagMap.put("type", tag.type);
            list.add(tagMap);
        }

        params.put("tags", list);
        params.put("examType", getExamType());

        return new DataHelper<>(mRetrofitService.saveUserTags(params));
    }

    public DataHelper packageFrontList(int examType, int subjectType, int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("pageNum", pageSize);
        params.put("pageSize", 20);
        return new DataHelper<>(mRetrofitService.packageFrontList(params));
    }

    public DataHelper selectUserPackages(int examType, int subjectType) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        return new DataHelper<>(mRetrofitService.selectUserPackages(examType, subjectType));
    }

    /**
     * The boxed id is forwarded unchanged.
     */
    public DataHelper frontSelectDetailById(Integer id) {
        return new DataHelper<>(mRetrofitService.frontSelectDetailById(id));
    }

    /**
     * Joins the subject dict codes into one comma-separated string. The first code is appended
     * bare and each later one with a leading comma, so codes 1, 3 and 5 give "1,3,5" and an empty
     * list gives "". A null list throws NullPointerException in the loop.
     */
    public DataHelper customizePlan(int examType, List<ExamTypeBean.Subject> selectSubject, Integer tagId) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        StringBuilder subjectStr = new StringBuilder();
        for (ExamTypeBean.Subject sub : selectSubject) {
            if (subjectStr.length() == 0) {
                subjectStr.append(sub.getDictCode());
            } else {
                subjectStr.append("," + sub.getDictCode());
            }
        }

        params.put("subjectTypes", subjectStr.toString());
        params.put("tagId", tagId);

        return new DataHelper<>(mRetrofitService.customizePlan(params));
    }

    public DataHelper seniorFrontList(int examType, int packageId) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", examType);
        params.put("type", packageId);

        return new DataHelper<>(mRetrofitService.seniorFrontList(params));
    }


    /**
     * Plan and package lookups each pass a single int id straight to the service.
     */
    public DataHelper selectPlanDetailById(int planId) {
        return new DataHelper<>(mRetrofitService.selectPlanDetailById(planId));
    }

    public DataHelper selectPackageById(int packageId) {
        return new DataHelper<>(mRetrofitService.selectPackageById(packageId));
    }

    public DataHelper addPackageStep(Integer packageId, int packageType, Long stepId) {

        Map<String, Object> params = new HashMap<>();
        params.put("packageId", packageId);
        params.put("packageStepId", packageType);
        params.put("studyId", stepId);
        return new DataHelper<>(mRetrofitService.addPackageStep(params));
    }

    /**
     * Both ids are separate service arguments. removePlanById needs only the studyId.
     */
    public DataHelper addPlanById(int planId, int studyId) {
        return new DataHelper<>(mRetrofitService.addPlanById(planId, studyId));
    }

    public DataHelper removePlanById(int studyId) {
        return new DataHelper<>(mRetrofitService.removePlanById(studyId));
    }

    public DataHelper addOrRemovePackage(Integer packageId, Integer quickPlanId, Integer packageType, int flag, String planTag) {

        Map<String, Object> params = new HashMap<>();
        params.put("packageId", packageId);
        params.put("planId", quickPlanId);
        params.put("isDelete", flag);
        params.put("avatar", planTag);
        params.put("stepId", packageType);
        return new DataHelper<>(mRetrofitService.addOrRemovePackage(params));
    }

    /**
     * scoringStudyDiscuss and scoringHelpList build the same map of packageId, id and a fixed
     * scoringSize of 20, but call different endpoints.
     */
    public DataHelper scoringStudyDiscuss(int packageId, long commentId) {

        Map<String, Object> params = new HashMap<>();
        params.put("packageId", packageId);
        params.put("id", commentId);
        params.put("scoringSize", 20);

        return new DataHelper<>(mRetrofitService.scoringStudyDiscuss(params));
    }


    public DataHelper addStudyComment(int packageId, int fromUserId, Long toCommentId, String comment) {

        Map<String, Object> params = new HashMap<>();
        params.put("type", packageId);
        params.put("packageId", fromUserId);
        params.put("toCommentId", toCommentId);
        params.put("content", comment);
        return new DataHelper<>(mRetrofitService.addStudyComment(params));
    }

    public DataHelper scoringHelpList(int packageId, long commentId) {

        Map<String, Object> params = new HashMap<>();
        params.put("packageId", packageId);
        params.put("id", commentId);
        params.put("scoringSize", 20);
        return new DataHelper<>(mRetrofitService.scoringHelpList(params));
    }

    /**
     * Replies are keyed by parentId together with the id of the last comment, with a fixed
     * scoringSize of 20.
     */
    public DataHelper scoringHelpReply(long parentId, long commentId) {
        Map<String, Object> params = new HashMap<>();
        params.put("parentId", parentId);
        params.put("id", commentId);
        params.put("scoringSize", 20);
        return new DataHelper<>(mRetrofitService.scoringHelpReply(params));
    }

    public DataHelper frontFetchPackagePaperInfoByPaperId(Long paperId) {
        return new DataHelper<>(mRetrofitService.frontFetchPackagePaperInfoByPaperId(paperId));
    }

    /**
     * Forwards the package-paper bean unchanged.
     */
    public DataHelper packagePaperSubmit(CommitPackageBean commitPackageBean) {
        return new DataHelper<>(mRetrofitService.packagePaperSubmit(commitPackageBean));
    }

    /**
     * checkCode and packageActive both take the same code string and forward it unchanged to their
     * own endpoints.
     */
    public DataHelper checkCode(String code) {
        return new DataHelper<>(mRetrofitService.checkCode(code));
    }

    public DataHelper packageActive(String code) {
        return new DataHelper<>(mRetrofitService.packageActive(code));
    }

    public DataHelper listAddress() {
        return new DataHelper<>(mRetrofitService.listAddress());
    }

    /**
     * activeVip and activeSecond take the same VipActiveBean for different endpoints.
     */
    public DataHelper activeVip(VipActiveBean activeBean) {
        return new DataHelper<>(mRetrofitService.activeVip(activeBean));
    }

    public DataHelper activeSecond(VipActiveBean activeBean) {
        return new DataHelper<>(mRetrofitService.activeSecond(activeBean));

    }

    /**
     * addAddress and updateAddress forward the same bean type. delAddress needs only an Integer
     * id.
     */
    public DataHelper addAddress(ReceiveAddressBean selectedAddress) {
        return new DataHelper<>(mRetrofitService.addAddress(selectedAddress));
    }

    public DataHelper updateAddress(ReceiveAddressBean receiveAddressBean) {
        return new DataHelper<>(mRetrofitService.updateAddress(receiveAddressBean));
    }

    public DataHelper delAddress(Integer bind) {
        return new DataHelper<>(mRetrofitService.delAddress(bind));
    }

    /**
     * The captcha this requests is the one setTelephone sends back under the key captcha.
     */
    public DataHelper getSetTelephoneCaptcha(String mobiles) {
        return new DataHelper<>(mRetrofitService.getSetTelephoneCaptcha(mobiles));
    }

    public DataHelper setTelephone(String mobiles, String capture) {

        Map<String, Object> params = new HashMap<>();
        params.put("phone", mobiles);
        params.put("captcha", capture);

        return new DataHelper<>(mRetrofitService.setTelephone(params));

    }

    public DataHelper fetchGoodsExpressByPhone(String phone) {
        return new DataHelper<>(mRetrofitService.fetchGoodsExpressByPhone(phone));

    }

    /**
     * The mail number and phone are passed as two separate service arguments.
     */
    public DataHelper fetchExpressInfo(String mailNo, String phone) {
        return new DataHelper<>(mRetrofitService.fetchExpressInfo(mailNo, phone));

    }

    public DataHelper vipClassInfo() {
        return new DataHelper<>(mRetrofitService.vipClassInfo(getExamType()));

    }

    /**
     * The exam type comes from the argument, not from the current selection, so the caller can
     * mark any exam.
     */
    public DataHelper setIsSelected(Integer examType) {
        return new DataHelper<>(mRetrofitService.setIsSelected(examType));

    }

    /**
     * An online report sends one entity as is. The offline report below wraps a whole list under
     * reportQOS.
     */
    public DataHelper onlineIncrReport(RecordTimeEntity recordTimeEntity) {
        return new DataHelper<>(mRetrofitService.onlineIncrReport(recordTimeEntity));

    }

    public DataHelper offlineIncrReport(List<RecordTimeEntity> timeEntityList) {
        Map<String, Object> params = new HashMap<>();
        params.put("reportQOS", timeEntityList);
        return new DataHelper<>(mRetrofitService.offlineIncrReport(params));

    }

    /**
     * The option and exam-point filters come from the caller, while exam and subject come from the
     * selection.
     */
    public DataHelper qtopicfronttree(Integer optionType, Integer examPointType) {

        Map<String, Object> params = new HashMap<>();
        params.put("optionType", optionType);
        params.put("examPointType", examPointType);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.qtopicfronttree(params));

    }

    public DataHelper qtopicIndexData() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.qtopicIndexData(params));

    }

    public DataHelper getSuggestPlan() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.getSuggestPlan(params));

    }

    /**
     * The topic count goes under topicNum. getSuggestPlan and cancelPlan send only exam and
     * subject.
     */
    public DataHelper setSuggestPlan(Integer topicNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicNum", topicNum);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.setSuggestPlan(params));

    }

    public DataHelper cancelPlan() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.cancelPlan(params));

    }

    public DataHelper initializeTopic() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.initializeTopic(params));

    }

    public DataHelper goalsListTopic() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.goalsListTopic(params));

    }

    /**
     * Reads the quick-topic settings from the application at call time and sends their option and
     * exam-point types with the chapter. Settings changed before the call therefore take effect.
     */
    public DataHelper qtopicListTopic(Integer chapterId) {
        QuickTopicSettingBean bean = MyApplication.Companion.getContext().getQuickTopicSetting();
        Map<String, Object> params = new HashMap<>();
        params.put("chapterId", chapterId);
        params.put("optionType", bean.optionType);
        params.put("examPointType", bean.examPointType);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.qtopicListTopic(params));

    }

    /**
     * The correct flag is sent as an Integer under isCorrect, scoped to the selected exam and
     * subject.
     */
    public DataHelper qtopicSubmit(Long id, Integer correct) {

        Map<String, Object> params = new HashMap<>();
        params.put("topicId", id);
        params.put("isCorrect", correct);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.qtopicSubmit(params));

    }

    /**
     * Removing and adding a memory card send the same three keys, so the topic id identifies the
     * card in both.
     */
    public DataHelper qtopicRemoveMemoryCard(Long id) {

        Map<String, Object> params = new HashMap<>();
        params.put("topicId", id);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.qtopicRemoveMemoryCard(params));

    }

    public DataHelper qtopicAddMemoryCard(Long id) {

        Map<String, Object> params = new HashMap<>();
        params.put("topicId", id);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());
        return new DataHelper<>(mRetrofitService.qtopicAddMemoryCard(params));

    }

    /**
     * The three memory filters are passed in and renamed: the topic type becomes doneTopicModel.
     * randomListTopic uses the same mapping.
     */
    public DataHelper qtopicMemoryCardTree(Integer memoryTopicType, Integer memoryOptionType, Integer memoryExamPointType) {

        Map<String, Object> params = new HashMap<>();
        params.put("doneTopicModel", memoryTopicType);
        params.put("optionType", memoryOptionType);
        params.put("examPointType", memoryExamPointType);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.qtopicMemoryCardTree(params));

    }

    /**
     * Same stored-settings lookup as qtopicListTopic, but it reads the memory-specific fields.
     */
    public DataHelper qtopicMemorylistTopic(Integer chapterId) {
        QuickTopicSettingBean bean = MyApplication.Companion.getContext().getQuickTopicSetting();

        Map<String, Object> params = new HashMap<>();
        params.put("chapterId", chapterId);
        params.put("doneTopicModel", bean.memoryTopicType);
        params.put("optionType", bean.memoryOptionType);
        params.put("examPointType", bean.memoryExamPointType);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.qtopicMemorylistTopic(params));

    }

    public DataHelper randomListTopic(Integer memoryTopicType, Integer memoryOptionType, Integer memoryExamPointType) {

        Map<String, Object> params = new HashMap<>();
        params.put("doneTopicModel", memoryTopicType);
        params.put("optionType", memoryOptionType);
        params.put("examPointType", memoryExamPointType);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());

        return new DataHelper<>(mRetrofitService.randomListTopic(params));

    }

    /**
     * The type argument is sent as doneTopicModel, next to the topic id and correct flag.
     */
    public DataHelper qtopicMemoryTopicsubmit(Integer type, Long id, Integer correct) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", id);
        params.put("doneTopicModel", type);
        params.put("isCorrect", correct);
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());
        return new DataHelper<>(mRetrofitService.qtopicMemoryTopicsubmit(params));

    }


    /**
     * The date string is forwarded as studyDate unchanged, so its format is up to the caller.
     */
    public DataHelper detailByDate(Long toUserId, String date) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", toUserId);
        params.put("studyDate", date);

        return new DataHelper<>(mRetrofitService.detailByDate(params));
    }

    /**
     * The two month strings become beginStudyDate and endStudyDate in argument order.
     */
    public DataHelper studyCalender(Long toUserId, String yearAndMonth, String formYearAndMonth) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", toUserId);
        params.put("beginStudyDate", yearAndMonth);
        params.put("endStudyDate", formYearAndMonth);

        return new DataHelper<>(mRetrofitService.studyCalender(params));

    }

    public DataHelper searchBestBadgeOwn(Long toUserId) {
        return new DataHelper<>(mRetrofitService.searchBestBadgeOwn(getExamType(), toUserId));

    }

    public DataHelper calendarMainPageInfo(Long toUserId) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", toUserId);

        return new DataHelper<>(mRetrofitService.calendarMainPageInfo(params));

    }

    /**
     * The subject list is sent whole under subjectTypes. latestStatisticsData adds dateRangeNum to
     * the same keys.
     */
    public DataHelper subjectStatistics(Long toUserId, List<Integer> subject) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", toUserId);
        params.put("subjectTypes", subject);

        return new DataHelper<>(mRetrofitService.subjectStatistics(params));

    }

    public DataHelper latestStatisticsData(Long toUserId, int dateRangeNum, List<Integer> subject) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", toUserId);
        params.put("subjectTypes", subject);
        params.put("dateRangeNum", dateRangeNum);

        return new DataHelper<>(mRetrofitService.latestStatisticsData(params));

    }

    /**
     * Same as latestStatisticsData but with no subject list.
     */
    public DataHelper newBdpanLatestStatisticsData(Long toUserId, int dateRangeNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", toUserId);
        params.put("dateRangeNum", dateRangeNum);

        return new DataHelper<>(mRetrofitService.newBdpanLatestStatisticsData(params));

    }

    public DataHelper searchBadgeOwn() {
        return new DataHelper<>(mRetrofitService.searchBadgeOwn(getExamType()));

    }

    public DataHelper studyProgress() {
        Map<String, Object> param = new HashMap<>();
        param.put("examType", getExamType());
        return new DataHelper<>(mRetrofitService.studyProgress(param));

    }

    /**
     * The goal text is sent under the key motto.
     */
    public DataHelper setStudyGoal(String content) {
        Map<String, Object> param = new HashMap<>();
        param.put("examType", getExamType());
        param.put("motto", content);

        return new DataHelper<>(mRetrofitService.setStudyGoal(param));

    }

    public DataHelper fetchBadge() {
        return new DataHelper<>(mRetrofitService.fetchBadge(getExamType()));

    }

    /**
     * addlike, likeInfo and unLike build the identical map of exam type and target user.
     */
    public DataHelper addlike(Long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", userId);

        return new DataHelper<>(mRetrofitService.addlike(params));
    }

    public DataHelper likeInfo(Long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", userId);

        return new DataHelper<>(mRetrofitService.likeInfo(params));
    }

    public DataHelper unLike(Long userId) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("toUserId", userId);

        return new DataHelper<>(mRetrofitService.unLike(params));
    }

    /**
     * Only the url string is sent, under the key url.
     */
    public DataHelper addAndroidLog(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);

        return new DataHelper<>(mRetrofitService.addAndroidLog(params));
    }

    public DataHelper isNotVipUserInChatGroup() {
        return new DataHelper<>(mRetrofitService.isNotVipUserInChatGroup(getExamType()));
    }

    /**
     * Renames the arguments for the server: topicId becomes mainId, id becomes topicId, lastId
     * becomes questionId and limit becomes scoringSize. Exam and subject come from the caller.
     */
    public DataHelper allTopicQa(Long topicId, Integer topicType, Long id, Long lastId, Integer limit, Integer examType, Integer subjectType) {

        Map<String, Object> params = new HashMap<>();
        params.put("mainId", topicId);
        params.put("topicType", topicType);
        params.put("topicId", id);
        params.put("questionId", lastId);
        params.put("scoringSize", limit);
        params.put("examType", examType);
        params.put("subjectType", subjectType);

        return new DataHelper<>(mRetrofitService.allTopicQa(params));
    }

    /**
     * limit is sent as pageSize next to pageNum.
     */
    public DataHelper scoringMyCquestion(Integer pageNum, Integer topicType, Long topicId, Long questionId, Integer limit, Integer examType, Integer subjectType) {

        Map<String, Object> params = new HashMap<>();
        params.put("topicType", topicType);
        params.put("topicId", topicId);
        params.put("questionId", questionId);
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("pageNum", pageNum);
        params.put("pageSize", limit);

        return new DataHelper<>(mRetrofitService.scoringMyCquestion(params));
    }

    /**
     * topicType is sent under type and questionType under topicType, so the two arguments trade
     * key names.
     */
    public DataHelper allQuestionTimes(Integer topicType, Integer questionType, Long topicId, Long questionId, Integer examType, Integer subjectType) {

        Map<String, Object> params = new HashMap<>();
        params.put("type", topicType);
        params.put("topicType", questionType);
        params.put("topicId", topicId);
        params.put("questionId", questionId);
        params.put("examType", examType);
        params.put("subjectType", subjectType);

        return new DataHelper<>(mRetrofitService.allQuestionTimes(params));
    }

    /**
     * The cquestion argument is sent under type. The other values keep their names.
     */
    public DataHelper addQA(Integer cquestion, Integer topicType, Long topicId, Long questionId, Integer examType, Integer subjectType, String content) {

        Map<String, Object> params = new HashMap<>();
        params.put("type", cquestion);
        params.put("topicType", topicType);
        params.put("topicId", topicId);
        params.put("questionId", questionId);
        params.put("examType", examType);
        params.put("subjectType", subjectType);
        params.put("content", content);

        return new DataHelper<>(mRetrofitService.addQA(params));
    }

    /**
     * The id goes under appendQuestionId and the flag under isAppendSameManager.
     */
    public DataHelper appendQA(Long cquestionId, Integer isSameManager, String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("appendQuestionId", cquestionId);
        params.put("isAppendSameManager", isSameManager);
        params.put("content", content);

        return new DataHelper<>(mRetrofitService.appendQA(params));
    }

    public DataHelper QAdetail(Long cquestionId) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("mainId", cquestionId);

        return new DataHelper<>(mRetrofitService.QAdetail(params));
    }

    /**
     * The id is sent as answerId and the score as star.
     */
    public DataHelper evaluation(Long cquestionId, int score, String suggestion) {
        Map<String, Object> params = new HashMap<>();
        params.put("answerId", cquestionId);
        params.put("star", score);
        params.put("content", suggestion);

        return new DataHelper<>(mRetrofitService.evaluation(params));
    }

    /**
     * The caller's limit becomes pageSize. The exam comes from the selection.
     */
    public DataHelper scoringMyQBySubject(int pageNum, int limit, Integer subjectType) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageSize", limit);
        params.put("pageNum", pageNum);
        params.put("subjectType", subjectType);
        params.put("examType", getExamType());

        return new DataHelper<>(mRetrofitService.scoringMyQBySubject(params));
    }

    public DataHelper chapterTree(Integer topicType, Integer subjectType) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicType", topicType);
        params.put("subjectType", subjectType);
        params.put("examType", getExamType());

        return new DataHelper<>(mRetrofitService.chapterTree(params));
    }

    /**
     * otopicId is sent under chapterId, with page size fixed at 20.
     */
    public DataHelper scoringMyQByChapter(Integer pageNum, Integer topicType, Long otopicId) {
        Map<String, Object> params = new HashMap<>();
        params.put("topicType", topicType);
        params.put("chapterId", otopicId);
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);

        return new DataHelper<>(mRetrofitService.scoringMyQByChapter(params));
    }

    public DataHelper redDotReminder() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());

        return new DataHelper<>(mRetrofitService.redDotReminder(params));
    }

    public DataHelper bookErrataOfficiallist(Integer bookId, Integer pageNum, Integer number) {
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("chapterId", pageNum);
        params.put("pageNum", number);
        params.put("pageSize", 20);

        return new DataHelper<>(mRetrofitService.bookErrataOfficiallist(params));
    }

    /**
     * The subject comes from the argument while the exam comes from the selection. Page size is
     * 20.
     */
    public DataHelper bookErrataUserllist(Integer subjectType, Integer pageNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        params.put("pageSize", 20);
        params.put("examType", getExamType());
        params.put("subjectType", subjectType);

        return new DataHelper<>(mRetrofitService.bookErrataUserllist(params));
    }

    public DataHelper bookllist(Integer subjectType) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", subjectType);

        return new DataHelper<>(mRetrofitService.bookllist(params));
    }

    public DataHelper bookErrataOfficialtree(Integer bookId) {
        return new DataHelper<>(mRetrofitService.bookErrataOfficialtree(bookId));
    }

    public DataHelper questionTimes() {
        return new DataHelper<>(mRetrofitService.questionTimes(getExamType()));
    }

    /**
     * Book id and page number are passed as two separate service arguments.
     */
    public DataHelper selectByBookIdAndPageNumber(Integer bookId, Integer pageNumber) {
        return new DataHelper<>(mRetrofitService.selectByBookIdAndPageNumber(bookId, pageNumber));
    }

    /**
     * userAddCorrect and userupdateCorrect forward the same CreateCorrectBean to different
     * endpoints.
     */
    public DataHelper userAddCorrect(CreateCorrectBean createCorrectBean) {
        return new DataHelper<>(mRetrofitService.userAddCorrect(createCorrectBean));
    }

    public DataHelper userupdateCorrect(CreateCorrectBean createCorrectBean) {
        return new DataHelper<>(mRetrofitService.userupdateCorrect(createCorrectBean));
    }

    /**
     * Clears one reminder type within the selected exam.
     */
    public DataHelper clearReminder(Integer type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("type", type);

        return new DataHelper<>(mRetrofitService.clearReminder(params));
    }

    public DataHelper learnTask() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());

        return new DataHelper<>(mRetrofitService.learnTask(params));
    }

    /**
     * Always asks for start 0 and stop 19, so callers choose only the rank type.
     */
    public DataHelper energyrank(int type) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("type", type);
        params.put("start", 0);
        params.put("stop", 19);

        return new DataHelper<>(mRetrofitService.energyrank(params));
    }

    public DataHelper energymainInfo() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());

        return new DataHelper<>(mRetrofitService.energymainInfo(params));
    }

    /**
     * The list of charge maps is sent whole under charges.
     */
    public DataHelper energyAdd(List<Map<String, Integer>> charges) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("charges", charges);

        return new DataHelper<>(mRetrofitService.energyAdd(params));
    }

    public DataHelper energyRecord(long id, int pageNum, int sign) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("id", id);
        params.put("scoringSize", pageNum);
        params.put("chargeType", sign);

        return new DataHelper<>(mRetrofitService.energyRecord(params));
    }

    public DataHelper getDailyTaskGoal() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());

        return new DataHelper<>(mRetrofitService.getDailyTaskGoal(params));
    }

    /**
     * Unlike previewDailyPlan, this does not fill in the exam type, so the bean is sent as the
     * caller built it.
     */
    public DataHelper setDailyTaskGoal(TaskGoalBean taskGoalBean) {
        return new DataHelper<>(mRetrofitService.setDailyTaskGoal(taskGoalBean));
    }

    /**
     * Writes the selected exam type into the caller's bean before sending it. confirmDailyPlan
     * does the same, so both requests carry the current exam.
     */
    public DataHelper previewDailyPlan(PlanDetailRequestBean eb) {
        eb.examType = getExamType();
        return new DataHelper<>(mRetrofitService.previewDailyPlan(eb));

    }

    public DataHelper confirmDailyPlan(PlanDetailRequestBean eb) {
        eb.examType = getExamType();
        return new DataHelper<>(mRetrofitService.confirmDailyPlan(eb));

    }

    public DataHelper selectUserDailyPlan() {
        return new DataHelper<>(mRetrofitService.selectUserDailyPlan(getExamType()));
    }

    public DataHelper bindwxgetUuid() {
        return new DataHelper<>(mRetrofitService.bindwxgetUuid());
    }

    public DataHelper personalPlan() {
        return new DataHelper<>(mRetrofitService.personalPlan(getExamType()));
    }

    public DataHelper removeDailyPlan() {
        return new DataHelper<>(mRetrofitService.removeDailyPlan());
    }

    public DataHelper getModifyTime() {
        return new DataHelper<>(mRetrofitService.getModifyTime(getExamType()));
    }

    public DataHelper calendarClockIn() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());

        return new DataHelper<>(mRetrofitService.calendarClockIn(params));
    }

    /**
     * Renames the arguments for the server: topicMode becomes model, topicType becomes optionType,
     * difficultLevel becomes difficultyLevel and topicNumber becomes topicNum.
     */
    public DataHelper freePracticeListTopic(Integer topicMode, Integer topicType, Integer difficultLevel, Integer topicNumber) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());
        params.put("model", topicMode);
        params.put("optionType", topicType);
        params.put("difficultyLevel", difficultLevel);
        params.put("topicNum", topicNumber);

        return new DataHelper<>(mRetrofitService.freePracticeListTopic(params));
    }

    public DataHelper smartPaperListTopic() {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", getSubjectType());
        return new DataHelper<>(mRetrofitService.smartPaperListTopic(params));
    }

    public DataHelper smartPaperSubmit(CommitCourseBean commitCourseBean) {
        return new DataHelper<>(mRetrofitService.smartPaperSubmit(commitCourseBean));
    }

    /**
     * searchOtopic and searchStopic build the same map. The subject comes from the argument and
     * the exam from the selection.
     */
    public DataHelper searchOtopic(String content, int subjectType) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", subjectType);
        params.put("content", content);

        return new DataHelper<>(mRetrofitService.searchOtopic(params));

    }

    public DataHelper searchStopic(String content, int subjectType) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("subjectType", subjectType);
        params.put("content", content);

        return new DataHelper<>(mRetrofitService.searchStopic(params));

    }

    public DataHelper submitSearchTopic(CommitExamBean bean) {
        return new DataHelper<>(mRetrofitService.submitSearchTopic(bean));
    }

    public DataHelper topicChallengeTaskList() {
        return new DataHelper<>(mRetrofitService.topicChallengeTaskList());

    }

    public DataHelper learnTimeChallengeTaskList() {
        return new DataHelper<>(mRetrofitService.learnTimeChallengeTaskList());

    }

    /**
     * The task id goes under challengeConfigId and type under challengeConfigSubId.
     * learnTimeCheckAndAdd and selectRankList build the same map.
     */
    public DataHelper topicCheckAndAdd(Integer taskId, Integer type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("challengeConfigId", taskId);
        params.put("challengeConfigSubId", type);
        return new DataHelper<>(mRetrofitService.topicCheckAndAdd(params));
    }

    public DataHelper learnTimeCheckAndAdd(Integer taskId, Integer type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("challengeConfigId", taskId);
        params.put("challengeConfigSubId", type);
        return new DataHelper<>(mRetrofitService.learnTimeCheckAndAdd(params));

    }

    public DataHelper selectRankList(Integer taskId, Integer type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("challengeConfigId", taskId);
        params.put("challengeConfigSubId", type);
        return new DataHelper<>(mRetrofitService.selectRankList(params));

    }

    public DataHelper continuousChallengeDetail() {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        return new DataHelper<>(mRetrofitService.continuousChallengeDetail(params));

    }

    public DataHelper continuousChallengeCreate(Integer type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("type", type);
        return new DataHelper<>(mRetrofitService.continuousChallengeCreate(params));

    }

    /**
     * endChallenge, continueChallenge and cancelTeam each send the selected exam and an id.
     */
    public DataHelper endChallenge(Integer taskId) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("id", taskId);
        return new DataHelper<>(mRetrofitService.endChallenge(params));
    }

    public DataHelper continueChallenge(Integer taskId) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("id", taskId);
        return new DataHelper<>(mRetrofitService.continueChallenge(params));

    }

    public DataHelper sendNoticeToTeammate(Integer taskId) {
        return new DataHelper<>(mRetrofitService.sendNoticeToTeammate(taskId));

    }

    public DataHelper cancelTeam(Integer id) {

        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("id", id);
        return new DataHelper<>(mRetrofitService.cancelTeam(params));

    }

    /**
     * Always starts from id 0 with a scoringSize of 20.
     */
    public DataHelper continuousChallengeTaskSuccessRecords(Integer type) {
        Map<String, Object> params = new HashMap<>();
        params.put("examType", getExamType());
        params.put("type", type);
        params.put("id", 0);
        params.put("scoringSize", 20);
        return new DataHelper<>(mRetrofitService.continuousChallengeTaskSuccessRecords(params));

    }

    public DataHelper challengeList() {
        return new DataHelper<>(mRetrofitService.challengeList());
    }

    /**
     * The String bitmap argument is sent as picUrl and the playback position as pointTime.
     */
    public DataHelper addVideoMark(int sectionId, String content, int currentPosition, String bitmap) {
        Map<String, Object> params = new HashMap<>();
        params.put("sectionId", sectionId);
        params.put("content", content);
        params.put("pointTime", currentPosition);
        params.put("picUrl", bitmap);
        return new DataHelper<>(mRetrofitService.addVideoMark(params));

    }

    /**
     * Same keys as addVideoMark plus the id of the mark being updated.
     */
    public DataHelper updateMark(long id, int sectionId, String content, int currentPosition, String bitmap) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("sectionId", sectionId);
        params.put("content", content);
        params.put("pointTime", currentPosition);
        params.put("picUrl", bitmap);
        return new DataHelper<>(mRetrofitService.updateMark(params));

    }

    public DataHelper listVideoMark(Long sectionId) {
        return new DataHelper<>(mRetrofitService.listVideoMark(sectionId));

    }

    public DataHelper deleteMark(Long id) {
        return new DataHelper<>(mRetrofitService.deleteMark(id));
    }
}
