/*
 * Runs a paged, pull-to-refresh list of T: subclasses supply the item layout, bind each row in
 * onItemConvert and fetch a page in requestData, then report back through setData on success or
 * overLoad when nothing arrives. refresh resets the page to 1 and loadMore advances it before
 * calling requestData; setData replaces the list on page 1 and appends on later pages, then
 * finishes through overLoad. overLoad hides the loading overlay, stops both indicators and picks
 * the empty or no-network view when the list is empty. The page counter, the loadingMore flag and
 * listData are the state these calls share, and initView must run first because it builds the
 * adapter over listData.
 */
package com.sellatia.cpa.base

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_recycle.*

abstract class BaseRecycleActivity<T> : BaseActivity() {

    // Page last requested: 1 after refresh, one more per loadMore, and lowered again by overLoad
    // when a load-more ends without setData.
    private var page = 1
    /** True from a load-more's request until its list arrives through setData. */
    private var loadingMore = false

    // Handed to the adapter in initRecyclerView; setData clears it only when the page is 1 and
    // otherwise appends to it.
    private var listData: MutableList<T>? = mutableListOf()

    // Built in initRecyclerView and null until then, so the null-checked calls on it do nothing
    // before initView.
    private var adapter: EmptyAdapter<T>? = null

    // Called from refresh and loadMore with the page already set; the implementation has to end in
    // setData or overLoad, since only overLoad hides the loading overlay and stops the indicators.
    abstract fun requestData(page: Int)

    abstract fun getItemLayout(): Int

    // Binds one row; the adapter's convert forwards each item here.
    abstract fun onItemConvert(holder: ViewHolder, data: T, position: Int)


