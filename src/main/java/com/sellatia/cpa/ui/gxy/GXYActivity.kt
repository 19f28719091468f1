/*
 * Shows a chat screen whose messages, fetched through DataManager, fill a RecyclerView laid out
 * bottom-up, so index 0 of listData is the newest entry and is drawn at the bottom. initView
 * builds the adapter with one delegate per ChatItem.type (0 left text, 1 right text, 2 study
 * summary, 3 activity card) and then calls refresh to load the first page. Pulling down calls
 * loadMore, which pages older messages using the id of the last list entry as a cursor. Replies to
 * typed text or to the two quick buttons are inserted at index 0, and the list scrolls there.
 * Every network path ends by changing listData and notifying the adapter, and overLoad also closes
 * the refresh indicators on the UI thread.
 */
package com.sellatia.cpa.ui.gxy

import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.base.WebActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.gxy.ChatItem
import com.sellatia.cpa.mvp.bean.gxy.TodayActivityBean
import com.sellatia.cpa.mvp.bean.gxy.TodayStudyBean
import com.sellatia.cpa.ui.mock.race.MockRaceActivity
import com.sellatia.cpa.ui.notice.NoticeActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.TodayStudyNoticePopupWindow
import com.sellatia.cpa.widget.ChatLeftView
import com.sellatia.cpa.widget.ChatRightView
import com.sellatia.cpa.widget.MyEditTextView
import com.sellatia.cpa.widget.MyRefreshHeader
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.Collections

class GXYActivity : BaseActivity() {
    /**
     * Created in initRecyclerView over listData; every update below null-checks it before calling
     * notifyDataSetChanged.
     */
    var adapter: EmptyAdapter<ChatItem>? = null
    /**
     * Paging cursor: 0 means a fresh first page, which makes setData clear listData; otherwise it
     * holds the id of the oldest loaded item, taken by loadMore.
     */
    var lastId: Long = 0
    /**
     * Ordered newest first: index 0 is the bottom row on screen and the last index is the topmost,
     * oldest row.
     */
    var listData: MutableList<ChatItem>? = ArrayList()
    /**
     * Set by the global-layout listener in initEditLayout whenever the estimated keyboard height
     * exceeds 200 pixels.
     */
    var onKeyboardShow = false
    override fun layoutId(): Int {
        return R.layout.activity_gxy
    }

    /**
     * Two independent requests, the unread badge count and marking all messages read; neither
     * touches the chat list.
     */
    override fun loadData() {
        getNoticeNewsCount()
        readAllMsg()
    }

    /**
     * initRecyclerView runs before refresh so the adapter and its delegates exist when the first
     * page arrives and overLoad notifies it.
     */
    override fun initView() {
        setTitleText(R.string.str_gxy)
        initRecyclerView()
        findViewById<View>(R.id.tv_send).setOnClickListener { v: View? -> onSendClick() }
        findViewById<View>(R.id.tv_comfort).setOnClickListener { v: View? -> askComfort() }
        findViewById<View>(R.id.tv_wake_up).setOnClickListener { v: View? -> askWakeUp() }
        findViewById<View>(R.id.tv_notice).setOnClickListener { v: View? -> goNoticePage() }
        initEditLayout()
        refresh()
    }

    private fun addChatTypeLeftText() {
        if (adapter != null) {
            // View type 0 renders plain text on the left; this delegate is chosen whenever
            // ChatItem.type is 0, and ChatLeftView fills its part from the same item.
            adapter!!.addItemViewDelegate(0, object : ItemViewDelegate<ChatItem> {
                override fun convert(viewHolder: ViewHolder, chatItem: ChatItem, position: Int) {
                    val chatLeftView: ChatLeftView = viewHolder.getView<View>(R.id.chat_view) as ChatLeftView
                    val tvContent = viewHolder.getView<TextView>(R.id.tv_content)
                    chatLeftView.setChatData(chatItem)
                    tvContent.text = chatItem.content
                }

                override fun getItemViewLayoutId(): Int {
                    return R.layout.item_chat_left_text
                }

                override fun isForViewType(item: ChatItem?, position: Int): Boolean {
                    return item != null && item.type == 0
                }
            })
        }
    }

