/*
 * Shows a tree of quick-note chapters with their sections, each row giving progress and mastery,
 * above a header of counts and study-plan status. requestData sends two independent requests. The
 * tree, filtered by the option type and exam point type read from appModel.quickTopicSetting, goes
 * to setData and then row by row to onItemConvert. The index data goes to setHomeData, which
 * stores mQuickNoteHomeBean and switches the header between its plan and no-plan layouts. The
 * filter dialogs write the setting back, repaint the filter chips and call refresh. Curtain guide
 * chains run once, gated by flags kept in SPUtils.
 */
package com.sellatia.cpa.ui.quicknote

import android.content.res.AssetManager
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper.OnResultListener
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.quicknote.ChapterListBean
import com.sellatia.cpa.mvp.bean.quicknote.QuickNoteHomeBean
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopicListBean
import com.sellatia.cpa.ui.quicknote.topic.QuickNoteTopicActivity
import com.sellatia.cpa.util.AppMarketUtil
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.dialog.CommonBottomCancelAlertDialog
import com.sellatia.cpa.util.dialog.CommonConfirmDialog
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import com.sellatia.cpa.util.dialog.QuickTopicSettingBottomDialog
import com.qw.curtain.lib.Curtain
import com.qw.curtain.lib.IGuide
import com.qw.curtain.lib.shape.RoundShape
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_quick_note.*

/**
 * 速记qtopicfronttree
 */
class QuickNoteActivity : BaseRecycleActivity<ChapterListBean>() {
    // Null until qtopicIndexData first succeeds. While null, the set-plan actions and goTopicPage
    // do nothing, and hasSetPlan returns false.
    var mQuickNoteHomeBean: QuickNoteHomeBean? = null
    // Expanded state per chapter id: 1 means the child list was expanded, 0 means it was
    // collapsed. onItemConvert writes it on each toggle and reads it back on each bind.
    var map: MutableMap<Int, Int>? = HashMap()
    override fun getItemLayout(): Int {
        return R.layout.item_quick_topic_chapter
    }

