/*
 * Shows a paged list of collected subjective questions for one chapter, and lets the user start
 * practice on an item or pick items to export as a PDF. initView reads the chapter bean and stype
 * from the intent built by newIntent, and finishes at once if the bean is missing. requestData
 * fetches each page for that chapter and stype, and onItemConvert binds each row, including a
 * local exam lookup inside execute that may switch the row's button to "continue" on the UI
 * thread. The onExport flag, set by showExportLayout and cleared by hideExportLayout, changes both
 * how rows draw and what a row tap does, and doExport sends the selected ids and shows a dialog
 * with the returned link.
 */
package com.sellatia.cpa.ui.collect

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.daquexian.flexiblerichtextview.FlexibleRichTextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.db.DBHelper
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.CollectChapterBean
import com.sellatia.cpa.mvp.bean.CollectSubjectiveSelectionBean
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.SubjectiveSelectionBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_subjective_collect_list_recycle.*

import kotlin.properties.Delegates

open class SubjectiveCollectListActivity : BaseRecycleActivity<CollectSubjectiveSelectionBean>() {

    /**
     * Delegates.notNull throws IllegalStateException if this is read before initView assigns it
     * from the intent.
     */
    var mSubjectiveSelectionBean by Delegates.notNull<CollectChapterBean>()
    var onExport = false
    /**
     * Starts at 1 and is replaced by the "stype" intent extra; it is sent with every list request,
     * and the value 2 hides the type labels in each row.
     */
    private var stype = 1

    /**
     * Copies the chapter id onto the item before opening the topic screen; the cast works only if
     * the item is also a SubjectiveSelectionBean.Item.
     */
    fun onStartExamClick(data: CollectSubjectiveSelectionBean) {
        data.chapterId = mSubjectiveSelectionBean.chapterId
        SubjectiveCollectTopicActivity.newIntent(this, data as SubjectiveSelectionBean.Item)
    }

    override fun getItemLayout(): Int {
        return R.layout.item_subjective_selection_list
    }

    override fun onItemConvert(holder: ViewHolder, data: CollectSubjectiveSelectionBean, position: Int) {
        val tvType = holder.getView<TextView>(R.id.tv_type_title)

        val tvTypeTitleInfo = holder.getView<TextView>(R.id.tv_type_title_info)
        val tvTitle = holder.getView<FlexibleRichTextView>(R.id.tv_title)
        val mPracticeTimes = holder.getView<TextView>(R.id.tv_my_done)
        val mTotalPracticePersonNum = holder.getView<TextView>(R.id.tv_total_done)
        val tvCommit = holder.getView<TextView>(R.id.tv_commit)
        val ivExportSelect = holder.getView<ImageView>(R.id.iv_export_select)

        val vMain = holder.getView<View>(R.id.v_item)

        //显示试卷类型
        tvType.text = data.stopicTypeName
        // paperType values 1 to 4 pick a label; any other value leaves tvTypeTitleInfo as it was,
        // so a recycled row keeps its old text.
        when (data.paperType) {
            1 -> {
                tvTypeTitleInfo.text = "真题A卷"
            }
            2 -> {
                tvTypeTitleInfo.text = "真题B卷"
            }
            3 -> {
                tvTypeTitleInfo.text = "模拟考试A卷"
            }
            4 -> {
                tvTypeTitleInfo.text = "模拟考试B卷"
            }
        }
        //显示题干
        tvTitle.setHtmlText(data.title)
        //我的做题数量
        mPracticeTimes.text = "练习${data.practiceTimes}次"
        //总做题人数
        mTotalPracticePersonNum.text = "${data.totalPracticePersonNum}人已做"
        // There is no branch that sets these back to VISIBLE; stype stays fixed for the life of
        // the screen.
        if (stype == 2) {
            tvType.visibility = View.GONE
            tvTypeTitleInfo.visibility = View.GONE
        }
        // Both branches open the same screen; only the button text, colour and background differ
        // between a first try and a repeat.
        if (data.practiceTimes == 0) {
            tvCommit.text = getString(R.string.str_start_practice)
            tvCommit.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
            tvCommit.setBackgroundResource(R.drawable.shape_mock_orange_line_box)
            tvCommit.setOnClickListener {
                onStartExamClick(data)
            }
        } else {
            tvCommit.text = getString(R.string.str_practice_agin)
            tvCommit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
            tvCommit.setBackgroundResource(R.drawable.shape_mock_black_line_box)
            tvCommit.setOnClickListener {
                onStartExamClick(data)
            }
        }

        // The tag marks which item this holder shows now; the identity check below lets a late
        // lookup result be dropped once the row has been rebound.
        tvCommit.setTag(R.id.tv_commit, data)
        execute {
            //加载本地考试信息
            data.chapterId = mSubjectiveSelectionBean.chapterId
            // A non-null record means a saved attempt exists; its cost time is kept on the item
            // and the button becomes "continue".
            val examDB = DBHelper.getExamDB(this, data.getStoreExamID())
            if (examDB != null) {
                data.setStoreCostTime(examDB.getCostTime())
                // Views must be touched on the UI thread; the holder may already be rebound to
                // another row by then, so the views are only updated if still bound to this data.
                runOnUiThread {
                    if (tvCommit.getTag(R.id.tv_commit) === data) {
                        tvCommit.setText(R.string.str_continue_to_practice)
                        tvCommit.setTextColor(ContextCompat.getColor(this, R.color.text_black))
                        tvCommit.setBackgroundResource(R.drawable.shape_mock_yellow_bg_3dp)
                        tvCommit.setOnClickListener {
                            onStartExamClick(data)
                        }
                    }
                }
            }
        }

        // In export mode each row shows a checkbox icon that mirrors the item's export flag.
        if (onExport) {
            ivExportSelect.visibility = View.VISIBLE
            if (data.export) {
                ivExportSelect.setImageResource(R.mipmap.ic_wrong_book_export_selected)
            } else {
                ivExportSelect.setImageResource(R.mipmap.ic_wrong_book_export_un_selected)
            }
        } else {
            ivExportSelect.visibility = View.GONE
        }
        // In export mode a tap flips the item's selection and redraws the whole list; otherwise it
        // opens practice.
        vMain.setOnClickListener {
            if (onExport) {
                data.export = !data.export
                getAdapter()?.notifyDataSetChanged()
            } else {
                onStartExamClick(data)
            }
        }
    }