    private fun addChatTypeRightText() {
        if (adapter != null) {
            // Right-side counterpart of the left-text delegate for type 1, using ChatRightView and
            // the right-aligned layout.
            adapter!!.addItemViewDelegate(1, object : ItemViewDelegate<ChatItem> {
                override fun convert(viewHolder: ViewHolder, chatItem: ChatItem, position: Int) {
                    val chatView = viewHolder.getView<ChatRightView>(R.id.chat_view)
                    val tvContent = viewHolder.getView<TextView>(R.id.tv_content)
                    chatView.setChatData(chatItem)
                    tvContent.text = chatItem.content
                }

                override fun getItemViewLayoutId(): Int {
                    return R.layout.item_chat_right_text
                }

                override fun isForViewType(item: ChatItem?, position: Int): Boolean {
                    return item != null && 1 == item.type
                }
            })
        }
    }

    private fun addChatTypeStudy() {
        showLog("addChatTypeStudy")
        if (adapter != null) {
            // Type 2 items carry a TodayStudyBean serialized as JSON in content; every bind parses
            // it again and fills the count, the average rate and a subject title built from
            // appModel's description plus a fixed suffix.
            adapter!!.addItemViewDelegate(2, object : ItemViewDelegate<ChatItem> {
                override fun convert(viewHolder: ViewHolder, chatItem: ChatItem, position: Int) {
                    showLog("convert")
                    val chatView = viewHolder.getView<ChatLeftView>(R.id.chat_view)
                    val tvCount = viewHolder.getView<TextView>(R.id.tv_count)
                    val tvPercent = viewHolder.getView<TextView>(R.id.tv_percent)
                    val tvSubject = viewHolder.getView<TextView>(R.id.tv_summary_title)
                    val ivQuestion = viewHolder.getView<ImageView>(R.id.iv_question)
                    chatView.setChatData(chatItem)
                    chatView.showTime()
                    showLog("chat_view$chatView")
                    val todayStudyBean = JSON.parseObject(chatItem.content, TodayStudyBean::class.java)
                    tvCount.text = "" + todayStudyBean.totalNum
                    tvPercent.text = "" + todayStudyBean.averageScoringRatePercent
                    tvSubject.text = appModel.getSubjectByType(todayStudyBean.subjectType)?.dictCodeDescription.toString() + " - " + "学习总结"
                    // The question icon opens the study notice popup anchored under the icon.
                    ivQuestion.setOnClickListener { view -> showTodayStudyQuestionDialog(view) }
                }

                override fun getItemViewLayoutId(): Int {
                    return R.layout.item_chat_left_study
                }

                override fun isForViewType(item: ChatItem?, position: Int): Boolean {
                    return item != null && 2 == item.type
                }
            })
        }
    }


    private fun addChatTypeActivity() {
        if (adapter != null) {
            // Type 3 items carry a TodayActivityBean as JSON in content; the card shows its title
            // and image, and a tap anywhere on the row is routed by forwardType through
            // goTodayActivity.
            adapter!!.addItemViewDelegate(3, object : ItemViewDelegate<ChatItem> {
                override fun convert(viewHolder: ViewHolder, chatItem: ChatItem, position: Int) {
                    val chatView = viewHolder.getView<ChatLeftView>(R.id.chat_view)
                    val imageView = viewHolder.getView<ImageView>(R.id.image_view)
                    val tvTitle = viewHolder.getView<TextView>(R.id.tv_title)
                    chatView.setChatData(chatItem)
                    chatView.showTime()
                    val todayActivityBean = JSON.parseObject(chatItem.content, TodayActivityBean::class.java)
                    tvTitle.text = todayActivityBean.title
                    // Glide is bound to this activity, so the image load follows the activity's
                    // lifecycle.
                    Glide.with(this@GXYActivity).load(todayActivityBean.imgUrl).into(imageView)
                    viewHolder.itemView.setOnClickListener { view -> goTodayActivity(todayActivityBean) }
                }

                override fun getItemViewLayoutId(): Int {
                    return R.layout.item_chat_left_today_activity
                }

                override fun isForViewType(item: ChatItem?, position: Int): Boolean {
                    return item != null && 3 == item.type
                }
            })
        }
    }

