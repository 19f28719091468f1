/*
 * Shows one subjective question and, for table questions, lets the user fill in a table rendered
 * in a WebView. `newInstance` packs the topic and question into the arguments bundle, and
 * `initView` reads them back, sets the title, and decides whether to show the table. For a table
 * question, `initWebView` installs the JavaScript bridge and a page-finished hook before the
 * template URL loads. Once the page finishes, the stored answer is pushed into the page with
 * `init(answer,1)`, and the page reports edits back through `cpaAndroid.noticeApp`, which writes
 * `answerInput` and saves the question. Most members record their entry with `LogSaveManager` and
 * start a `MonitorTime` timer; the getters, `isTableTopic` and `layoutId` return without calling
 * `MonitorTime.end`.
 */
package com.sellatia.cpa.ui.topic

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.SubjectiveTopic
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.widget.MyWebView
import com.sellatia.cpa.widget.ShowTopicView
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

class SubjectiveQuestionFragment : TopicFragment() {

    /**
     * Each read and write is logged and timed, so reading this property inside loops or callbacks
     * adds log entries.
     */
    override var topic : SubjectiveTopic? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:getTopic")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:setTopic")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:setTopic")
        }
    /**
     * Stays null until `initView` reads it from the arguments, so methods called earlier see no
     * question.
     */
    var question : SubjectiveTopic.Squestions? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:getQuestion")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:setQuestion")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:setQuestion")
        }
    var value : String = ""
        get() {
            LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:getValue")
            MonitorTime.start()
            return field
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:setValue")
            MonitorTime.start()
            field = value
            MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:setValue")
        }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:initView")
        MonitorTime.start()
        // Casting to a non-null type throws if the argument is absent, so the fragment must be
        // created through `newInstance`.
        topic = arguments?.getSerializable("topic") as SubjectiveTopic
        question = arguments?.getSerializable("question") as SubjectiveTopic.Squestions
        showLog("initView ${question?.answerInput}")

        // 设置题目
        requireView().findViewById<ShowTopicView>(R.id.stv_title).apply {
            setTopicContent(question?.questionTitle)
        }

        showLog("isTableTopic() = ${isTableTopic()}")

        // 是否是表格题目
        if (isTableTopic()) {
            requireView().findViewById<MyWebView>(R.id.wv_table).visibility = View.VISIBLE
            // The bridge and `WebViewClient` must be installed before `loadUrl`; otherwise
            // `onPageFinished` would not push the saved answer into the table.
            initWebView()
            showLog("loadUrl${question?.answerTableTempUrl}")
            // 加载表格
            requireView().findViewById<MyWebView>(R.id.wv_table).loadUrl(question?.answerTableTempUrl)
        } else {
            requireView().findViewById<MyWebView>(R.id.wv_table).visibility = View.GONE
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:initView")
    }

    fun initWebView() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:initWebView")
        MonitorTime.start()
        val settings = requireView().findViewById<MyWebView>(R.id.wv_table).getSettings()
        settings.defaultTextEncodingName = "UTF-8"
        // Converts the scale factor to the percentage `textZoom` expects, for example 1.2 becomes
        // 120; `toInt` drops any fraction.
        settings.textZoom = (appModel.topicTextScale * 100).toInt() //设置字体大小
        settings.javaScriptEnabled = true  //启用js功能
        // Page script reaches `JsObject` under the name `cpaAndroid`, for example
        // `cpaAndroid.noticeApp(...)`.
        requireView().findViewById<MyWebView>(R.id.wv_table).addJavascriptInterface(JsObject(),"cpaAndroid")

        requireView().findViewById<MyWebView>(R.id.wv_table).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Reads the property once into a local so the logged getter runs a single time for
                // both uses below.
                val question = question
                showLog("question?.answerInput  = ${question?.answerInput}")
                initWebTableData(question?.answerInput)
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:initWebView")
    }



    /**
     * The answer is inserted unquoted into the script, so it must already be a JavaScript
     * expression the page's `init` accepts. It is the same string `noticeApp` earlier stored, so
     * answers round-trip unchanged. When `StringUtils.isEmpty` reports it empty, no script runs
     * and the table stays as loaded.
     */
    fun initWebTableData(value: String?) {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:initWebTableData")
        MonitorTime.start()
        showLog("initWebTableData value= $value")
        if(!StringUtils.isEmpty(value)) {
           // The safe call on `view` means nothing runs if the view was already destroyed; the
           // script's return value is only logged.
           view?.findViewById<MyWebView>(R.id.wv_table)?.evaluateJavascript("init($value,1)",object:ValueCallback<String> {
                override fun onReceiveValue(value: String) {
                    showLog("initWebTableData init success value=$value")
                }

            })
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:initWebTableData")
    }

    /**
     * The answer is written into `question` before `addAnswer` and `saveQuestion`, so both see the
     * new value. `question!!` throws if `initView` has not set the question.
     */
    private fun saveTableAnswer(value:String) {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:saveTableAnswer")
        MonitorTime.start()
        showLog("saveTableAnswer= $value")
        question?.answerInput = value
        addAnswer(question)
        saveQuestion(question!!)
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:saveTableAnswer")
    }

    fun noticeSaveTopic() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:noticeSaveTopic")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:noticeSaveTopic")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:loadData")
    }

    override fun onPause() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:onPause")
        MonitorTime.start()
        // Calling `onUnSelect` after `super.onPause()` makes leaving the screen follow the same
        // path as moving away from this question.
        super.onPause()
        onUnSelect()
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:onPause")
    }

    override fun onSelect() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:onSelect")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:onSelect")
    }

    override fun onUnSelect() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:onUnSelect")
        MonitorTime.start()
        noticeSaveTopic()
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:onUnSelect")
    }

    /**
     * Returns false when no question is set; otherwise the decision belongs to
     * `Squestions.isTableTopic`.
     */
    fun isTableTopic() : Boolean{
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:isTableTopic")
        MonitorTime.start()
        return question?.isTableTopic()?:false
    }

    override fun onAttach(context: Context) {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:onAttach")
        MonitorTime.start()
        super.onAttach(context)
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:onAttach")
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/topic/SubjectiveQuestionFragment","method:onDestroyView")
    }

    /**
     * The layout must contain `stv_title` and `wv_table`, which `initView` and `initWebView` look
     * up with `requireView`.
     */
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/SubjectiveQuestionFragment","method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_subjective_question
    }


    companion object {
        /**
         * The bundle keys "topic" and "question" must match the ones `initView` reads.
         */
        fun newInstance(topic: SubjectiveTopic, question: SubjectiveTopic.Squestions) = SubjectiveQuestionFragment().apply {
            arguments = Bundle().apply {
                putSerializable("topic", topic)
                putSerializable("question", question)
            }
        }
    }




    inner class JsObject() {
        @JavascriptInterface
        fun noticeApp(res: String) {
            showLog("JsObject noticeApp value= $res")
            // An empty result is still saved, as "", so clearing the table in the page also clears
            // the stored answer.
            if(!StringUtils.isEmpty(res)) {
                saveTableAnswer(res)
            }else{
                saveTableAnswer("")
            }
        }
    }
}