    override fun requestData(page: Int) {
        // On failure the message is shown and overLoad is called; on success the page's list is
        // passed to setData.
        DataManager.getInstance().findCollectionOrNoteByChapterIdAndUserId(2, stype,mSubjectiveSelectionBean.chapterId, page).subscribe(object :
            DataHelper.OnResultListener<ListBean<CollectSubjectiveSelectionBean>> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                overLoad()
            }

            override fun onSuccess(response: BaseResponse<ListBean<CollectSubjectiveSelectionBean>>) {
                setData(response.data.list)
            }

        })
    }

    override fun initView() {
        super.initView()
        // A missing bean ends the activity and returns, so the listeners below are never set.
        val bean = intent.getSerializableExtra("data") as CollectChapterBean?
        stype = intent.getIntExtra("stype",stype);
        mSubjectiveSelectionBean =
            bean ?: kotlin.run {
                finish()
                return
            }
        setTitleText(mSubjectiveSelectionBean.content)
        // The visibility of tv_export serves as the on/off state for export mode, kept in step
        // with onExport by the two layout methods.
        iv_export.setOnClickListener {
            if (tv_export.visibility == View.GONE) {
                showExportLayout()
            } else {
                hideExportLayout()
            }
        }
        tv_export.setOnClickListener {
            doExport()
        }
    }

    open fun doExport() {

        // With no list loaded yet, the same "choose questions" toast is shown as when nothing is
        // selected.
        getListData() ?: kotlin.run {
            showToast("请选择需要导出的题")
            return
        }

        //判断选中的
        var itemIds = ""
        getListData()!!.forEach {
            if (it.export) {
                itemIds = "$itemIds,${it.stopicId}"
            }
        }
        if (itemIds.length <= 1) {
            showToast("请选择需要导出的题")
            return
        }

        itemIds = itemIds.substring(1)

        showLoadingDialog()
        // The chapter content is sent along with the joined ids; after success the export layout
        // is hidden, but the items' export flags stay set.
        DataManager.getInstance().batchStopicExportPdf(mSubjectiveSelectionBean.content, itemIds, 1).subscribe(object : DataHelper.OnResultListener<String> {
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }

            override fun onSuccess(response: BaseResponse<String>) {
                dismissLoadingDialog()
                showExportSuccessDialog(response.data)
                hideExportLayout()
            }

        })
    }

    /**
     * The returned string is shown as a link: "copy" passes it to copyText and "view" opens it
     * through AppUtils.viewUrl.
     */
    private fun showExportSuccessDialog(data: String) {
        val dialog = CommonConfirmDialog.getBuilder()
            .setTitle("导出成功")
            .setInfo("点击“复制”或者“查看”生成的PDF下载链接")
            .setLeftButtonText("复制")
            .setLeftButtonOnClick {
                copyText(data)
            }.setRightButtonText("查看")
            .setRightButtonOnClick {
                AppUtils.viewUrl(this, data)
            }.build()
        dialog.show(supportFragmentManager, "showExportSuccessDialog")
    }

    override fun layoutId(): Int {
        return R.layout.activity_subjective_collect_list_recycle
    }

    /**
     * The full refresh makes every bound row re-read onExport and show its checkbox.
     */
    fun showExportLayout() {
        tv_export.visibility = View.VISIBLE
        onExport = true
        getAdapter()?.notifyDataSetChanged()
    }

    /**
     * Leaving export mode hides every checkbox and makes row taps open practice again.
     */
    fun hideExportLayout() {
        tv_export.visibility = View.GONE
        onExport = false
        getAdapter()?.notifyDataSetChanged()
    }

    companion object {
        /**
         * Starts the activity itself rather than returning the Intent; the "data" and "stype" keys
         * must match those read in initView.
         */
        fun newIntent(context: Context, data: CollectChapterBean, stype: Int) {
            val intent = Intent(context, SubjectiveCollectListActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("stype", stype)
            context.startActivity(intent)
        }
    }
}
