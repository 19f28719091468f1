/*
 * Shows the discussion for one study package as a list anchored at the bottom, pages through it
 * with an id cursor, and lets the user post new comments through an input dialog. initView reads
 * the package from the arguments, wires up the list and then calls refresh. From there,
 * requestData fetches a page, setData merges it into listData, and overLoad stops the refresh
 * indicators and redraws. listData is the same list object the adapter draws from, so each change
 * to it is followed by notifyDataSetChanged. lastId is shared state: zero marks a first-page load,
 * which clears the list and scrolls to the newest end.
 */
package com.sellatia.cpa.ui.study

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseFragment
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.StudyCommentBean
import com.sellatia.cpa.mvp.bean.study.StudyCommentType
import com.sellatia.cpa.mvp.bean.study.StudyPackageDetailBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.InputDialog
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.UserAvatarView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.Collections

class StudyCommentFragment : BaseFragment() {


    /**
     * Handed to the adapter by reference in initRecyclerView; index 0 is drawn at the bottom
     * because the layout is reversed.
     */
    var listData : MutableList<StudyCommentType>? = null
    var adapter:EmptyAdapter<StudyCommentType> ? = null


    var dialog:InputDialog? = null

    var packageBean:StudyPackageDetailBean? = null
    /**
     * Paging cursor sent with each request: 0 asks for the first page, and any other value is the
     * id of the item at the highest index, which is drawn at the top.
     */
    var lastId : Long = 0

