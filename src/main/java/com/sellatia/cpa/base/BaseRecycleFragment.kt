/*
 * Gives list pages one shared flow: a pull-to-refresh layout wraps a vertical RecyclerView whose
 * adapter is built over listData, and a loading panel covers both until the first result. Refresh
 * and load-more go through execute and call the subclass's requestData with a page number. The
 * subclass answers with setData on success or with overLoad alone when no list comes. overLoad
 * hides the loading panel, ends the refresh or load-more animation, takes page back after a
 * load-more that got no data, picks the empty or no-network view and redraws. addHeaderView,
 * clearAllHeader and overLoad use requireView, so they need the view to exist.
 */
package com.sellatia.cpa.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.CornersFrameLayout
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 封装RecyclerView页面基类，用于集成smartRefresh及Recyclerview，简化操作
 */
abstract class BaseRecycleFragment<T>: BaseFragment() {

    /**
     * setData clears and fills this list in place rather than replacing it, and overLoad checks it
     * for emptiness to choose the empty view.
     */
    var listData: MutableList<T>? = mutableListOf()
    /**
     * Page last requested. refresh sets it to 1, loadMore raises it before requesting, and
     * overLoad lowers it again when a load-more ends without setData. setData treats page 1 as a
     * fresh list.
     */
    var page = 1
    /** True from a load-more's request until its list arrives through setData. */
    private var loadingMore = false
    /**
     * Null until initRecyclerView builds it; overLoad, setEmptyView and setNoNetWorkView do
     * nothing with it while it is null.
     */
    var adapter: EmptyAdapter<T>? = null

    /**
     * When false, loadData skips the first refresh, so the loading panel stays up until something
     * calls refresh, setData or overLoad.
     */
    var autoRefresh = true

