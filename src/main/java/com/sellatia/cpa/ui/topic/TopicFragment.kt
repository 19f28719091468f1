/*
 * Base for fragments that each show one topic: a subclass supplies the topic and the onSelect and
 * onUnSelect hooks. The helpers here pass answers, saves, paging and calculator hiding up to the
 * hosting TopicActivity together with that topic. Under any other host each helper only logs.
 * getCommonWebViewSetting prepares a WebView for topic content using the app's text scale.
 */
package com.sellatia.cpa.ui.topic

import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView

import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.db.topic.QuestionStorable
import com.sellatia.cpa.db.topic.TopicStorable
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime

abstract class TopicFragment : BaseFragment() {
    /**
     * Topic shown by this page; it may be null and is passed along with every answer and save
     * call.
     */
    abstract val topic: Topic?
    private fun initData() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:initData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:initData")
    }

    /**
     * Forwards the answer with this page's topic to TopicActivity.addAnswer; it is open so a
     * subclass can override it.
     */
    open fun addAnswer(answer: Topic.Answer?) {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:addAnswer")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.addAnswer(topic, answer)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:addAnswer")
    }

    /**
     * Returns nothing and instead configures the passed WebView in place: UTF-8 default text
     * encoding, JavaScript on, and text zoom as a percent from appModel.getTopicTextScale(). E.g.
     * a scale of 1.25 gives 125, and toInt truncates, so 1.259 gives 125.
     */
    fun getCommonWebViewSetting(webview: WebView) {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:getCommonWebViewSetting")
        MonitorTime.start()
        val webSetting: WebSettings = webview.getSettings()
        webSetting.setDefaultTextEncodingName("UTF-8")
        webSetting.setJavaScriptEnabled(true)
        webSetting.setTextZoom((appModel.getTopicTextScale() * 100).toInt())
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:getCommonWebViewSetting")
    }

    /**
     * Asks the host activity to hide its calculator.
     */
    fun hideCalculator() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:hideCalculator")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.hideCalculator()
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:hideCalculator")
    }

    /**
     * Moves the host activity on to its next page.
     */
    fun nextPage() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:nextPage")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.nextPage()
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:nextPage")
    }

    /**
     * Abstract hooks that every subclass must implement; nothing in this class calls them.
     */
    abstract fun onSelect()
    abstract fun onUnSelect()
    public override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:onDestroyView")
    }

    /**
     * Forwards removal of an answer on this page's topic to TopicActivity.removeAnswer; it is open
     * for overriding.
     */
    open fun removeAnswer(answer: Topic.Answer?) {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:removeAnswer")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.removeAnswer(topic, answer)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:removeAnswer")
    }

    /**
     * Saves the question for this page's topic and then saves the topic itself, in that order,
     * both through TopicActivity.
     */
    fun saveQuestion(question: QuestionStorable) {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:saveQuestion")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.saveQuestion(topic, question)
            activity.saveTopic(topic)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:saveQuestion")
    }

    /**
     * Saves this page's own topic through the host.
     */
    fun saveTopic() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:saveTopic")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.saveTopic(topic)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:saveTopic")
    }

    /**
     * Saves a given TopicStorable instead of this page's topic; inside this method the parameter
     * shadows the topic property.
     */
    fun saveTopic(topic: TopicStorable?) {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:saveTopic")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.saveTopic(topic)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:saveTopic")
    }

    /**
     * The topic parameter is not used: this.topic, the page's own topic, is what gets passed to
     * TopicActivity.setAnswer.
     */
    open fun setAnswer(topic: Topic, answer: Topic.Answer?) {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicFragment", "method:setAnswer")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.setAnswer(this.topic, answer)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicFragment", "method:setAnswer")
    }

    companion object {
        /**
         * Constant key with the value "topic", reachable as TopicFragment.TOPIC.
         */
        const val TOPIC: String = "topic"
    }
}
