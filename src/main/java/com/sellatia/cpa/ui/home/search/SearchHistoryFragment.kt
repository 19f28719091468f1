/*
 * Lists saved search keywords as a wrapping grid of tappable chips and sends a tapped keyword back
 * to the host search screen. initView creates one mutable keyword list, an adapter over it, and a
 * grid whose span lookup reads that same list by position. loadData and any later refresh call
 * refill that list in place from SearchHelper, notify the adapter, and hide the history block when
 * nothing is saved.
 */
package com.sellatia.cpa.ui.home.search

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_search_history.*

class SearchHistoryFragment : BaseFragment() {
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:layoutId");
        MonitorTime.start();
        val layoutId: Int = R.layout.fragment_search_history;
        return layoutId;
    }

    // Must run before loadData. Until listKey and adapter exist, refresh skips filling and
    // notifying and only toggles the container's visibility.
    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:initView");
        MonitorTime.start();
        initExamPointRvView()
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchHistoryFragment", "method:initView");
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:loadData");
        MonitorTime.start();
        refresh()
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchHistoryFragment", "method:loadData");
    }

    // Set up once in initExamPointRvView over listKey. refresh only calls notifyDataSetChanged on
    // it and relies on it picking up listKey's new contents.
    var adapter: EmptyAdapter<String>? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:getAdapter");
            MonitorTime.start();
            val answer: EmptyAdapter<String>? = field;
            return answer;
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:setAdapter");
            MonitorTime.start();
            field = value;
            MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchHistoryFragment", "method:setAdapter");
        }
    // Shared by the adapter and the span lookup. refresh changes this same instance rather than
    // assigning a new list, so both keep reading the same items in the same order.
    var listKey: MutableList<String>? = null
        get() {
            LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:getListKey");
            MonitorTime.start();
            val answer: MutableList<String>? = field;
            return answer;
        }
        set(value) {
            LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:setListKey");
            MonitorTime.start();
            field = value;
            MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchHistoryFragment", "method:setListKey");
        }

    /**
     * 初始化搜索历史列表
     */
    private fun initExamPointRvView() {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:initExamPointRvView");
        MonitorTime.start();
        listKey = ArrayList()
        adapter = object : EmptyAdapter<String>(context, R.layout.item_search_history, listKey) {
            override fun convert(holder: ViewHolder, data: String, position: Int) {
                val tvExamPoint: TextView = holder.getView(R.id.tv_exam_point);
                val rightIcon: ImageView = holder.getView(R.id.iv_right_icon);
                rightIcon.setVisibility(View.GONE);
                tvExamPoint.setText(data);
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The tap is only handled when the host is TopicSearchActivity. Under any
                        // other activity, or once detached when activity is null, the click does
                        // nothing.
                        val activity: FragmentActivity? = this@SearchHistoryFragment.activity;
                        if (activity is TopicSearchActivity) {
                            activity.inputAndSearch(data);
                        }
                    }

                });
            }

        }
        rv_search_history.adapter = adapter
        // A row is 28 spans wide and each chip takes spans in proportion to its keyword length, so
        // short keywords share a row and long ones wrap.
        val layoutManager: GridLayoutManager = GridLayoutManager(context, 28);
        // 按关键字长度分配列宽，最多占满一行
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val key: String? = listKey?.get(position);
                // Width is key length plus 4 padding spans. For example, a 3-character keyword
                // takes 7 spans, so four such chips fit in one 28-span row.
                val keyWidth: Int? = key?.length?.plus(4);
                val spanSize: Int = keyWidth?.let {
                    if (keyWidth > 28) {
                        28;
                    } else {
                        keyWidth
                    }
                } ?: 4;
                return spanSize;
            }

        }

        rv_search_history.layoutManager = layoutManager
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchHistoryFragment", "method:initExamPointRvView");
    }

    override fun onDestroyView() {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:onDestroyView");
        MonitorTime.start();
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchHistoryFragment", "method:onDestroyView");
    }

    fun refresh() {
        LogSaveManager.getInstance().record(Log.INFO, "/SearchHistoryFragment", "method:refresh");
        MonitorTime.start();
        val tempMutableList = SearchHelper.getList();
        // Cleared before the check so that an empty or null result leaves no stale keywords on
        // screen.
        listKey?.clear();
        // Hides the whole history container, not just the grid, when no keyword is saved.
        if (tempMutableList == null || tempMutableList.isEmpty()) {
            ll_search_history.visibility = View.GONE;
        } else {
            ll_search_history.visibility = View.VISIBLE;
        }
        listKey?.addAll(tempMutableList);
        // Full rebind, since any item may have changed after the list was rebuilt.
        adapter?.notifyDataSetChanged();
        MonitorTime.end("com/sellatia/cpa/ui/home/search/SearchHistoryFragment", "method:refresh");
    }
}