    /**
     * Updates the notice badge: zero or null data hides it, counts above 99 show "99+", so 150
     * gives "99+" and 7 gives "7"; a failed request also hides it.
     */
    private fun getNoticeNewsCount() {
        DataManager.getInstance().unreadNum().subscribe(object : DataHelper.OnResultListener<Int?> {
            override fun onSuccess(response: BaseResponse<Int?>) {
                // A null count is treated as zero, so the !! further down runs only when data is
                // non-null.
                if ((response.data ?: 0) == 0) {
                    val tvNoticeNews = findViewById<TextView>(R.id.tv_notice_news)
                    tvNoticeNews.visibility = View.GONE
                } else {
                    val tvNoticeNews = findViewById<TextView>(R.id.tv_notice_news)
                    tvNoticeNews.visibility = View.VISIBLE
                    if (response.data!! > 99) {
                        findViewById<TextView>(R.id.tv_notice_news).text = "99+"
                    } else {
                        findViewById<TextView>(R.id.tv_notice_news).text = "" + response.data
                    }
                }
            }

            override fun onFail(code: Int?, msg: String?) {
                val tvNoticeNews = findViewById<View>(R.id.tv_notice_news) as TextView
                tvNoticeNews.visibility = View.GONE
            }
        })
    }

    private fun goNoticePage() {
        intentTo(NoticeActivity::class.java)
    }