    // Sets up the views, wires their clicks, paints the filter chips from the saved settings,
    // turns paging off and starts the first-entry guide chain.
    override fun initView() {
        super.initView()

        val assets: AssetManager = assets
        // One typeface object is loaded from the assets root and shared by all five number views.
        val typeface = Typeface.createFromAsset(assets, "LatoBoldItalicsimple.ttf")
        tv_total_number.setTypeface(typeface)
        tv_total_done_number.setTypeface(typeface)
        tv_today_number.setTypeface(typeface)
        tv_today_target_done_number.setTypeface(typeface)
        tv_remain_day.setTypeface(typeface)

        tv_today_number_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showTodayTopicNumberNoticeInfoDialog()
            }
        })

        tv_today_target_info.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showTargetTopicNumberNoticeInfoDialog()
            }
        })


        ll_all_topic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectExamPointDialog()
            }
        })

        ll_topic_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectTopicTypeDialog()
            }
        })

        tv_set_plan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap before the index data has arrived does nothing, because the plan screen
                // needs the home bean.
                mQuickNoteHomeBean?.let {
                    SetPlanActivity.newIntent(this@QuickNoteActivity, it)
                }
            }
        })

        iv_setting.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSettingDialog()
            }
        })

        ll_go_topic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goTargetTopicPage()
            }
        })

        iv_memory_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                intentTo(MemoryCardActivity::class.java)
            }
        })

        // Called here so the chips match the stored filters before any response arrives.
        updateSelectView()

        // requestData never reads its page argument and the tree comes back in one response, so
        // load-more stays off.
        setLoadMoreAble(false)

        showInitGuide()
    }

    override fun layoutId(): Int {
        return R.layout.activity_quick_note
    }

    // Binds one chapter row. Its section rows are rebuilt from data.children on every bind instead
    // of being reused.
    override fun onItemConvert(
        holder: ViewHolder,
        data: ChapterListBean,
        position: Int
    ) {
        val ll_child = holder.getView<LinearLayout>(R.id.ll_child)
        val tv_title = holder.getView<TextView>(R.id.tv_title)
        val iv_expand = holder.getView<ImageView>(R.id.iv_expand)
        val tv_correct_rate = holder.getView<TextView>(R.id.tv_correct_rate)
        val rb_mastery = holder.getView<RatingBar>(R.id.rb_mastery)
        tv_title.setText(data.content)
        // Shows completed over total, so completedNum 3 and totalNum 10 read "3/10".
        tv_correct_rate.setText("${data.completedNum}/${data.totalNum}")
        rb_mastery.setRating(data.mastery.toFloat())
        // Holders are recycled. Without this clear, sections left from the chapter this holder
        // showed before would stay above the new ones.
        ll_child.removeAllViews()
        for (item in data.children) {
            // The section view is inflated with no parent, so ll_child lays it out with its own
            // default layout params.
            val childView: View = View.inflate(
                this,
                R.layout.item_quick_topic_section,
                null
            )
            val tv_child_title: TextView = childView.findViewById(R.id.tv_title)
            val rb_mastery: RatingBar = childView.findViewById(R.id.rb_mastery)
            val tv_correct_rate: TextView = childView.findViewById(R.id.tv_correct_rate)

            tv_child_title.setText(item.content)
            rb_mastery.setRating(item.mastery.toFloat())
            tv_correct_rate.setText("${item.completedNum}/${item.totalNum}")

            childView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A section tap goes through checkLogin first. The chapter row tap further
                    // down does not.
                    if (checkLogin()) {
                        // Sections are passed to the same method as chapters, so a section's id is
                        // used as the id for the topic request.
                        goChapterTopicPage(item)
                    }
                }
            })
            ll_child.addView(childView)
        }

        // A rebound holder shows this chapter's own state from map: collapsed once collapsed, else
        // expanded as the row starts.
        if (map?.get(data.id) == 0) {
            ll_child.visibility = View.GONE
            iv_expand.setImageResource(R.mipmap.ic_expand_un_yellow)
        } else {
            ll_child.visibility = View.VISIBLE
            iv_expand.setImageResource(R.mipmap.ic_expand_yellow)
        }
        // The listener closes over this bind's ll_child and data. Each rebind replaces it, so a
        // toggle always records the id of the chapter now shown.
        iv_expand.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Toggling flips the current visibility and records it in map.
                if (ll_child.visibility == View.VISIBLE) {
                    ll_child.visibility = View.GONE
                    iv_expand.setImageResource(R.mipmap.ic_expand_un_yellow)
                    map?.put(data.id, 0)
                } else {
                    ll_child.visibility = View.VISIBLE
                    iv_expand.setImageResource(R.mipmap.ic_expand_yellow)
                    map?.put(data.id, 1)
                }
            }
        })

        // A tap on the rest of the row opens the chapter's own topic list, while the expand icon
        // handles its own taps.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goChapterTopicPage(data)
            }
        })
    }

    // The tree request and the index request are sent side by side, with no order between their
    // replies. A tree failure calls overLoad to end the loading state and shows the message. An
    // index failure only shows a toast, so the header keeps its last values.
    override fun requestData(page: Int) {
        DataManager.getInstance()
            .qtopicfronttree(
                getOptionType(),
                getExamPointType()
            ).subscribe(object : OnResultListener<List<ChapterListBean>> {
                override fun onSuccess(data: BaseResponse<List<ChapterListBean>>) {
                    // The whole chapter list goes to the base adapter in one call, since paging is
                    // off.
                    setData(data.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    showLog("code $code message$message")
                    overLoad()
                    showToast(message)
                }
            })


        // Header numbers and plan state are fetched separately from the tree, so the list can fill
        // while the header is still empty.
        DataManager.getInstance()
            .qtopicIndexData()
            .subscribe(object : OnResultListener<QuickNoteHomeBean> {
                override fun onSuccess(data: BaseResponse<QuickNoteHomeBean>) {
                    setHomeData(data.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })
    }


    // The market dialog check runs on every return to this screen, not only on first open.
    override fun onResume() {
        super.onResume()
        checkShowMarketDialog()
    }

    // When AppMarketUtil allows the dialog, the stored quick-note open time is set to 0 before the
    // dialog is shown.
    private fun checkShowMarketDialog() {
        if (AppMarketUtil.getInstance().canShowDialog()) {
            AppMarketUtil.getInstance().setOpenQuickNoteTime(0)
            AppMarketUtil.getInstance().showMarketDialog(supportFragmentManager)
        }
    }

    // Read fresh from appModel each time. 0 means all questions and 1 means high-frequency points
    // only, matching the item order in showSelectExamPointDialog.
    private fun getExamPointType() : Int {
        return appModel.quickTopicSetting.examPointType
    }

    // Read fresh from appModel each time. 0, 1 and 2 match the all, judgment-only and fill-in-only
    // items in showSelectTopicTypeDialog.
    private fun getOptionType() : Int {
        return appModel.quickTopicSetting.optionType
    }

    // Fetches the topic list for the given id, then opens QuickNoteTopicActivity in "from_chapter"
    // mode with that id and no home bean. No loading dialog is shown while it waits.
    private fun goChapterTopicPage(item : ChapterListBean) {
        DataManager.getInstance()
            .qtopicListTopic(item.id)
            .subscribe(object : OnResultListener<QuickTopicListBean> {
                override fun onSuccess(data: BaseResponse<QuickTopicListBean>) {
                    QuickNoteTopicActivity.newIntent(this@QuickNoteActivity, "from_chapter", data.data, item.id, null)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                }
            })

    }

    // Opens the topic page in "from_target" mode with no chapter id and the current home bean. If
    // the home bean is null, nothing opens.
    private fun goTopicPage(data : QuickTopicListBean) {
        mQuickNoteHomeBean?.run {
            QuickNoteTopicActivity.newIntent(this@QuickNoteActivity, "from_target", data, null, this)
        }
    }

    // The bean is stored first so that hasSetPlan, called below, reads the new targetNum.
    private fun setHomeData(data: QuickNoteHomeBean) {

        mQuickNoteHomeBean = data

        tv_today_number.setText("" + data.todayNum)
        // The done count ends with "/ " because the total goes in a separate view. For example,
        // "12/ " is followed by "40".
        tv_total_done_number.setText("${data.completedNum}/ ")
        tv_total_number.setText("" + data.totalNum)
        tv_today_target_done_number.setText("${data.planDoneNum}/ ")
        tv_today_target_number.setText("" + data.targetNum)
        tv_remain_day.setText("" + data.remainDays)

        // A plan exists only when targetNum is above 0. With targetNum 0 the header shows today's
        // count and hides the target, remaining-days and go-to-topic views.
        if (hasSetPlan()) {
            tv_set_plan.setText("修改计划")
            ll_go_topic.visibility = View.VISIBLE
            ll_today_number.visibility = View.GONE
            ll_today_target.visibility = View.VISIBLE
            ll_remain_day.visibility = View.VISIBLE
            // With planDoneNum 5 and targetNum 20 the button asks the user to finish today's
            // target. At 20 of 20 or more it shows the done text and the check icon.
            if (data.planDoneNum < data.targetNum) {
                tv_go_topic.setText(R.string.str_go_complete_today_target)
                iv_complete.visibility = View.GONE
            } else {
                tv_go_topic.setText(R.string.str_done_complete_today_target)
                iv_complete.visibility = View.VISIBLE
            }

            // 这里做引导吧
            showSetPlanGuide()
        } else {
            ll_go_topic.visibility = View.GONE
            ll_today_number.visibility = View.VISIBLE
            ll_today_target.visibility = View.GONE
            ll_remain_day.visibility = View.GONE
            tv_set_plan.setText("设置完整速记计划")
        }
    }

    // First-entry guide chain. Each step's onDismiss starts the next, 1 to 2 to 3, and the flag is
    // saved only when step 3 is dismissed. If the user leaves the screen early, the chain starts
    // again next time. Step 1 highlights fl_set_plan with 12dp rounded corners.
    private fun showInitGuide() {
        val guide = SPUtils.getInstance().isGuideShow("guide_quick_note")

        showLog("guide = $guide")

        if (!guide!!){

            Curtain(this@QuickNoteActivity).withShape(
                fl_set_plan, RoundShape(AppUtils.dp2px(this@QuickNoteActivity, 12f))
            )
                .setTopView(R.layout.layout_quick_note_guide_1)
                .setCallBack(object : Curtain.CallBack {
                    override fun onShow(iGuide: IGuide) {
                        // A tap anywhere on the guide's root view dismisses it, and onDismiss then
                        // moves on to the next step.
                        iGuide.findViewByIdInTopView(R.id.fl_guide_root).setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    iGuide.dismissGuide()
                                }
                            })
                    }

                    override fun onDismiss(iGuide: IGuide) {
                        showInitGuide2()
                    } })
                .show()
        }
    }

    // Second step of the first-entry chain. It highlights the chapter content area.
    private fun showInitGuide2() {

        Curtain(this@QuickNoteActivity).withShape(
            ll_content, RoundShape(AppUtils.dp2px(this@QuickNoteActivity, 12f))
        )
            .setTopView(R.layout.layout_quick_note_guide_2)
            .setCallBack(object : Curtain.CallBack {
                override fun onShow(iGuide: IGuide) {
                    iGuide.findViewByIdInTopView(R.id.fl_guide_root).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                iGuide.dismissGuide()
                            }
                        })
                }

                override fun onDismiss(iGuide: IGuide) {
                    showInitGuide3()
                } })
            .show()
    }

    // Last step of the first-entry chain. It highlights the memory-card button.
    private fun showInitGuide3() {
        Curtain(this@QuickNoteActivity).withShape(
            iv_memory_card, RoundShape(AppUtils.dp2px(this@QuickNoteActivity, 12f))
        )
            .setTopView(R.layout.layout_quick_note_guide_3)
            .setCallBack(object : Curtain.CallBack {
                override fun onShow(iGuide: IGuide) {
                    iGuide.findViewByIdInTopView(R.id.fl_guide_root).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                iGuide.dismissGuide()
                            }
                        })
                }

                override fun onDismiss(iGuide: IGuide) {
                    // This is the only place the first-entry flag is set, so showSetPlanGuide
                    // stays blocked until this whole chain has been seen.
                    SPUtils.getInstance().setGuideShow("guide_quick_note", true)
                } })
            .show()
    }

    // Shown only when the first-entry chain is done and the plan chain is not. A user whose plan
    // loads while the first chain is still open sees this chain on a later load. The first step
    // highlights the number summary area.
    private fun showSetPlanGuide() {
        val guide = SPUtils.getInstance().isGuideShow("guide_quick_note")
        val guide2 = SPUtils.getInstance().isGuideShow("guide_quick_note_set_plan")

        if (guide && !guide2){

            Curtain(this@QuickNoteActivity).withShape(
                ll_number_infos, RoundShape(AppUtils.dp2px(this@QuickNoteActivity, 12f))
            )
                .setTopView(R.layout.layout_quick_note_guide_4)
                .setCallBack(object : Curtain.CallBack {
                    override fun onShow(iGuide: IGuide) {
                        iGuide.findViewByIdInTopView(R.id.fl_guide_root).setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    iGuide.dismissGuide()
                                }
                            })
                    }

                    override fun onDismiss(iGuide: IGuide) {
                        showSetPlanGuide2()
                    } })
                .show()
        }
    }

    private fun showSetPlanGuide2() {

        val guide2 = SPUtils.getInstance().isGuideShow("guide_quick_note_set_plan")
        // The flag is checked again before the second step, so it returns if the flag was set by
        // the time the first step is dismissed.
        if (guide2!!) return

        Curtain(this@QuickNoteActivity).withShape(
            ll_go_topic, RoundShape(AppUtils.dp2px(this@QuickNoteActivity, 12f))
        )
            .setTopView(R.layout.layout_quick_note_guide_5)
            .setCallBack(object : Curtain.CallBack {
                override fun onShow(iGuide: IGuide) {
                    iGuide.findViewByIdInTopView(R.id.fl_guide_root).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                iGuide.dismissGuide()
                            }
                        })
                }

                override fun onDismiss(iGuide: IGuide) {
                    // Marks the plan chain as seen only after its second step is dismissed.
                    SPUtils.getInstance().setGuideShow("guide_quick_note_set_plan", true)
                } })
            .show()
    }

    // The items are added in the order all, judgment, fill-in, because the clicked position is
    // saved directly as optionType. An optionType outside 0 to 2 leaves no item selected.
    fun showSelectTopicTypeDialog() {
        val list: MutableList<ListSelectBottomDialog.Item> =
            ArrayList()
        val itemAll: ListSelectBottomDialog.Item =
            object :
                ListSelectBottomDialog.Item() {
                override fun getContentString(): String {
                    return "全部题型"
                }
            }
        val itemJudge: ListSelectBottomDialog.Item =
            object :
                ListSelectBottomDialog.Item() {
                override fun getContentString(): String {
                    return "仅判断题"
                }
            }
        val itemFilling: ListSelectBottomDialog.Item =
            object :
                ListSelectBottomDialog.Item() {
                override fun getContentString(): String {
                    return "仅填空题"
                }
            }

        val position = getOptionType()
        when (position) {
            0 -> itemAll.isSelect = true
            1 -> itemJudge.isSelect = true
            2 -> itemFilling.isSelect = true
        }

        list.add(itemAll)
        list.add(itemJudge)
        list.add(itemFilling)

        val subjectDialog = ListSelectBottomDialog(
            list,
            object : ListSelectBottomDialog.OnItemClick {
                override fun onItemClick(
                    mItem: ListSelectBottomDialog.Item,
                    position: Int
                ) {
                    // Reads the setting object, changes one field and assigns the object back
                    // through the appModel property.
                    val chapterSkip = appModel.quickTopicSetting
                    chapterSkip.optionType = position
                    appModel.quickTopicSetting = chapterSkip
                    // The chips are repainted before refresh() so they already show the new filter
                    // while the data reloads.
                    updateSelectView()

                    refresh()
                }
            })

        subjectDialog.show(
            supportFragmentManager,
            "showSelectTopicTypeDialog"
        )
    }

    // Same flow as the topic type dialog. The position clicked, 0 for all or 1 for high-frequency,
    // becomes examPointType.
    fun showSelectExamPointDialog() {
        val list: MutableList<ListSelectBottomDialog.Item> =
            ArrayList()
        val itemAll: ListSelectBottomDialog.Item =
            object :
                ListSelectBottomDialog.Item() {
                override fun getContentString(): String {
                    return "所有题目"
                }
            }
        val itemExamPoint: ListSelectBottomDialog.Item =
            object :
                ListSelectBottomDialog.Item() {
                override fun getContentString(): String {
                    return "仅高频考点"
                }
            }

        when (getExamPointType()) {
            0 -> itemAll.isSelect = true
            1 -> itemExamPoint.isSelect = true
        }

        list.add(itemAll)
        list.add(itemExamPoint)

        val subjectDialog = ListSelectBottomDialog(
            list,
            object : ListSelectBottomDialog.OnItemClick {
                override fun onItemClick(
                    mItem: ListSelectBottomDialog.Item,
                    position: Int
                ) {
                    val chapterSkip = appModel.quickTopicSetting
                    chapterSkip.examPointType = position
                    appModel.quickTopicSetting = chapterSkip
                    updateSelectView()

                    refresh()
                }
            })
        subjectDialog.show(
            supportFragmentManager,
            "showSelectExamPointDialog"
        )

    }

    // Code 0 of each filter shows the gray chip with black text and arrow. Any other listed code
    // shows the orange outline. A code with no branch leaves the chip as it was.
    private fun updateSelectView() {

        when (getExamPointType()) {
            0 -> {
                tv_all_topic.setText("所有题目")
                ll_all_topic.setBackgroundResource(R.drawable.shape_gray_bg_14dp)
                iv_all_topic.setImageResource(R.mipmap.ic_arrow_down_black_12dp)
                tv_all_topic.setTextColor(ContextCompat.getColor(this@QuickNoteActivity, R.color.text_black))
            }
            1 -> {
                tv_all_topic.setText("仅高频考点")
                ll_all_topic.setBackgroundResource(R.drawable.shape_orange_line_light_bg_14dp)
                iv_all_topic.setImageResource(R.mipmap.ic_arrow_down_orange_12dp)
                tv_all_topic.setTextColor(ContextCompat.getColor(this@QuickNoteActivity, R.color.text_orange))
            }
        }

        when (getOptionType()) {
            0 -> {
                tv_topic_type.setText("全部题型")
                ll_topic_type.setBackgroundResource(R.drawable.shape_gray_bg_14dp)
                iv_topic_type.setImageResource(R.mipmap.ic_arrow_down_black_12dp)
                tv_topic_type.setTextColor(ContextCompat.getColor(this@QuickNoteActivity, R.color.text_black))
            }
            1 -> {
                tv_topic_type.setText("仅判断题")
                ll_topic_type.setBackgroundResource(R.drawable.shape_orange_line_light_bg_14dp)
                iv_topic_type.setImageResource(R.mipmap.ic_arrow_down_orange_12dp)
                tv_topic_type.setTextColor(ContextCompat.getColor(this@QuickNoteActivity, R.color.text_orange))
            }
            2 -> {
                tv_topic_type.setText("仅填空题")
                ll_topic_type.setBackgroundResource(R.drawable.shape_orange_line_light_bg_14dp)
                iv_topic_type.setImageResource(R.mipmap.ic_arrow_down_orange_12dp)
                tv_topic_type.setTextColor(ContextCompat.getColor(this@QuickNoteActivity, R.color.text_orange))
            }
        }

    }

    // Only opens the settings sheet. Nothing here listens for its result or refreshes afterwards.
    private fun showSettingDialog() {
        val dialog = QuickTopicSettingBottomDialog()
        dialog.show(supportFragmentManager, "showSettingDialog")
    }

    // targetNum 0 or a missing home bean gives false, and targetNum 15 gives true.
    fun hasSetPlan() : Boolean{
        return (mQuickNoteHomeBean?.targetNum ?: 0) > 0
    }

    // The loading dialog is dismissed on both success and failure. A null or empty qtopics list is
    // taken to mean the plan is finished, so the notice dialog is shown instead of the topic page.
    fun goTargetTopicPage() {
        showLoadingDialog()
        DataManager.getInstance()
            .goalsListTopic()
            .subscribe(object : OnResultListener<QuickTopicListBean> {
                override fun onSuccess(data: BaseResponse<QuickTopicListBean>) {
                    dismissLoadingDialog()
                    if (data.data.qtopics.isNullOrEmpty()) {
                        showPlanOverNoticeDialog()
                    }else {
                        goTopicPage(data.data)
                    }
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    dismissLoadingDialog()
                }
            })
    }

    fun showTodayTopicNumberNoticeInfoDialog() {
        val dialog = CommonBottomCancelAlertDialog("在记忆卡中练习的题目不会计入当日做题量中")
        dialog.show(supportFragmentManager, "showTodayTopicNumberNoticeInfoDialog")
    }

    fun showTargetTopicNumberNoticeInfoDialog() {
        val dialog = CommonBottomCancelAlertDialog("1、今日目标进度：当日需新做的题数，一题做多次只算一次\n\n2、在记忆卡中练习的题目不会计入当日目标题数")
        dialog.show(supportFragmentManager, "showTargetTopicNumberNoticeInfoDialog")
    }

    // Offers two ways out of a finished plan: setting a new plan, which needs the home bean to be
    // loaded, or going to the memory card screen.
    fun showPlanOverNoticeDialog() {
        val dialog = CommonConfirmDialog.getBuilder()
            .setLeftButtonColor(R.color.text_black)
            .setLeftButtonText("设置计划")
            .setLeftButtonOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mQuickNoteHomeBean?.let {
                        SetPlanActivity.newIntent(this@QuickNoteActivity, it)
                    }

                }
            })
            .setRightButtonColor(R.color.text_black)
            .setRightButtonText("前往记忆卡")
            .setRightButtonOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    intentTo(MemoryCardActivity::class.java)

                }
            })
            .setTitle("提示")
            .setInfo("当前计划已经完成，若想重新开始计划，\n请前往设置计划页面重新设置；\n或者进入记忆卡进行巩固刷题")
            .build()

        dialog.show(supportFragmentManager, "planOverNoticeDialog")
    }
}
