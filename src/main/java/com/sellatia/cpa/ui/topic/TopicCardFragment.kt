/*
 * Shows an exam answer card: topics from the hosting TopicActivity are grouped by their type text,
 * and each group becomes a titled section with a six-column grid of numbered cells. A cell is
 * yellow when its topic is done and gray otherwise, and shows a mark icon when the topic is
 * marked. The fragment keeps no answer state of its own: done and mark status, navigation and
 * submission all come from TopicActivity, and under any other host they fall back to false or do
 * nothing. onResume calls refresh, which pulls the list from the activity and rebuilds the whole
 * view through initView; setTopicList rebuilds from a copy of a given list instead.
 */
package com.sellatia.cpa.ui.topic

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.bean.Topic
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder

class TopicCardFragment : BaseFragment() {
    /**
     * Topics the card is drawn from, set by refresh or setTopicList; it must be non-null before
     * notDoneTopicNumber is read, because that getter dereferences it with !!.
     */
    var mTopicList: List<Topic>? = null
    /**
     * Root view inflated in onCreateView; initView looks up its children here, and while it is
     * null initView stops early.
     */
    var mView: View? = null
    /**
     * Topics grouped by getTypeContent(), rebuilt on each initView; being a LinkedHashMap, it
     * keeps sections in the order in which each type first appears in mTopicList.
     */
    var typeMap: LinkedHashMap<String, MutableList<Topic>>? = null

    /**
     * Submits at once when every topic is done. Otherwise it shows a confirmation dialog whose
     * message is formatted with the count of undone topics, and only its left button leads to
     * doCommit. E.g. 3 undone out of 40 shows the dialog with 3, while 0 undone skips the dialog.
     */
    private fun checkCommit() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:checkCommit")
        MonitorTime.start()
        val number = notDoneTopicNumber
        if (number == 0) {
            doCommit()
        } else {
            CommonConfirmDialog.getBuilder().setInfo(
                String.format(
                    getString(R.string.str_topic_no_done_all_commit_notice),
                    number.toString() + ""
                )
            )
                .setLeftButtonOnClick { v: View? -> doCommit() }.build()
                .show(childFragmentManager, "CommitConfirmDialog")
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:checkCommit")
    }

    /**
     * 交卷
     */
    private fun doCommit() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:doCommit")
        MonitorTime.start()
        val activity = getActivity()
        // Submission is delegated to TopicActivity.onCommitExam; any exception it throws is caught
        // and only printed, and under another host nothing happens.
        if (activity is TopicActivity) {
            try {
                activity.onCommitExam()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:doCommit")
    }

    /**
     * Current list from the host activity, or null when the host is not a TopicActivity; refresh
     * stores this into mTopicList.
     */
    private val topicList: List<Topic>?
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:getTopicList")
            MonitorTime.start()
            val activity = getActivity()
            return if (activity is TopicActivity) {
                activity.topicList
            } else {
                null
            }
        }

    /**
     * Opens the given topic in the host activity; each grid cell's click listener calls this.
     */
    fun goTopicPage(topic: Topic?) {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:goTopicPage")
        MonitorTime.start()
        val activity = getActivity()
        if (activity is TopicActivity) {
            activity.goTopicPage(topic)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:goTopicPage")
    }

    /**
     * Done state is owned by TopicActivity and is false under any other host; it decides both cell
     * colour and the undone count.
     */
    fun isDone(data: Topic?): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:isDone")
        MonitorTime.start()
        val activity = getActivity()
        return if (activity is TopicActivity) {
            activity.isTopicDone(data)
        } else {
            false
        }
    }

    /**
     * Mark state comes from TopicActivity and controls the cell's mark icon; it is false under any
     * other host.
     */
    fun isMark(data: Topic?): Boolean {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:isMark")
        MonitorTime.start()
        val activity = getActivity()
        return if (activity is TopicActivity) {
            activity.isTopicMark(data)
        } else {
            false
        }
    }

