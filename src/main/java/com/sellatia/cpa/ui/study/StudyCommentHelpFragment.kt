/*
 * Shows a study package's help requests as a chat-like list, fetched page by page from
 * DataManager, with index 0 at the bottom of the screen. initView reads the package from the
 * arguments, sets up the refresh layout and the RecyclerView, then calls refresh for the first
 * page. Both pull gestures go through requestData: success passes the page to setData, failure
 * shows a toast, and both end in overLoad, which stops the spinners and redraws. lastId is the
 * shared cursor; 0 means the first page, which clears the list and scrolls to the bottom. Help
 * items posted on the event bus are inserted at index 0.
 */
package com.sellatia.cpa.ui.study

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.StudyCommentBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.Collections

import kotlinx.android.synthetic.main.fragment_study_comment_help.*

import org.simple.eventbus.Subscriber

class StudyCommentHelpFragment : BaseFragment() {
    /**
     * Paging cursor sent to the server. 0 asks for the first page; otherwise it holds the id of
     * the topmost row already loaded.
     */
    var lastId = 0L
    var adapter: EmptyAdapter<StudyCommentBean>? = null
    var listData: MutableList<StudyCommentBean>? = null //列表
    var packageBean: StudyPackageDetailBean? = null

    private fun goAskHelpPage(){
        AskHelpActivity.newIntent(requireContext(),packageBean!!)
    }

    private fun initRecyclerView(){
        listData = ArrayList<StudyCommentBean>()
        //刷新布局配置
        mRefreshLayout.run {
            setEnableRefresh(true)
            setEnableLoadmore(true)
            setRefreshHeader(MyRefreshHeader(requireContext()))
            setPrimaryColorsId(R.color.bg_white, R.color.colorPrimary)
            // The list is laid out in reverse, so pulling down loads older items
            setOnRefreshListener(object : OnRefreshListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadMore()
                }
            })
            setOnLoadmoreListener(object : OnLoadmoreListener{
                override fun onLoadmore(refreshLayout: RefreshLayout) {
                    refresh()
                }
            })
        }

        // Row binding goes through onItemConvert, and the adapter shares the listData instance, so
        // changing that list and notifying the adapter redraws the rows.
        adapter = object : EmptyAdapter<StudyCommentBean>(requireContext(),getItemLayout(),listData){
            override fun convert(holder: ViewHolder, data: StudyCommentBean, position: Int) {
                onItemConvert(holder,data,position)
            }
        }
        setEmptyView(adapter)
        mRecyclerView.run {
            adapter = this@StudyCommentHelpFragment.adapter
            layoutManager = RecyclerViewNoBugLinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false).apply {
                // With reverseLayout, index 0 is drawn at the bottom. With stackFromEnd, a short
                // list also sits at the bottom, as in a chat.
                stackFromEnd = true
                reverseLayout = true
            }
        }
    }

    /**
     * Position 0 is the bottom row because the layout is reversed.
     */
    private fun scrollToBottom(){
        mRecyclerView.scrollToPosition(0)
    }

    fun getItemLayout():Int{
        return R.layout.item_study_help
    }

    override fun initView() {
        packageBean = arguments?.getSerializable("data") as StudyPackageDetailBean?

        initRecyclerView()

        tv_ask_help.setOnClickListener {
            goAskHelpPage()
        }

        refresh()
    }

    override fun layoutId(): Int {
        return R.layout.fragment_study_comment_help
    }

    override fun loadData() {

    }

    /**
     * If the list holds 20 rows, this sends listData[19].id, the topmost row, so the server
     * returns what lies beyond it. On an empty list, lastId keeps its previous value.
     */
    fun loadMore(){
        if(listData!=null && listData!!.isNotEmpty()){
            lastId = listData!![(listData!!.size-1)].id
        }

        requestData(lastId)
    }

    @Subscriber(tag = "study_comment_add_new")
    fun onCommentAddNew(event:StudyCommentBean){
        // Only events with type 2 belong in this list. A matching item becomes index 0, the bottom
        // row, and the view scrolls down to it.
        if(event.type == 2){
            listData?.add(0,event)
            adapter?.notifyDataSetChanged()
            scrollToBottom()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onItemConvert(holder: ViewHolder, data: StudyCommentBean, position: Int) {
        val tvUserName = holder.getView<TextView>(R.id.tv_username)
        val userLogo = holder.getView<UserAvatarView>(R.id.siv_logo)
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        val tvReplyCount = holder.getView<TextView>(R.id.tv_reply_number)

        tvUserName.text = data.fromUserName
        userLogo.setUserLogoUrl(data.fromUserAvatar)
        tvContent.text = data.content
        // Shows the reply count followed by a Chinese label, for example "3条回答".
        tvReplyCount.text = data.replyCount.toString()+"条回答"

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                StudyHelpDetailActivity.newIntent(requireContext(),data,packageBean!!)
            }
        })
    }

    /**
     * Server callbacks may arrive off the main thread, so the UI work is posted to it. The view
     * jumps to the bottom only after a first-page load.
     */
    fun overLoad(){
        runOnUiThread {
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadmore()
            adapter?.notifyDataSetChanged()

            if(lastId == 0L){
                scrollToBottom()
            }
        }
    }

    /**
     * Resetting the cursor makes setData clear the list before adding the fresh page.
     */
    fun refresh(){
        lastId = 0L

        requestData(lastId)
    }

    fun requestData(lastid:Long){
        if(packageBean == null){
            return
        }

        // Fetches the page for this package after the cursor. Whether the call succeeds or fails,
        // the refresh indicators are released.
        DataManager.getInstance().scoringHelpList(packageBean!!.packageId,lastid).subscribe(object : DataHelper.OnResultListener<Any?>{
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                overLoad()
            }

            override fun onSuccess(response: BaseResponse<Any?>) {
                var list = response.data as List<StudyCommentBean>?
                setData(list)
            }
        })
    }

    fun setData(list:List<StudyCommentBean>?){
        // Clearing happens before the empty check, so an empty first page still empties the list
        // and shows the empty view.
        if(lastId == 0L){
            listData?.clear()
        }

        if(list == null|| list.isEmpty()){
            overLoad()
            return
        }

        // Reverses the received page in place before appending it. Each new page therefore extends
        // the list upward on screen, above the rows already loaded.
        Collections.reverse(list)

        listData?.addAll(list)

        overLoad()
    }

    fun setEmptyView(adapter: EmptyAdapter<StudyCommentBean>?) {
        //设置无数据时的图片和文字
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder?) {
                holder?.setText(R.id.tv_empty, "暂时还没有求助内容呢～")
            }
        })
    }


    companion object {
        /**
         * Puts the package under the "data" key, which initView reads back.
         */
        fun newInstance(packageBean: StudyPackageDetailBean):StudyCommentHelpFragment {
            val fragment = StudyCommentHelpFragment()
            val args = Bundle()
            args.putSerializable("data",packageBean)
            fragment.arguments = args
            return fragment
        }
    }
}