    /**
     * Caps the input at 300 characters and watches global layout changes to detect the soft
     * keyboard.
     */
    private fun initEditLayout() {
        findViewById<MyEditTextView>(R.id.et_input).setMaxLength(300)
        findViewById<MyEditTextView>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // This measures the text before the edit, so the toast appears only when the
                // existing text already exceeds 300 characters.
                val length = s?.toString()?.length?:0
                if (length > 300) {
                    showToast(getString(R.string.str_gxy_input_length_to_long))
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // 监听键盘高度变化
        findViewById<MyEditTextView>(R.id.et_input).viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    // Estimates keyboard height as the root view height minus the bottom of the
                    // visible window frame; a 2000-pixel root with the frame ending at 1200 gives
                    // 800, which exceeds 200 and counts as shown, so the list jumps to the newest
                    // message.
                    override fun onGlobalLayout() {
                        // Returns early when the input view can no longer be found.
                        if ((findViewById<View>(R.id.et_input) as MyEditTextView?) == null) {
                            return
                        }
                        val r = Rect()
                        findViewById<MyEditTextView>(R.id.et_input).getWindowVisibleDisplayFrame(r)
                        //获取屏幕的高度
                        val screenHeight = findViewById<MyEditTextView>(R.id.et_input).rootView.height
                        //计算键盘高度
                        val keyboardHeight = screenHeight - r.bottom
                        //判断一下，如果超过200的话，说明软键盘是显示的
                        if (keyboardHeight > 200) {
                            onKeyboardShow = true
                            scrollToBottom()
                        } else {
                            onKeyboardShow = false
                        }
                    }
                })
    }

    private fun initRecyclerView() {
        val context = this
        // The pull-down refresh gesture calls loadMore to fetch older messages, because older ones
        // sit at the top of the reversed list; load-more is disabled, so its refresh listener is
        // not reached by the gesture.
        val smartRefreshLayout = findViewById<SmartRefreshLayout>(R.id.mRefreshLayout)
        // 列表倒序显示，下拉加载更早的消息
        smartRefreshLayout.setEnableRefresh(true).setEnableLoadmore(false)
                .setRefreshHeader(MyRefreshHeader(context)).setPrimaryColorsId(R.color.bg_white, R.color.colorPrimary)
                .setOnLoadmoreListener { refreshLayout: RefreshLayout? -> refresh() }
                .setOnRefreshListener { refreshLayout: RefreshLayout? -> loadMore() }
        // The adapter's own convert only logs; the four type delegates registered at the end of
        // this method bind the chat rows.
        adapter = object : EmptyAdapter<ChatItem>(context, R.layout.view_chat_left, listData) {
            override fun convert(holder: ViewHolder, answer: ChatItem, position: Int) {
                showLog("EmptyAdapter convert")
            }
        }
        setEmptyView(adapter)
        findViewById<RecyclerView>(R.id.mRecyclerView).setAdapter(adapter)
        val layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // 改变数据的排列顺序方向
        layoutManager.stackFromEnd = true
        // reverseLayout puts position 0 at the bottom and stackFromEnd keeps a short list pinned
        // to the bottom, so index 0 of listData is the newest visible message and
        // scrollToPosition(0) means scrolling to the bottom.
        layoutManager.reverseLayout = true
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager
        // Delegates are keyed 2, 3, 0 and 1, and each isForViewType accepts exactly one type
        // value, so at most one delegate matches any item whatever the registration order.
        addChatTypeStudy()
        addChatTypeActivity()
        addChatTypeLeftText()
        addChatTypeRightText()
    }

    /**
     * Sends the typed text, while empty input only shows a toast. On success the returned list is
     * inserted at the bottom of the chat, the input is cleared and the list scrolls to the newest
     * item; on failure the server message is shown.
     */
    private fun onSendClick() {
        val content = inputString
        if (StringUtils.isEmpty(content)) {
            showToast(getString(R.string.str_input_cannot_be_null))
        } else {
            showLoadingDialog()
            DataManager.getInstance().interactReply(content).subscribe(object : DataHelper.OnResultListener<MutableList<ChatItem>> {
                override fun onSuccess(response: BaseResponse<MutableList<ChatItem>>) {
                    dismissLoadingDialog()
                    // The reply list is reversed before insertion, so its last element becomes
                    // index 0, the bottom row.
                    addNewMessage(response.data)
                    onSendSuccess()
                }

                override fun onFail(code: Int?, msg: String?) {
                    dismissLoadingDialog()
                    showToast(msg)
                }
            })
        }
    }

    /**
     * Read fresh from the input field on every access.
     */
    private val inputString: String get() = findViewById<MyEditTextView>(R.id.et_input).text.toString()

    /**
     * Shared success tail for sending and the quick replies: clears the input and shows the newest
     * message.
     */
    private fun onSendSuccess() {
        findViewById<MyEditTextView>(R.id.et_input).setText("")
        scrollToBottom()
    }

    /**
     * Requests one ready-made reply with argument 2 and adds it at the bottom the same way as a
     * sent message.
     */
    private fun askComfort() {
        DataManager.getInstance().normalReply(2).subscribe(object : DataHelper.OnResultListener<ChatItem> {
            override fun onSuccess(response: BaseResponse<ChatItem>) {
                dismissLoadingDialog()
                addNewMessage(response.data)
                onSendSuccess()
            }

            override fun onFail(code: Int?, msg: String?) {
                dismissLoadingDialog()
                showToast(msg)
            }
        })
    }

    /**
     * Same flow as askComfort, but with argument 3.
     */
    private fun askWakeUp() {
        DataManager.getInstance().normalReply(3).subscribe(object : DataHelper.OnResultListener<ChatItem> {
            override fun onSuccess(response: BaseResponse<ChatItem>) {
                dismissLoadingDialog()
                addNewMessage(response.data)
                onSendSuccess()
            }

            override fun onFail(code: Int?, msg: String?) {
                dismissLoadingDialog()
                showToast(msg)
            }
        })
    }

    /**
     * Single-item variant: the reply becomes index 0, the bottom row, and then the adapter redraws
     * all rows.
     */
    private fun addNewMessage(item: ChatItem) {
        if (listData != null) {
            listData!!.add(0, item)
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Reverses the given list in place, then inserts it at index 0; [a, b] becomes [b, a] at the
     * front, so b is the bottom row with a directly above it.
     */
    private fun addNewMessage(item: List<ChatItem>) {
        Collections.reverse(item)
        if (listData != null) {
            listData!!.addAll(0, item)
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Position 0 is the bottom because of reverseLayout, so this shows the newest message.
     */
    private fun scrollToBottom() {
        val mRv = findViewById<View>(R.id.mRecyclerView) as RecyclerView
        mRv.scrollToPosition(0)
    }

    /**
     * Marks all messages read on the server; both the result and any failure are ignored.
     */
    private fun readAllMsg() {
        DataManager.getInstance().setAllReadGXY().subscribe(object : DataHelper.OnResultListener<Int?> {
            override fun onSuccess(response: BaseResponse<Int?>) {}
            override fun onFail(code: Int?, msg: String?) {}
        })
    }

    /**
     * Uses the id of the last listData entry, the oldest loaded message, as the cursor. With an
     * empty list the previous lastId is reused, which after refresh is 0, so the first page is
     * reloaded.
     */
    fun loadMore() {
        execute {
            if (!listData.isNullOrEmpty()) {
                lastId = listData!![listData!!.size - 1].id
            }
            requestData(lastId)
        }

    }

    /**
     * Resets the cursor to 0 so setData clears listData before adding the new page.
     */
    fun refresh() {
        execute {
            lastId = 0
            requestData(lastId)
        }

    }

    /**
     * The parameter shadows the field, but setData reads the field, so callers must set lastId
     * first, as loadMore and refresh do.
     */
    fun requestData(lastId: Long) {
        DataManager.getInstance().getGxyMessage(lastId).subscribe(object : DataHelper.OnResultListener<MutableList<ChatItem>?> {
            override fun onSuccess(response: BaseResponse<MutableList<ChatItem>?>) {
                setData(response.data)
            }

            override fun onFail(code: Int?, msg: String?) {
                showToast(msg)
                overLoad()
            }
        })
    }

    /**
     * A response [a, b, c] is reversed in place to [c, b, a] and appended after the oldest loaded
     * entries, leaving a at the highest index, the topmost row. An empty or null response adds
     * nothing but still closes the indicators.
     */
    fun setData(list: MutableList<ChatItem>?) {
        // Clearing depends on the field lastId, so a first page (0) replaces the list and any
        // other cursor appends to it.
        if (lastId == 0L) {
            if (listData != null) {
                listData!!.clear()
            }
        }
        if (list.isNullOrEmpty()) {
            overLoad()
        } else {
            Collections.reverse(list)
            if (listData != null) {
                listData?.addAll(list)
            }
            overLoad()
        }
    }

    /**
     * Closes both the refresh and load-more indicators and redraws the list on the UI thread, so
     * it can be called from any callback thread.
     */
    fun overLoad() {
        runOnUiThread {
            findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishRefresh()
            findViewById<SmartRefreshLayout>(R.id.mRefreshLayout).finishLoadmore()
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Configures the placeholder the adapter shows when there are no messages, using the no-news
     * image and text.
     */
    fun setEmptyView(adapter: EmptyAdapter<ChatItem>?) {
        if (adapter != null) {
            adapter.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
                override fun convertEmptyView(holder: ViewHolder) {
                    val image_empty = holder.getView<ImageView>(R.id.iv_empty)
                    val tv_empty = holder.getView<TextView>(R.id.tv_empty)
                    image_empty.setImageResource(R.mipmap.ic_empty_no_news)
                    tv_empty.text = this@GXYActivity.getString(R.string.str_empty_notice_news)
                }
            })
        }
    }



    /**
     * forwardType 1 passes the title and forwardContent to WebActivity.newIntent, and 3 passes
     * forwardId to MockRaceActivity.newIntent; any other value does nothing.
     */
    internal  fun goTodayActivity(item: TodayActivityBean) {
        when (item.forwardType) {
            1 -> {
                WebActivity.newIntent(this, item.title, item.forwardContent)
            }
            3 -> {
                MockRaceActivity.newIntent(this, item.forwardId)
            }
        }
    }
    /**
     * Shows the study notice popup below the tapped view.
     */
    internal fun showTodayStudyQuestionDialog(v: View) {
        val pop = TodayStudyNoticePopupWindow(this)
        pop.showAsDropDown(v)
    }


}