    /**
     * Counts topics in mTopicList for which isDone is false; e.g. 40 topics with 37 done gives 3.
     */
    val notDoneTopicNumber: Int
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:getNotDoneTopicNumber")
            MonitorTime.start()
            var number = 0
            for (topic in mTopicList!!) {
                if (!isDone(topic)) {
                    number++
                }
            }
            return number
        }

    /**
     * Rebuilds the card from scratch, so it can run repeatedly: it regroups topics, rewires the
     * commit button and clears layout_cards before adding one section per type.
     */
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:initView")
        MonitorTime.start()
        showLog("mTopicList  = $mTopicList")
        showLog("tv_commit  = " + view?.findViewById<TextView>(R.id.tv_commit))
        showLog("mView  = " + mView)
        // Views are found through mView. If initView runs before onCreateView, for example from
        // setTopicList, mView is null and the method returns early.
        val tv_commit = mView?.findViewById<TextView>(R.id.tv_commit)
        val layout_cards = mView?.findViewById<LinearLayout>(R.id.layout_cards)
        // Nothing is built without both a list and the inflated layout; the next refresh from
        // onResume tries again.
        if (mTopicList == null || tv_commit == null) {
            showLog("mTopicList==null = " + (mTopicList == null))
            showLog("tv_commit==null = " + (tv_commit == null))
            MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:initView")
            return
        }
        typeMap = LinkedHashMap()
        // Topics with equal type text share one list and keep their original order; e.g. types A,
        // B, A give section A holding the first and third topics and section B holding the second.
        for (topic in mTopicList!!) {
            if (typeMap!!.containsKey(topic.getTypeContent())) {
                val list: MutableList<Topic>? = typeMap!![topic.getTypeContent()]
                list?.add(topic)
            } else {
                typeMap!![topic.getTypeContent()] = ArrayList()
                val list: MutableList<Topic>? = typeMap!![topic.getTypeContent()]
                list?.add(topic)
            }
        }
        tv_commit.setOnClickListener { v: View? -> checkCommit() }
        // Old sections are removed first so that repeated refreshes don't stack duplicate
        // sections.
        layout_cards?.removeAllViews()
        for (type: String in typeMap!!.keys) {
            // Each type gets its own inflated section with a title and its own RecyclerView and
            // adapter over that type's list.
            val view: View = View.inflate(requireContext(), R.layout.layout_topic_card_type, null)
            val tv_type: TextView = view.findViewById(R.id.tv_type)
            val rv_cards: RecyclerView = view.findViewById(R.id.rv_cards)
            tv_type.text = type
            val adapter =
                object : EmptyAdapter<Topic>(getContext(), R.layout.item_topic_card, typeMap!![type]) {
                    override fun convert(holder: ViewHolder, data: Topic, position: Int) {
                        val tv_number: TextView = holder.getView(R.id.tv_number)
                        val iv_mark: ImageView = holder.getView(R.id.iv_mark)
                        if (isDone(data)) {
                            tv_number.setBackgroundResource(R.drawable.shape_topic_card_item_yellow)
                        } else {
                            tv_number.setBackgroundResource(R.drawable.shape_topic_card_item_gray)
                        }
                        // Numbers restart at 1 in each section because position is the index
                        // within that type's list, not within mTopicList; e.g. the third topic of
                        // the second type shows 3.
                        tv_number.text = (position + 1).toString() + ""
                        if (isMark(data)) {
                            iv_mark.visibility = View.VISIBLE
                        } else {
                            iv_mark.visibility = View.GONE
                        }
                        holder.itemView.setOnClickListener { v: View? -> goTopicPage(data) }
                    }
                }
            rv_cards.adapter = adapter
            // Six cells per grid row.
            rv_cards.layoutManager = GridLayoutManager(getContext(), 6)
            layout_cards?.addView(view)
        }
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:layoutId")
        MonitorTime.start()
        // onCreateView inflates this layout.
        return R.layout.fragment_topic_card
    }

    /**
     * Only logs timing; all building happens in initView.
     */
    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:loadData")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:onCreateView")
        MonitorTime.start()
        showLog("onCreateView  ---------  " + javaClass.getName())
        // Inflated with no parent container, so no layout params from a container are applied to
        // the root; the root is kept in mView for initView.
        mView = inflater.inflate(layoutId(), null)
        return mView!!
    }

    public override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:onDestroyView")
    }

    override fun onResume() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:onResume")
        MonitorTime.start()
        super.onResume()
        // Rebuilds on every resume so that cell colours and marks reflect answers made while the
        // card was away.
        refresh()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:onResume")
    }

    fun refresh() {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:refresh")
        MonitorTime.start()
        // Replaces any list given through setTopicList with the activity's list, which is null
        // under another host.
        mTopicList = topicList
        initView()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:refresh")
    }

    fun setTopicList(topicList: List<Topic>) {
        LogSaveManager.getInstance().record(Log.INFO, "/TopicCardFragment", "method:setTopicList")
        MonitorTime.start()
        // The topics are copied into a new list, so later additions or removals on the caller's
        // list don't change the card, and then the view is rebuilt.
        val list = ArrayList<Topic>()
        mTopicList = list
        list.addAll(topicList)
        initView()
        MonitorTime.end("com/sellatia/cpa/ui/topic/TopicCardFragment", "method:setTopicList")
    }
}