    // Every method here records a log entry through LogSaveManager and starts MonitorTime; most
    // also end the timer under the method's path.
    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_recycle
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:initView")
        MonitorTime.start()
        initRecyclerView()
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:initView")
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:loadData")
        MonitorTime.start()
        refresh()
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:loadData")
    }

    // Wires pull-down to refresh and pull-up to loadMore, then starts with the list hidden and the
    // loading overlay shown until overLoad swaps them.
    private fun initRecyclerView() {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:initRecyclerView")
        MonitorTime.start()
        mRefreshLayout
            .setEnableRefresh(true)
            .setEnableLoadmore(true)
            .setRefreshHeader(MyRefreshHeader(this))
            .setPrimaryColorsId(R.color.bg_white, R.color.colorPrimary)
            .setOnLoadmoreListener { loadMore() }
            .setOnRefreshListener { refresh() }

        adapter = object : EmptyAdapter<T>(this, getItemLayout(), listData) {
            override fun convert(holder: ViewHolder, data: T, position: Int) {
                onItemConvert(holder, data, position)
            }
        }
        setEmptyView(adapter)

        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRefreshLayout.visibility = View.GONE
        cl_recyclerview_loading.visibility = View.VISIBLE
        // Show the loading animation only if loading is still in progress after the delay
        fl_loading_animation?.postDelayed({
            cl_recyclerview_loading?.apply {
                if (visibility == View.VISIBLE) {
                    fl_loading_animation?.visibility = View.VISIBLE
                }
            }
        }, 1500)
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:initRecyclerView")
    }

    // Open so subclasses can supply their own empty layout; overLoad calls it when the list is
    // empty and the network is available.
    open fun setEmptyView(adapter: EmptyAdapter<T>?) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:setEmptyView")
        MonitorTime.start()
        adapter?.setEmptyView(R.layout.layout_empty_view, EmptyAdapter.ConvertEmptyView {  })
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:setEmptyView")
    }

    // overLoad calls this instead of setEmptyView when the list is empty and AppUtils reports no
    // network.
    open fun setNoNetWorkView(adapter: EmptyAdapter<T>?) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:setNoNetWorkView")
        MonitorTime.start()
        adapter?.setEmptyView(R.layout.layout_no_network_view, EmptyAdapter.ConvertEmptyView {  })
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:setNoNetWorkView")
    }

    // Called from loadData and on each pull-down; it always restarts at page 1, so setData
    // replaces the list rather than appending.
    open fun refresh() {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:refresh")
        MonitorTime.start()
        execute {
            setPage(1)
            requestData(getPage())
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:refresh")
    }

    // Example: on page 2, loadMore sets page 3; a failure ends in overLoad, which restores 2,
    // while success passes through setData, which clears loadingMore so the page stays 3.
    fun loadMore() {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:loadMore")
        MonitorTime.start()
        execute {
            // The page is advanced before the request is made, so the requestData implementation
            // and setData both see the new page number. A null or empty result still leaves the
            // page advanced; a request that fails ends in overLoad without setData, which lowers
            // it again for the next try.
            loadingMore = true
            setPage(getPage() + 1)
            requestData(getPage())
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:loadMore")
    }

    // Ends every load: called alone, it reports a failed or empty request; setData also calls it
    // after updating the list. It lowers the page only while loadingMore is still set, that is,
    // when no setData came first.
    fun overLoad() {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:overLoad")
        MonitorTime.start()
        if (loadingMore) {
            loadingMore = false
            page--
        }
        // All view work runs on the UI thread, and both indicators are finished whichever kind of
        // load was running.
        runOnUiThread {
            mRefreshLayout.visibility = View.VISIBLE
            cl_recyclerview_loading.visibility = View.GONE
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadmore()
            // A placeholder is chosen only when nothing is shown, so a failed load-more over
            // existing items leaves them in place.
            if (getListData().isNullOrEmpty()) {
                if (AppUtils.isNetworkAvailable(this)) {
                    setEmptyView(getAdapter())
                } else {
                    setNoNetWorkView(getAdapter())
                }
            }
            getAdapter()?.notifyDataSetChanged()
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:overLoad")
    }

    // Code 1001 goes to showNetWorkError; any other code, null included, shows message through the
    // one-argument showToast.
    open fun showToast(code: Int?, message: String?) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:showToast")
        MonitorTime.start()
        when (code) {
            1001 -> showNetWorkError()
            else -> showToast(message)
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:showToast")
    }

    private fun showNetWorkError() {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:showNetWorkError")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:showNetWorkError")
    }

    // topFixed 是否固定顶部 true-固定 false-不固定
    fun addHeaderView(header: View?, topFixed: Boolean) {
        // A null header is ignored; headers added here stay until clearAllHeader, so each call
        // adds one more.
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:addHeaderView")
        MonitorTime.start()
        header?.apply {
            if (topFixed) {
                ll_header_fixed.addView(this)
            } else {
                ll_header_scroll.addView(this)
            }
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:addHeaderView")
    }

    fun clearAllHeader() {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:clearAllHeader")
        MonitorTime.start()
        ll_header_scroll.removeAllViews()
        ll_header_fixed.removeAllViews()
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:clearAllHeader")
    }

    // loadingMore is cleared before the UI-thread work so that the overLoad it ends with keeps the
    // advanced page.
    fun setData(list: List<T>?) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:setData")
        MonitorTime.start()
        loadingMore = false
        // The page is read now: page 1 replaces the list and any later page appends, and a null
        // list adds nothing but still finishes the load.
        val currentPage = page
        runOnUiThread {
            if (currentPage == 1) listData?.clear()
            list?.let { listData?.addAll(it) }
            overLoad()
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:setData")
    }

    // A null argument leaves the current setting unchanged.
    fun setLoadMoreAble(loadmore: Boolean?) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:setLoadMoreAble")
        MonitorTime.start()
        loadmore?.apply { mRefreshLayout?.setEnableLoadmore(this) }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:setLoadMoreAble")
    }

    fun setRefreshAble(refreshAble: Boolean?) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:setRefreshAble")
        MonitorTime.start()
        refreshAble?.apply { mRefreshLayout?.setEnableRefresh(this) }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:setRefreshAble")
    }

    // Returns the field itself, which overLoad checks for emptiness.
    fun getListData(): MutableList<T>? {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:getListData")
        MonitorTime.start()
        return listData
    }

    fun getAdapter(): EmptyAdapter<T>? {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:getAdapter")
        MonitorTime.start()
        return adapter
    }

    fun getPage(): Int {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:getPage")
        MonitorTime.start()
        return page
    }

    // Replaces only this field; the adapter built in initRecyclerView is not rebuilt here.
    fun setListData(listData: MutableList<T>?) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:setListData")
        MonitorTime.start()
        this.listData = listData
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:setListData")
    }

    // refresh and loadMore set the page through this before calling requestData.
    fun setPage(page: Int) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:setPage")
        MonitorTime.start()
        this.page = page
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:setPage")
    }

    // Replaces only the field that getAdapter and overLoad use; mRecyclerView keeps the adapter
    // set in initRecyclerView.
    fun setAdapter(adapter: EmptyAdapter<T>?) {
        LogSaveManager.getInstance().record(Log.INFO,"/BaseRecycleActivity", "method:setAdapter")
        MonitorTime.start()
        this.adapter = adapter
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleActivity", "method:setAdapter")
    }

}
