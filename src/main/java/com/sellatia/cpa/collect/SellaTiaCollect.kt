/*
 * Wraps the DataCollectManager singleton in static helpers. Each helper builds one DataEntry for
 * an analytics event, attaches key/value properties and passes the entry to track or profileSet,
 * returning that call's Boolean. init passes the context and project id to the same manager that
 * every other helper reaches through getInstance(). The app-start and app-store events call
 * mustUpload right after tracking, while the click, page and course events only track. Many events
 * also read the currently selected exam and subject from the MyApplication context at call time,
 * so that selection is shared state behind their properties.
 */
package com.sellatia.cpa.collect

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.mvp.bean.MyAddressBean
import com.sellatia.cpa.mvp.bean.UserInfoBean
import com.sellatia.datacollect.DataCollectManager
import com.sellatia.datacollect.entry.DataEntry

/**
 * Has no instance state; every helper sits in the companion object, so callers invoke them on the
 * class without creating an instance.
 */
class SellaTiaCollect {
    companion object {

        /**
         * Used only as the tag for the debug logs written by the helpers.
         */
        private var TAG = "SellaTiaCollect"


        /**
         * Passes context, which may be null, and project_id to the manager unchanged, after
         * logging the id.
         */
        fun init(context: Context?, project_id: String) {
            LogUtils.dTag(TAG, "init project_id=$project_id")
            DataCollectManager.getInstance().init(context, project_id)
        }

        /**
         * Called by startApp and the three app-store helpers right after they track; clickEvent
         * and the page and course events never call it.
         */
        fun mustUpload() {
            LogUtils.dTag(TAG, "mustUpload")
            DataCollectManager.getInstance().mustUpload()
        }

        /**
         * Returns the manager's result unchanged; the userId is also written to the debug log.
         */
        fun updateLogin(
            context: Context?,
            isLogin: Boolean,
            userId: String
        ): Boolean {
            LogUtils.dTag(TAG, "updateLogin isLogin=$isLogin&&&userId=$userId")
            return DataCollectManager.getInstance().updateLogin(context, isLogin, userId)
        }


        //$startApp
        fun startApp(context: Context?, userID: Long): Boolean {
            LogUtils.dTag(TAG, "\$startApp")
            val event = "\$startApp"
            val dataEntry = DataEntry(context, event)
            // A zero id means no user, so the property is left out: startApp(ctx, 0L) sends
            // $startApp with no user_id, while startApp(ctx, 42L) adds user_id=42.
            if (userID != 0L) {
                dataEntry.addKeyValue("user_id", userID)
            }
            // The track result is kept and returned after mustUpload, so the Boolean reports
            // tracking, not the upload.
            val track = DataCollectManager.getInstance().track(dataEntry)
            mustUpload()
            return track
        }

        //oper_pop_evalApp
        fun startAppStore(context: Context?): Boolean {
            // Sends oper_pop_evalApp with no properties, then calls mustUpload, the same pattern
            // as the two helpers below.
            LogUtils.dTag(TAG, "oper_pop_evalApp")
            val event = "oper_pop_evalApp"
            val dataEntry = DataEntry(context, event)
            val track = DataCollectManager.getInstance().track(dataEntry)
            mustUpload()
            return track
        }

        //click_goAppStore
        fun clickGoAppStore(context: Context?): Boolean {
            // Sends click_goAppStore with no properties and calls mustUpload.
            LogUtils.dTag(TAG, "click_goAppStore")
            val event = "click_goAppStore"
            val dataEntry = DataEntry(context, event)
            val track = DataCollectManager.getInstance().track(dataEntry)
            mustUpload()
            return track
        }

        //click_goAppStore_close
        fun clickGoAppStoreClose(context: Context?): Boolean {
            // Sends click_goAppStore_close with no properties and calls mustUpload.
            LogUtils.dTag(TAG, "click_goAppStore_close")
            val event = "click_goAppStore_close"
            val dataEntry = DataEntry(context, event)
            val track = DataCollectManager.getInstance().track(dataEntry)
            mustUpload()
            return track
        }

        //通过CollectClickEvent节点枚举来记录埋点
        fun clickEvent(context: Context?, clickEvent: CollectClickEvent): Boolean {

            // Every $click entry carries the enum's click_id and click_name, and is_vip is always
            // false.
            LogUtils.dTag(TAG, "\$click click_id=${clickEvent.click_id}&&&click_name=${clickEvent.click_name}&&&is_vip=false")
            val event = "\$click"

            // Starts at false, so any exception while building or tracking the entry, such as one
            // from reading the selection in getExamType, gives false instead of reaching the
            // caller.
            var track = false
            try {
                //DataEntry添加事件名称
                val dataEntry = DataEntry(context, event)
                //添加属性
                dataEntry.addKeyValue("click_id", clickEvent.click_id)
                    .addKeyValue("click_name", clickEvent.click_name).addKeyValue("is_vip", false)

                // GXY and PERSONAL_CENTER are sent without exam_id and subject_id; every other
                // CollectClickEvent value adds both from the current selection.
                when (clickEvent) {
                    CollectClickEvent.GXY -> {}
                    CollectClickEvent.PERSONAL_CENTER -> {}
                    else -> {
                        dataEntry.addKeyValue("exam_id",getExamType())
                            .addKeyValue("subject_id",getSubjectType())
                    }
                }


                track = DataCollectManager.getInstance().track(dataEntry)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return track
        }

        /**
         * Reads dictCode from the selections held on the application context at the moment of the
         * call, so events record what is selected when they fire, not at init.
         */
        private fun getExamType() = MyApplication.getContext().selectExamType.dictCode
        private fun getSubjectType() = MyApplication.getContext().selectSubject.dictCode

        //profile
        fun profileSet(context: Context?, userInfoBean: UserInfoBean): Boolean {
            // Sends user attributes through profileSet rather than track. Numeric codes from
            // UserInfoBean are turned into text labels, and the phone number and user name are
            // sent as they are.
            val phone = userInfoBean.phone
            val userName = userInfoBean.userName
            // Only 1 gives the first label; any other value, including 0 or an unknown code, gives
            // the second.
            val sex = if (userInfoBean.sex == 1) "男" else "女"
            //age
            val age: String
            val ageRangeType = userInfoBean.ageRangeType
            // Codes 1 to 4 map to age-range labels. Any other code gives an empty string, which is
            // still added: ageRangeType=7 sends age="".
            age = when (ageRangeType) {
                1 -> "25周岁以下"
                2 -> "25-30周岁"
                3 -> "30-45周岁"
                4 -> "45周岁以上"
                else -> ""
            }

            //education
            val education: String
            val educationType = userInfoBean.educationType
            // Codes 1 to 5 map to labels, and any other code gives an empty string that is still
            // sent.
            education = when (educationType) {
                1 -> "专科"
                2 -> "本科"
                3 -> "硕士"
                4 -> "博士及以上"
                5 -> "其他"
                else -> ""
            }
            //study_status
            val study_status: String
            val learnStatus = userInfoBean.learnStatus
            // Codes 1 to 4 map to labels, and any other code gives an empty string that is still
            // sent.
            study_status = when (learnStatus) {
                1 -> "在校备考"
                2 -> "在职备考"
                3 -> "脱产备考"
                4 -> "其他"
                else -> ""
            }
            // The log prints the raw numeric codes for age, education and study_status, not the
            // mapped labels that are sent.
            LogUtils.dTag(
                TAG, "profileSet phone=${userInfoBean.phone}&&&nickname=${userInfoBean.userName}" +
                        "&&&sex=$sex&&&age=${userInfoBean.ageRangeType}&&&education=${userInfoBean.educationType}&&&study_status=${userInfoBean.learnStatus}"
            )
            val dataEntry = DataEntry(context, "profileSet")
            dataEntry.addKeyValue("phone", phone)
                .addKeyValue("nickname", userName)
                .addKeyValue("age", age)
                .addKeyValue("sex", sex)
                .addKeyValue("education", education)
                .addKeyValue("study_status", study_status)
            // Province and city are checked separately, so a non-null city is added even when
            // province is null, and neither is added when address is null.
            userInfoBean.address?.let {
                it.province?.let { province ->
                    dataEntry.addKeyValue("province", province.content)
                }
            }
            userInfoBean.address?.let {
                it.city?.let { city ->
                    dataEntry.addKeyValue("city", city.content)
                }
            }
            return DataCollectManager.getInstance().profileSet(dataEntry)
        }


        // excellenterView
        fun excellenterView(
            context: Context?,
            excellent_name: String?,
            excellent_id: Int?,
            origin_location: String?
        ): Boolean {
            // Every excellenterView entry carries exam_id from the current selection. The Int? id
            // goes through toString(), so a null id is sent as the text "null".
            val dataEntry = DataEntry(context, "excellenterView")
            dataEntry.addKeyValue("exam_id",getExamType())
                .addKeyValue("excellent_name", excellent_name)
                .addKeyValue("excellent_id", excellent_id.toString())
                .addKeyValue("origin_location", origin_location)
            return DataCollectManager.getInstance().track(dataEntry)
        }

        //studyPlanView
        fun studyPlanView(
            context: Context?,
            study_plan_name: String?,
            study_plan_id: Int?,
            excellent_name: String?,
            excellent_id: Int?,
            origin_location: String?
        ): Boolean {
            // The Int? ids are turned into strings, so a null plan or excellent id is sent as
            // "null", while null names are passed to addKeyValue unchanged.
            val dataEntry = DataEntry(context, "studyPlanView")
            dataEntry.addKeyValue("exam_id",getExamType())
                .addKeyValue("study_plan_name", study_plan_name)
                .addKeyValue("study_plan_id", study_plan_id.toString())
                .addKeyValue("excellent_name", excellent_name)
                .addKeyValue("excellent_id", excellent_id.toString())
                .addKeyValue("origin_location", origin_location)
            return DataCollectManager.getInstance().track(dataEntry)
        }

        //studyPackView
        fun studyPackView(
            context: Context?,
            study_pack_name: String?,
            study_pack_id: Int?,
            study_plan_name: String?,
            study_plan_id: Int?,
            origin_location: String?,
            study_status: String?,
            subject_id: Int?
        ): Boolean {
            // Here subject_id comes from the parameter as an Int? and is not turned into a string,
            // unlike the pack and plan ids; exam_id still comes from the selection.
            val dataEntry = DataEntry(context, "studyPackView")
            dataEntry.addKeyValue("exam_id",getExamType())
                .addKeyValue("study_pack_name", study_pack_name)
                .addKeyValue("study_pack_id", study_pack_id.toString())
                .addKeyValue("study_plan_name", study_plan_name)
                .addKeyValue("study_plan_id", study_plan_id.toString())
                .addKeyValue("origin_location", origin_location)
                .addKeyValue("study_status", study_status)
                .addKeyValue("subject_id", subject_id)
            return DataCollectManager.getInstance().track(dataEntry)
        }

        //  returnExcellentPage
        fun returnExcellentPage(
            context: Context?, excellent_name: String?, excellent_id: Int?,
            study_plan_name: String?,
            study_plan_id: Int?
        ): Boolean {
            // Same pattern: exam_id from the selection, with both ids sent as strings ("null" when
            // absent).
            val dataEntry = DataEntry(context, "returnExcellentPage")
            dataEntry.addKeyValue("exam_id",getExamType())
                .addKeyValue("excellent_name", excellent_name)
                .addKeyValue("excellent_id", excellent_id.toString())
                .addKeyValue("study_plan_name", study_plan_name)
                .addKeyValue("study_plan_id", study_plan_id.toString())
            return DataCollectManager.getInstance().track(dataEntry)
        }

        //addPlan2study
        fun addPlan2study(
            context: Context?,
            study_plan_name: String?,
            study_plan_id: Int?
        ): Boolean {
            // Sends only exam_id, the plan name and the plan id as a string.
            val dataEntry = DataEntry(context, "addPlan2study")
            dataEntry.addKeyValue("exam_id",getExamType())
                .addKeyValue("study_plan_name", study_plan_name)
                .addKeyValue("study_plan_id", study_plan_id.toString())
            return DataCollectManager.getInstance().track(dataEntry)
        }

        //studyPackOper
        fun studyPackOper(
            context: Context?,
            study_pack_name: String?,
            study_pack_id: Int?,
            operation: String?
        ): Boolean {
            // operation is passed through unchanged, and the pack id is sent as a string.
            val dataEntry = DataEntry(context, "studyPackOper")
            dataEntry.addKeyValue("exam_id",getExamType())
                .addKeyValue("study_pack_name", study_pack_name)
                .addKeyValue("study_pack_id", study_pack_id.toString())
                .addKeyValue("operation", operation)
            return DataCollectManager.getInstance().track(dataEntry)
        }

        fun courseDetail(
            context: Context?,
            study_pack_name: String?,
            study_pack_id: Int?,
            course_name: String?,
            course_id: Long?,
            subject_id: Int?,
            teacher: String?,
            teacher_id: String?,
            course_type: String?
        ): Boolean {
            // course_id is a Long? sent as a string, while teacher_id is already a String and
            // subject_id stays an Int?.
            val dataEntry = DataEntry(context, "courseDetail")
            dataEntry.addKeyValue("exam_id",getExamType())
                .addKeyValue("study_pack_name", study_pack_name)
                .addKeyValue("study_pack_id", study_pack_id.toString())
                .addKeyValue("course_name", course_name)
                .addKeyValue("course_id", course_id.toString())
                .addKeyValue("subject_id", subject_id)
                .addKeyValue("teacher", teacher)
                .addKeyValue("teacher_id", teacher_id)
                .addKeyValue("course_type", course_type)
            return DataCollectManager.getInstance().track(dataEntry)
        }

        fun courseDetailOper(
            context: Context?,
            operation: String?,
            course_name: String?,
            course_id: Long?,
            name: String?,
            subject_id: Int?
        ): Boolean {
            // Keys are added in a different order here, with operation first, and the course id is
            // sent as a string.
            val dataEntry = DataEntry(context, "courseDetailOper")
            dataEntry.addKeyValue("operation", operation)
                .addKeyValue("exam_id",getExamType())
                .addKeyValue("course_name", course_name)
                .addKeyValue("course_id", course_id.toString())
                .addKeyValue("name", name)
                .addKeyValue("subject_id", subject_id)
            return DataCollectManager.getInstance().track(dataEntry)
        }

        fun afterStudyOper(
            context: Context?,
            operation: String?,
            course_name: String?,
            course_id: Long?,
            subject_id: Int?
        ): Boolean {
            // Similar to courseDetailOper but without the name property; exam_id still comes from
            // the selection.
            val dataEntry = DataEntry(context, "afterStudyOper")
            dataEntry.addKeyValue("operation", operation)
                .addKeyValue("course_name", course_name)
                .addKeyValue("course_id", course_id.toString())
                .addKeyValue("exam_id",getExamType())
                .addKeyValue("subject_id", subject_id)
            return DataCollectManager.getInstance().track(dataEntry)
        }

        fun coursePlayWay(
            context: Context?,
            study_pack_name: String?,
            study_pack_id: Int?,
            course_name: String?,
            course_id: Long?,
            subject_id: Int?,
            play_way: String?,
            course_type: String?,
            section_id: Long?
        ): Boolean {
            // section_id and course_id are Long? values sent as strings, so null becomes "null",
            // while subject_id is passed as an Int?.
            val dataEntry = DataEntry(context, "coursePlayWay")
            dataEntry.addKeyValue("exam_id",getExamType())
                .addKeyValue("study_pack_name", study_pack_name)
                .addKeyValue("study_pack_id", study_pack_id.toString())
                .addKeyValue("course_name", course_name)
                .addKeyValue("course_id", course_id.toString())
                .addKeyValue("subject_id", subject_id)
                .addKeyValue("play_way", play_way)
                .addKeyValue("course_type", course_type)
                .addKeyValue("section_id", section_id.toString())
            return DataCollectManager.getInstance().track(dataEntry)
        }
    }
}
