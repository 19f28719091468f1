/*
 * Runs a two-page wrong-question screen: a pager with a latest page and a chapter page, a settings
 * panel that toggles over a background overlay, and an export bar that only applies to the chapter
 * page. Showing or hiding the export bar also updates the onExport flag and tells the chapter
 * fragment to enter or leave export mode. Clearing the book goes through a confirmation dialog, a
 * data-layer call, then a full rebuild of the pages. A global-setting event triggers the same
 * rebuild.
 */
package com.sellatia.cpa.ui.wrongbook

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.GlobalSettingBean
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter
import com.sellatia.cpa.util.adapter.FragmentPagerAdapter.PageItem
import com.sellatia.cpa.util.dialog.CommonConfirmDialog

import kotlinx.android.synthetic.main.activity_wrong_book.*

import org.simple.eventbus.Subscriber

class WrongBookActivity : BaseActivity() {
    private val fragmentList = mutableListOf<PageItem>()
    var adapter: FragmentPagerAdapter? = null
    var onExport=false
    /**
     * Set in initTabLayout to the current chapter page so the export bar can drive it. Each
     * rebuild replaces it with the new instance.
     */
    var fragmentChapter:ChapterWrongFragment?=null;

    override fun layoutId(): Int {
        return R.layout.activity_wrong_book
    }

    override fun initView() {
        initTabLayout()
        findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            // The gear toggles the settings panel based on the panel's current visibility.
            fl_setting.visibility.let { vis ->
                if (vis == View.GONE)
                    showSettingLayout()
                else
                    hideSettingLayout()
            }
        }

        findViewById<View>(R.id.v_bg).setOnClickListener {
            hideSettingLayout()
        }
        findViewById<ImageView>(R.id.iv_export).setOnClickListener {
            // On the first page, export jumps to the chapter page and opens export mode there. On
            // the chapter page, the button toggles export mode instead.
            if (view_page.currentItem==0){
                goExportAndShow()
            }else {
                tv_export.visibility.let { vis ->
                    if (vis == View.GONE)
                        showExportLayout()
                    else
                        hideExportLayout()
                }
            }
        }
        findViewById<TextView>(R.id.tv_export).setOnClickListener {
            // Hands the actual export to the chapter fragment. Nothing happens while the reference
            // is still null.
            fragmentChapter?.doExport()
        }
    }

    override fun loadData() {
    }


    fun initTabLayout() {
        // Clearing first matters because this runs again after a clear or a settings change.
        // Without it, pages would pile up in the adapter's list.
        fragmentList.clear()
        fragmentList.add(PageItem("最新", NewWrongFragment()))
        // This local shadows the property until it is copied into it below.
        var fragmentChapter= ChapterWrongFragment()
        fragmentList.add(PageItem("章节", fragmentChapter))
        this.fragmentChapter=fragmentChapter
        adapter = FragmentPagerAdapter(supportFragmentManager, fragmentList)
        view_page.adapter = adapter
        tab_layout.setViewPager(view_page)
        view_page.addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only the chapter page shows the gear. Leaving that page also closes export mode, so
            // the chapter fragment is not left in export mode while hidden.
            override fun onPageSelected(position: Int) {
                val item:Any? = adapter?.getItem(position)
                if(item is ChapterWrongFragment) {
                    iv_setting.visibility = View.VISIBLE;
                }else {
                    hideExportLayout()
                    iv_setting.visibility = View.GONE;
                }
            }

        })
        // The pager starts on page 0, so the gear and export bar start hidden to match the latest
        // page.
        iv_setting.visibility=View.GONE
        hideExportLayout()
    }


    private fun cleanWrongBook() {
        showLoadingDialog()
        // Both outcomes dismiss the loading dialog and show the returned message.
        DataManager.getInstance().clearWrongOtpoics()
            .subscribe(object : DataHelper.OnResultListener<Void> {
                override fun onSuccess(response: BaseResponse<Void>) {
                    dismissLoadingDialog()
                    showToast(response.msg)
                    // Rebuilding the pages resets the chapter reference, gear visibility and
                    // export state.
                    initTabLayout()
                    // switch to the chapter tab
                    tab_layout.currentTab=1;

                }

                override fun onFail(code: Int?, message: String?) {
                    dismissLoadingDialog()
                    showToast(message)
                }
            })
    }

    private fun showCleanWrongBookDialog() {
        CommonConfirmDialog.getBuilder()
            .setTitle("确定清空错题本")
            .setAlertButtonColor(R.color.text_orange)
            .setAlertButtonText("确定清空")
            .setInfo("清空后，错题本的所有题目将会消失，此操作不可回退，请谨慎操作")
            .setAlertButtonOnClick(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    cleanWrongBook()
                }
            }).build().show(supportFragmentManager, "showCleanWrongBookDialog")
    }

    /**
     * Runs when an event tagged global_setting_change arrives. The bean is not read; the pages are
     * simply rebuilt and the chapter tab reselected.
     */
    @Subscriber(tag = "global_setting_change")
    fun refreshStudyCalendar(setting: GlobalSettingBean) {
        initTabLayout()
        tab_layout.currentTab=1;

    }

    override fun onBackPressed() {
        // Back first closes an open settings panel instead of leaving the screen. Export mode is
        // not closed here.
        if (fl_setting.visibility == View.VISIBLE) {
            hideSettingLayout()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Public entry point for clearing. It hides the settings panel before the confirmation dialog
     * opens.
     */
    public fun onCleanWrongBook() {
        hideSettingLayout()
        showCleanWrongBookDialog()

    }

    private fun showSettingLayout() {
        // The panel and the overlay always change visibility together, and tapping the overlay
        // closes both.
        fl_setting.visibility = View.VISIBLE
        v_bg.visibility = View.VISIBLE
    }
    fun showExportLayout() {
        tv_export.visibility = View.VISIBLE
        onExport=true
        fragmentChapter?.onExportWrongBook(true)
    }
    private fun goExportAndShow(){
        // Switching to page 1 fires onPageSelected, which shows the gear. Export mode is then
        // turned on.
        view_page.setCurrentItem(1)
        showExportLayout()
    }
    fun hideExportLayout() {
        tv_export.visibility = View.GONE
        onExport=false
        fragmentChapter?.onExportWrongBook(false)
    }

    fun hideSettingLayout() {
        fl_setting.visibility = View.GONE
        v_bg.visibility = View.GONE
    }


}
