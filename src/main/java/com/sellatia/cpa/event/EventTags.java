/*
 * Holds string tags for app-wide notifications such as login exit, subject refresh, sharing and
 * topic text size. Each tag is a public static final String constant, so the compiler copies its
 * value into every class that uses it, and a changed value needs those classes recompiled too.
 */
package com.sellatia.cpa.event;

public class EventTags {

    /**
     * Every value in this class differs from the others; reusing one would make two tags
     * impossible to tell apart.
     */
    public static final String GLOBAL_SETTING_CHANGE = "global_setting_change";
    public static final String EXIT_LOGIN = "exit_login";
    /**
     * Separate from ON_REFRESH_USERINFO below despite the similar wording; the two strings differ.
     */
    public static final String LOGIN_USERINFO_REFRESH = "login_userinfo_refresh";

    public static final String ON_REFRESH_USERINFO = "on_refresh_userinfo";
    public static final String USER_TAG_CHANGE = "user_tag_change";
    public static final String REFRESH_SELECT_QA_TYPE = "refresh_select_qa_type";
    public static final String CHANGE_CORRECT_TOP_TAB = "change_correct_top_tab";

    public static final String REFRESH_SELECT_SUBJECT = "refresh_select_subject";

    /**
     * Differs from REFRESH_SELECT_SUBJECT only by the home_ prefix; they are distinct tags.
     */
    public static final String REFRESH_HOME_SELECT_SUBJECT = "refresh_home_select_subject";
    public static final String CHANGE_TASK_PLAN_DATE = "change_task_plan_date";

    //删除课程文件
    public static final String ON_DEL_COURSE_FILE = "on_del_course_file";

    public static final String ADD_ENERGY_SUCCESS = "add_energy_success";


    //分享成功
    public static final String SHARE_SUCCESS = "share_success";

    //删除任务计划
    public static final String REMOVE_TASK_PLAN = "remove_task_plan";

    //已登录时，修改密码成功
    public static final String TAG_CHANGE_PWD_SUCCESS = "tag_change_pwd_success";

    //已登录时，修改手机号成功
    public static final String TAG_CHANGE_PHONE_SUCCESS = "tag_change_phone_success";
    //微信授权失败
    public static final String WEIXIN_AUTH_FAIL = "weixin_auth_fail";

    //通知学习首页定期刷新日历数据
    public static final String REFRESH_STUDY_CALENDAR = "refresh_study_calendar";

    //学习中心，点击去打卡后的事件
    public static final String HOME_STUDY_GO_CHOOSE = "home_study_go_choose";


    //精华笔记添加了数据，通知首页刷新
    public static final String STUDY_COMMENT_ADD_NEW = "study_comment_add_new";

    /**
     * Case matters: under exact string comparison this value is not equal to refresh_qa_times.
     */
    public static final String REFRESH_QA_TIMES = "refresh_QA_times";

    /**
     * The tag_ prefix used here and in later constants is part of the stored value, not added
     * anywhere else.
     */
    public static final String TAG_COURSE_CLOCK_SUCCESS = "tag_course_clock_success";

    //发送笔记成功
    public static final String TAG_SEND_COMMENT_SUCCESS = "tag_send_comment_success";

    //收藏题目和取消收藏成功
    public static final String TAG_COLLECT_TOPIC = "tag_collect_topic";

    //学习首页上方位置扩展隐藏,以便展示更多的课程
    public static final String TAG_STUDY_HOME_SENIORS_TOP_EXPAND = "tag_study_home_seniors_top_expand";

    //题目放大缩小
    public static final String TAG_ON_TOPIC_TEXT_SIZE_CHANGE = "tag_on_topic_text_size_change";
    //显示评论栏
    public static final String TAG_SHOW_TOPIC_COMMENT = "tag_show_topic_comment";

    //点击二级目录后，3个tab都要跳转
    public static final String TAG_ON_SELECT_CATEGORY_CHILD = "tag_on_select_category_child";

    //导出错题
    public static final String TAG_WRONG_BOOK_EXPORT = "tag_wrong_book_export";

    //视频控制
    public static final String TAG_PAUSE_VIDEO = "tag_pause_video";

    //切换课程tab
    public static final String CHANGE_HOME_COURSE_TAB = "change_home_course_tab";

}
