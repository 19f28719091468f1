/*
 * Home-page study tile that shows one practice mode's title, count or progress, and opens that
 * mode when tapped. setData stores the bean and sets visibility and texts. The click handler set
 * in each constructor checks login, copies the subject chosen in the home study cache onto the app
 * model, then goNextPage picks a screen from the stored type. Until setData has been called, type
 * is null and a tap opens nothing.
 */
package com.sellatia.cpa.widget.study

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.base.AppModel
import com.sellatia.cpa.checkLogin
import com.sellatia.cpa.mvp.bean.HomePageTopicNumberBean
import com.sellatia.cpa.ui.exampoint.ExamPointListActivity
import com.sellatia.cpa.ui.mock.MockActivity
import com.sellatia.cpa.ui.mock.MockListFragment
import com.sellatia.cpa.ui.practice.ChapterPracticeActivity
import com.sellatia.cpa.ui.quicknote.QuickNoteActivity
import com.sellatia.cpa.ui.subjective.QuickSubjectiveSelectionActivity
import com.sellatia.cpa.ui.subjective.SubjectiveSelectionActivity
import com.sellatia.cpa.widget.TopicHomeTotalProgressView

/**
 * 首页学习 区域 item
 */
class HomeStudySelectItemView : FrameLayout {
    /**
     * Set only through setData; goNextPage reads its type, so a tap acts on the last bean bound,
     * or on null.
     */
    private var data : HomePageTopicNumberBean.Data? = null
    /**
     * Taken from the application context when the view is built, and the cast succeeds only if the
     * application is an AppModel.
     */
    private var appModel:AppModel? = MyApplication.context as AppModel

    constructor(context: Context) : super(context){
        View.inflate(context, R.layout.item_home_study_select, this)
        setOnClickListener {
            if (checkLogin(context)) {
                // The cached home selection is copied onto the model before goNextPage runs, so
                // the subject is set by the time the next screen starts.
                val selectSubject = appModel!!.homeSelectStudyCache.selectSubject
                appModel?.selectSubject = selectSubject
                goNextPage()
            }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        View.inflate(context, R.layout.item_home_study_select, this)
        setOnClickListener {
            if (checkLogin(context)) {
                val selectSubject = appModel!!.homeSelectStudyCache.selectSubject
                appModel?.selectSubject = selectSubject
                goNextPage()
            }
        }
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        View.inflate(context, R.layout.item_home_study_select, this)
        setOnClickListener {
            if (checkLogin(context)) {
                val selectSubject = appModel!!.homeSelectStudyCache.selectSubject
                appModel?.selectSubject = selectSubject
                goNextPage()
            }
        }
    }


    private fun goNextPage() {//跳转
        // Types 1 to 7 map to one screen each; any other value, or a null bean, falls through and
        // nothing opens. Types 1, 6 and 7 use the activity's own newIntent helper with an
        // argument, and the rest start a plain Intent through intentTo.
        val type = data?.type
        if (type == 1) {//简答解析
            SubjectiveSelectionActivity.newIntent(context, 1)
        } else if (type == 2) {//主观题快速练习
            intentTo(QuickSubjectiveSelectionActivity::class.java)
        } else if (type == 3) {//章节选择练习
            intentTo(ChapterPracticeActivity::class.java)
        } else if (type == 4) {//快速攻克
            intentTo(QuickNoteActivity::class.java)
        } else if (type == 5) {//考点测试
            intentTo(ExamPointListActivity::class.java)
        } else if (type == 6) {//历年真题
            MockActivity.newIntent(context, MockListFragment.TYPE_REAL)
        } else if (type == 7) {//模考
            MockActivity.newIntent(context, MockListFragment.TYPE_MOCK)
        }
    }

    private fun intentTo(cls: Class<*>) {
        // The Intent carries no extras and starts from the view's context.
        val intent = Intent(context, cls)
        context.startActivity(intent)
    }

    fun getAppModel(): AppModel? {
        return appModel
    }

    fun setAppModel(appModel: AppModel?) {
        this.appModel = appModel
    }

    /**
     * Binds a bean: null hides the whole tile. Otherwise it shows either the total-count box or
     * the progress view, then sets the title, an optional subtitle and the unit label by type.
     */
    fun setData(data: HomePageTopicNumberBean.Data?){
        this.data = data
        if(data == null){
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        // A null or non-positive completedNum, such as 0, means nothing is done yet, so the plain
        // total replaces the progress view; a value of 3 shows the progress view instead.
        if (data.completedNum == null || data.completedNum <= 0) {
            val topicHome = findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_topic)
            topicHome.visibility = View.GONE
            val tvCollect = findViewById<LinearLayout>(R.id.ll_quick_note_total_number)
            tvCollect.visibility = View.VISIBLE
            // Prefixing an empty string turns the number into text for the TextView.
            findViewById<TextView>(R.id.tv_quick_note_total_number).text = "" + data.totalNum
        } else {
            val topicHome = findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_topic)
            topicHome.visibility = View.VISIBLE
            val tvCollect = findViewById<LinearLayout>(R.id.ll_quick_note_total_number)
            tvCollect.visibility = View.GONE
            val type = data.type
            findViewById<TopicHomeTotalProgressView>(R.id.progress_quick_topic).setTopicNumberData(data, type)
        }

        // 简答解析需要跳转 分科目选择; 其他都直接跳转

        val typeContent = findViewById<TextView>(R.id.tv_type_info)
        // The subtitle is hidden and the unit reset to 总题量 on every bind, so a tile rebound from
        // type 1 or 6 to type 3 does not keep the old subtitle or 试卷数.
        typeContent.visibility = View.GONE
        findViewById<TextView>(R.id.tv_type_title).text = data.contentStr
        findViewById<TextView>(R.id.tv_number_unit).text = "总题量"
        val type = data.type
        // Only types 1 and 2 get a subtitle; types 6 and 7 count papers instead of questions;
        // types 3 to 5 keep the defaults.
        if (type == 1) {
            typeContent.visibility = View.VISIBLE
            typeContent.text = "结合考点剖析主观题"
        }else if (type == 2) {
            typeContent.visibility = View.VISIBLE
            typeContent.text = "5分钟解决一个主观题"
        }else if(type == 3 || type == 4 || type == 5){
        }else if(type == 6){
            findViewById<TextView>(R.id.tv_number_unit).text = "试卷数"
        }else if(type == 7){
            findViewById<TextView>(R.id.tv_number_unit).text = "试卷数"
        }
    }

}