    companion object {
        /**
         * The package travels as a Serializable under the key "data", which initView reads back.
         */
        fun newInstance(packageBean: StudyPackageDetailBean):StudyCommentFragment{
            val args = Bundle()
            args.putSerializable("data",packageBean)
            val fragment = StudyCommentFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun layoutId(): Int {
        return R.layout.fragment_study_comment
    }

    override fun initView() {
        // Has to be set before refresh runs, since requestData returns early while packageBean is
        // null.
        packageBean = arguments?.getSerializable("data") as StudyPackageDetailBean?
        requireView().findViewById<TextView>(R.id.tv_bottom_comment).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                showInputDialog()
            }
        })
        initRecyclerView()
        refresh()
    }

    private fun onSend(input : String) {

        showLoadingDialog()
        // The new comment is tied to this package's id; the other arguments are passed as they
        // stand.
        DataManager.getInstance().addStudyComment(1,packageBean!!.packageId,null,input)
            .subscribe(object : DataHelper.OnResultListener<StudyCommentType>{
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<StudyCommentType>) {

                    // The dialog is closed and the bottom draft cleared only on success, so a
                    // failed send keeps the typed text.
                    dialog?.dismiss()
                    this@StudyCommentFragment.view?.findViewById<TextView>(R.id.tv_bottom_comment)
                        ?.setText("")
                    showToast(response.msg)
                    dismissLoadingDialog()

                    // Inserted at index 0, which the reversed layout shows at the bottom next to
                    // the input bar; scrollToBottom then brings it into view.
                    listData?.add(0,response.data)
                    adapter?.notifyDataSetChanged()
                    scrollToBottom()

                }

            })
    }

    private fun initRecyclerView() {
        listData =  ArrayList<StudyCommentType>()

        // Pull-down loads older comments, pull-up reloads the newest ones (the list is shown reversed)
        requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
            .setEnableRefresh(true)
            .setEnableLoadmore(true)
            .setRefreshHeader(MyRefreshHeader(requireContext()))
            .setPrimaryColorsId(R.color.bg_white,R.color.colorPrimary).setOnLoadmoreListener(object :
                OnLoadmoreListener {
                override fun onLoadmore(refreshlayout: RefreshLayout) {
                    // refresh resets lastId to 0, so setData clears the list before adding the
                    // first page.
                    refresh()
                }

            }).setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    // loadMore takes its cursor from the item drawn at the top of the list.
                    loadMore()
                }

            })

        // The base convert only logs; binding is done by the delegates added below, which are
        // chosen by each item's type.
        adapter  = object : EmptyAdapter<StudyCommentType>(requireContext(),R.layout.item_study_comment,listData){
            override fun convert(holder: ViewHolder, data: StudyCommentType, position: Int) {
                showLog("EmptyAdapter convert")
            }

        }

        setEmptyView(adapter)

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter

        val layoutManager = RecyclerViewNoBugLinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // reverseLayout puts position 0 at the bottom and stackFromEnd keeps a short list pinned
        // there, so position 0 is the newest end on screen.
        layoutManager.stackFromEnd = true
        layoutManager.reverseLayout = true
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager

        // Items with type 1 and type 2 each match one of these delegates; an item with any other
        // type matches neither.
        addStudyItem()
        addHelpItem()
    }


    private fun addStudyItem() {
        adapter?.addItemViewDelegate(1,object :ItemViewDelegate<StudyCommentType>{
            override fun convert(holder: ViewHolder, data: StudyCommentType, position: Int) {
                holder.getView<TextView>(R.id.tv_user_name).text = data.fromUserName
                holder.getView<UserAvatarView>(R.id.iv_avatar).setUserLogoUrl(data.fromUserAvatar)
                holder.getView<TextView>(R.id.tv_comment_content).text = data.content
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_study_comment
            }

            override fun isForViewType(item: StudyCommentType?, position: Int): Boolean {
                showLog(" isForViewType  TYPE_STUDY  listData?.size = ${listData?.size}"
                        + "item = $item" + position +" getType ${item?.type}")
                // Type 1 items show name, avatar and content only, with no click handling.
                return item?.type == 1
            }

        })
    }

    private fun addHelpItem() {
        adapter?.addItemViewDelegate(2,object :ItemViewDelegate<StudyCommentType>{
            override fun convert(holder: ViewHolder, data: StudyCommentType, position: Int) {
                var tvUserName = holder.getView<TextView>(R.id.tv_user_name)
                var tvUserAvatar = holder.getView<UserAvatarView>(R.id.iv_avatar)
                var tvCommentContent = holder.getView<TextView>(R.id.tv_comment_content)
                var tvReplyNumber = holder.getView<TextView>(R.id.tv_reply_number)

                tvUserName.text = ""+data.fromUserName
                tvUserAvatar.setUserLogoUrl(""+data.fromUserAvatar)
                tvCommentContent.text = ""+data.content
                // The reply count is followed by a fixed suffix; for example, 3 replies shows as
                // "3条回答".
                tvReplyNumber.text= ""+data.replyCount+"条回答"

                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Opening the detail screen needs the item to be a StudyCommentBean for
                        // the cast, and packageBean to be set.
                        StudyHelpDetailActivity
                            .newIntent(requireContext(),data as StudyCommentBean,packageBean!!)
                    }

                })
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_study_comment_help
            }

            override fun isForViewType(item: StudyCommentType?, position: Int): Boolean {
                return item?.type == 2
            }

        })

    }


    fun setEmptyView(adapter: EmptyAdapter<StudyCommentType>?) {
        adapter?.setEmptyView(
            R.layout.layout_empty_view,
            object : EmptyAdapter.ConvertEmptyView {
                override fun convertEmptyView(holder: ViewHolder?) {
                    holder!!.setText(R.id.tv_empty, "暂时还没有讨论内容呢～")
                }
            }
        )
    }



    private fun showInputDialog(){

        // Created once and reused; the listener is replaced on every open so it always routes to
        // this fragment's onSend.
        if (dialog == null) dialog = InputDialog()

        dialog?.setInputDialogListener(object : InputDialog.InputDialogListener {
            override fun onSendClick(input: String) {
                onSend(input)
            }

            // The dialog's text is copied back to the bottom bar on dismiss, so an unsent draft
            // survives and is prefilled on the next open through setContentText.
            override fun onDismiss(input: String) {
                this@StudyCommentFragment.view?.findViewById<TextView>(R.id.tv_bottom_comment)
                    ?.setText(input)
                hideKeyboard()
            }

        })

        dialog?.setContentText(requireView().findViewById<TextView>(R.id.tv_bottom_comment).text.toString())
        dialog?.show(childFragmentManager, "showInputCommentDialog")
        showKeyboard()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {


    }

    fun refresh(){
        lastId = 0
        requestData(lastId)
    }

    fun loadMore(){
        // For example, with three items the id at index 2 becomes the cursor. When the list is
        // empty, lastId keeps its previous value, which is 0 after a refresh, so the call acts
        // like refresh.
        if (listData != null && !listData!!.isEmpty()) lastId = listData!! [listData!!.size - 1].id
        requestData(lastId)
    }

    fun requestData(lastid: Long){
        // Without a package, nothing is requested.
        if (packageBean == null) return
        DataManager.getInstance().scoringStudyDiscuss(packageBean!!.packageId,lastid)
            .subscribe(object : DataHelper.OnResultListener<Any> {
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }

                override fun onSuccess(response: BaseResponse<Any>) {
                    // The untyped payload is treated as a list of comments; a null payload takes
                    // the empty branch of setData.
                    setData(response.data as List<StudyCommentType>?)
                }

            })
    }

    fun setData(list: List<StudyCommentType>?) {
        // Only a first-page load replaces the list; later pages are appended after the existing
        // items.
        if (lastId == 0L)
            listData?.clear()
        if (list == null || list.size == 0) {
            // An empty page still goes through overLoad so the refresh indicators stop.
            overLoad()
            return
        }
        // Reverses the received list in place before appending, so it has to be mutable; each page
        // is stored in the opposite order to the one it arrived in.
        Collections.reverse(list)
        listData?.addAll(list)
        overLoad()
    }

    fun overLoad() {
        // Views and the adapter are touched only on the UI thread here, whatever thread the
        // callback ran on.
        runOnUiThread {
            // Both indicators are finished because either gesture can lead to this point.
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadmore()
            adapter?.notifyDataSetChanged()
            // Only after a first-page load; when older pages are appended, the current scroll
            // position is kept.
            if (lastId == 0L) scrollToBottom()
        }

    }

    fun getItemLayout():Int{
        return R.layout.item_study_comment
    }

    private fun scrollToBottom(){
        // Position 0 is the visual bottom in the reversed layout.
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            .scrollToPosition(0)
    }



}