    /**
     * The pull gestures of the refresh layout lead to refresh and loadMore, and the page starts
     * with the list hidden behind the loading panel.
     */
    private fun initRecyclerView() {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:initRecyclerView")
        MonitorTime.start()
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
                .setEnableRefresh(true)
                .setEnableLoadmore(true)
                .setRefreshHeader(MyRefreshHeader(requireContext()))
                .setPrimaryColorsId(R.color.bg_white,R.color.colorPrimary)
                .setOnLoadmoreListener(object : OnLoadmoreListener {
                    override fun onLoadmore(refreshLayout: RefreshLayout) {
                        loadMore()
                    }
                })
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        refresh()
                    }
                })

        // Each row is bound by the subclass's onItemConvert, using the row layout from
        // getItemLayout.
        adapter = object : EmptyAdapter<T>(context,getItemLayout(),listData){
            override fun convert(holder: ViewHolder, t: T, position: Int) {
                onItemConvert(holder,t,position)
            }
        }

        // The empty view is set before any data arrives, so an empty first result shows it unless
        // overLoad swaps in the no-network view.
        setEmptyView(adapter)

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = RecyclerViewNoBugLinearLayoutManager(context,
            RecyclerView.VERTICAL, false)

        // The list stays hidden and the loading panel shown until overLoad reverses both.
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_recyclerview_loading).visibility = View.VISIBLE

        // After 1500 ms the loading animation is shown only if the loading panel is still visible.
        // A load that reaches overLoad sooner hides the panel, and the animation then never
        // appears.
        requireView().findViewById<CornersFrameLayout>(R.id.fl_loading_animation)?.postDelayed(object : Runnable {
            override fun run() {
                // 页面可能已销毁，此时不再处理
                view?.findViewById<ConstraintLayout>(R.id.cl_recyclerview_loading)?.let {
                    if (it.visibility == View.VISIBLE) {
                        view?.findViewById<CornersFrameLayout>(R.id.fl_loading_animation)?.visibility = View.VISIBLE
                    }
                }
            }
        }, 1500)
        // A list handed over (setData) before this view was made found no page to show it on
        if (!listData.isNullOrEmpty()) overLoad()

        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:initRecyclerView")
    }
    /**
     * 向头部添加头布局
     * 头布局区分为两种
     * 1．可滑动的头布局
     * 2．固定在顶部的头布局
     * @param header
     * @param topFixed
     */
    fun addHeaderView(header: View?, topFixed: Boolean){

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:addHeaderView")
        MonitorTime.start()
        // A null header is ignored. topFixed puts the header in the container that stays above the
        // list, otherwise it scrolls; headers are appended in call order.
        header?.also {
            if (topFixed) {
                requireView().findViewById<LinearLayout>(R.id.ll_header_fixed).addView(header)
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_header_scroll).addView(header)
            }
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:addHeaderView")
    }

    fun clearAllHeader(){

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:clearAllHeader")
        MonitorTime.start()
        // Empties both containers, so headers added either way by addHeaderView are removed.
        requireView().findViewById<LinearLayout>(R.id.ll_header_scroll).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.ll_header_fixed).removeAllViews()
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:clearAllHeader")
    }

    abstract fun getItemLayout(): Int

    abstract fun onItemConvert(holder: ViewHolder, data: T, position: Int)

    override fun layoutId(): Int {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:layoutId")
        MonitorTime.start()
        return R.layout.fragment_recyclerview
    }

    override fun loadData() {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:loadData")
        MonitorTime.start()
        if(autoRefresh) {
            refresh()
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:loadData")
    }

    /**
     * 加载更多数据
     */
    fun loadMore(){

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:loadMore")
        MonitorTime.start()
        // The increment runs inside execute, so page changes only when the block runs. A request
        // that fails ends in overLoad without setData, which lowers page again for the next try.
        execute {
            // Set before the request so that an overLoad arriving without setData knows to undo
            // the increment. With page at 3, a load-more asks for page 4; if it fails, overLoad
            // brings page back to 3 and the next pull asks for 4 again.
            loadingMore = true
            requestData(++page)
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:loadMore")
    }

    override fun onDestroyView() {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:onDestroyView")
        MonitorTime.start()
        super.onDestroyView()
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:onDestroyView")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:onViewCreated")
        MonitorTime.start()
        // initRecyclerView runs before super.onViewCreated, so the adapter, list and loading panel
        // are in place before the base class goes on.
        initRecyclerView()
        super.onViewCreated(view, savedInstanceState)
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:onViewCreated")
    }

    /**
     * 请求结束，更新界面view
     */
    fun overLoad() {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:overLoad")
        MonitorTime.start()
        // Only a load-more that ended without setData still has this flag set, because setData
        // clears it first; a load-more that got data keeps its raised page.
        if (loadingMore) {
            loadingMore = false
            page--
        }
        // The view changes go through runOnUiThread, since overLoad may be called from the thread
        // that finished the request.
        runOnUiThread{
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).let {
                it.visibility = View.VISIBLE
            }

            requireView().findViewById<ConstraintLayout>(R.id.cl_recyclerview_loading).let {
                it.visibility = View.GONE
            }

            // Both finishes are called every time, so one overLoad ends whichever of refresh or
            // load-more is running.
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()

            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadmore()
            // An empty list shows the no-network layout when AppUtils reports no network and the
            // plain empty layout otherwise; a list with items leaves the empty view as it was.
            if (listData.isNullOrEmpty()){
                if (!AppUtils.isNetworkAvailable(context)){
                    setNoNetWorkView(adapter)
                }else{
                    setEmptyView(adapter)
                }
            }
            adapter?.notifyDataSetChanged()
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:overLoad")
    }

    /**
     * 刷新
     */
    open fun refresh() {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:refresh")
        MonitorTime.start()
        // As in loadMore, page is set only when the block runs. A refresh always asks for page 1,
        // which makes setData replace the list rather than append to it.
        execute {
            page = 1
            requestData(page)
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:refresh")
    }

    fun showRefreshAnim(){
        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:showRefreshAnim")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:showRefreshAnim")
    }

    /**
     * 子类必须实现的方法：请求指定页的数据，结果通过setData交给基类
     * @param page
     */
    abstract fun requestData(page: Int)

    /**
     * 向基类发送数据，第一页时先清空已有数据
     */
    fun setData(list: List<T>?) {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:setData")
        MonitorTime.start()
        // Cleared first so that the overLoad below keeps the raised page of a load-more that
        // succeeded.
        loadingMore = false
        // Read now, before any posting, so whether to clear is fixed by the page this result
        // answers. With page 1 and a list of 10, listData ends with exactly those 10; with page 2
        // they are appended. A null list only clears on page 1 and adds nothing.
        val firstPage = page == 1
        val update = {
            if (firstPage) {
                listData?.clear()
            }
            list?.also { listData?.addAll(it) }
        }
        // Off the UI thread the list is changed on it, also while the fragment is not attached yet.
        if (Looper.myLooper() == Looper.getMainLooper()) update() else Handler(Looper.getMainLooper()).post { update() }
        overLoad()
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:setData")
    }

    /**
     * 设置加载更多的可用性
     */
    fun setLoadMoreAble(loadmore: Boolean?) {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:setLoadMoreAble")
        MonitorTime.start()
        // A null argument changes nothing, and so does a call made before the view exists or after
        // it is gone.
        loadmore?.also {
            view?.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.setEnableLoadmore(it)
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:setLoadMoreAble")
    }

    /**
     * 设置下拉刷新的可用性
     */
    fun setRefreshAble(refreshAble: Boolean?) {

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:setRefreshAble")
        MonitorTime.start()
        // Same rules as setLoadMoreAble: null or a missing view leaves the setting as it was.
        refreshAble?.also {
            view?.findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)?.setEnableRefresh(it)
        }
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:setRefreshAble")
    }

    /**
     * Subclasses can override this for another empty layout; the default uses layout_empty_view
     * with a converter that does nothing. initRecyclerView and overLoad both call it.
     */
    open fun setEmptyView(adapter: EmptyAdapter<T>?){

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:setEmptyView")
        MonitorTime.start()
        adapter?.setEmptyView(R.layout.layout_empty_view, EmptyAdapter.ConvertEmptyView { })
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:setEmptyView")
    }


    /**
     * Called by overLoad in place of setEmptyView when the list is empty and there is no network;
     * it can be overridden the same way.
     */
    open fun setNoNetWorkView(adapter: EmptyAdapter<T>?){

        LogSaveManager.getInstance().record(Log.INFO, "/BaseRecycleFragment", "method:setNoNetWorkView")
        MonitorTime.start()
        adapter?.setEmptyView(R.layout.layout_no_network_view, EmptyAdapter.ConvertEmptyView { })
        MonitorTime.end("com/sellatia/cpa/base/BaseRecycleFragment", "method:setNoNetWorkView")
    }
}
