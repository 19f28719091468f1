/*
 * Shows two notice tabs in a ViewPager and offers bulk delete and mark-all-read for whichever tab
 * is visible. initView builds the pager from fragmentList, wires the two header buttons to
 * confirmation dialogs, and registers a local broadcast receiver that onDestroy unregisters.
 * Confirming a dialog sends a DataManager request keyed by the current tab index through
 * getMessageType. A loading dialog stays up until either callback runs, and on success
 * noticeRefresh asks the visible list fragment to reload. fragmentList order is shared state,
 * because the tab index both picks the message type and finds the fragment to refresh.
 */
package com.sellatia.cpa.ui.notice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.NoticeBean
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.util.dialog.CommonConfirmDialog

class NoticeActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_notice
    }

    /**
     * The receiver registered here is removed again in onDestroy.
     */
    override fun initView() {
        initTabLayout()
        findViewById<TextView>(R.id.tv_all_del).setOnClickListener {
            showDelAllDialog()
        }
        findViewById<TextView>(R.id.tv_all_read).setOnClickListener {
            showReadAllDialog()
        }
        initBroadCast()
    }

    override fun loadData() {

    }

    /**
     * These are set by initTabLayout, but the pager and noticeRefresh read pages from
     * fragmentList, not from these fields.
     */
    var adapter: FragmentPagerAdapter? = null
    var interactiveNoticeFragment: NoticeListFragment? = null
    var systemNoticeFragment: NoticeListFragment? = null
    private val fragmentList = mutableListOf<FragmentPagerAdapter.PageItem>()

    fun initTabLayout() {
        // The list is cleared first so that a repeated call does not append duplicate pages.
        fragmentList.clear()
        val systemNoticeFragment = NoticeListFragment()
        this.systemNoticeFragment = systemNoticeFragment
        // Insertion order fixes the tab indexes (system at 0, interactive at 1), and
        // getMessageType and noticeRefresh both rely on it.
        fragmentList.add(FragmentPagerAdapter.PageItem("系统消息", systemNoticeFragment))
        val interactiveNoticeFragment = InteractiveNoticeFragment()
        this.interactiveNoticeFragment = interactiveNoticeFragment
        fragmentList.add(FragmentPagerAdapter.PageItem("互动消息", interactiveNoticeFragment))
        adapter = FragmentPagerAdapter(getSupportFragmentManager(), fragmentList)
        findViewById<ViewPager>(R.id.view_page).setAdapter(adapter)
        // The tab strip takes its titles and selection from the pager, so the pager's adapter is
        // set first.
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_page))
    }

    private fun showDelAllDialog() {
        val dialog = CommonConfirmDialog.getBuilder()
            .setInfo(getString(R.string.str_confirm_del_all_notice))
            .setLeftButtonText(getString(R.string.str_not_del))
            .setRightButtonColor(R.color.text_orange)
            .setRightButtonText(getString(R.string.str_del_all))
            .setLeftButtonColor(R.color.text_black)
            .setRightButtonOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    doDelAll()
                }
            })
            .build()
        dialog.show(this.supportFragmentManager, "showDelAllDialog")
    }

    /**
     * The loading dialog opened here is closed in both callbacks, and only success reloads the
     * visible list.
     */
    private fun doDelAll() {
        showLoadingDialog()
        DataManager.getInstance().deleteAllNotice(getMessageType())
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onFail(code: Int?, msg: String?) {
                    showToast(msg)
                    dismissLoadingDialog()
                }

                override fun onSuccess(response: BaseResponse<Void>) {
                    showToast(response.msg)
                    dismissLoadingDialog()
                    noticeRefresh()
                }
            })
    }

    /**
     * Maps the visible tab to the request's message type by adding one. Tab 0 gives 1 and tab 1
     * gives 2, which matches InteractiveNoticeFragment's noticeType of 2.
     */
    private fun getMessageType(): Int {
        val pager = findViewById<ViewPager>(R.id.view_page)
        return pager.currentItem + 1
    }

    private fun showReadAllDialog() {
        val dialog = CommonConfirmDialog.getBuilder()
            .setInfo(getString(R.string.str_is_tag_all_notice_to_read))
            .setLeftButtonText(getString(R.string.str_not_tag))
            .setRightButtonColor(R.color.text_black)
            .setRightButtonText(getString(R.string.str_tag_all))
            .setLeftButtonColor(R.color.text_black)
            .setRightButtonOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    doReadAllNotice()
                }
            })
            .build()
        dialog.show(this.supportFragmentManager, "showReadAllDialog")
    }

    private fun doReadAllNotice() {
        showLoadingDialog()
        DataManager.getInstance().setAllRead(getMessageType())
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onFail(code: Int?, msg: String?) {
                    showToast(msg)
                    dismissLoadingDialog()
                }

                // On success, refresh runs first, then the toast and dialog dismissal, then the
                // visible list reloads.
                override fun onSuccess(response: BaseResponse<Void>) {
                    refresh()
                    showToast(response.msg)
                    dismissLoadingDialog()
                    noticeRefresh()
                }
            })
    }

    /**
     * Reacts only to the message-count refresh action delivered through LocalBroadcastManager,
     * checking the action again even though the filter admits only that one.
     */
    val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.sellatia.cpa.action.ACTION_REFRESH_MSG_COUNT" == intent.action) {
                this@NoticeActivity.refresh()
            }
        }
    }

    private fun initBroadCast() {
        val filter = IntentFilter()
        filter.addAction("com.sellatia.cpa.action.ACTION_REFRESH_MSG_COUNT")
        LocalBroadcastManager.getInstance(this@NoticeActivity).registerReceiver(receiver, filter)
    }

    private fun refresh() {
    }

    private fun setNoticeRead(data: NoticeBean) {
        DataManager.getInstance().getNoticeDetail(data.id)
            .subscribe(object : DataHelper.OnResultListener<NoticeBean> {
                override fun onFail(code: Int?, msg: String?) {
                }

                override fun onSuccess(response: BaseResponse<NoticeBean>) {
                }
            })
    }

    /**
     * 消息
     *
     * @param data 消息
     */
    private fun goDetailPage(data: NoticeBean) {
        NoticeDetailActivity.newIntent(this, data.id)
    }

    private fun noticeRefresh() {
        try {
            // Looks up the page at the pager's current index. Because InteractiveNoticeFragment
            // extends NoticeListFragment, either tab passes the type check. Any exception, such as
            // an index outside the list, is swallowed and nothing reloads.
            fragmentList.get(findViewById<ViewPager>(R.id.view_page).currentItem)?.let {
                if (it.fragment is NoticeListFragment) {
                    (it.fragment as NoticeListFragment).refresh()
                }
            }

        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with initBroadCast so that the destroyed activity no longer receives broadcasts.
        LocalBroadcastManager.getInstance(this@NoticeActivity).unregisterReceiver(receiver)
    }
}
