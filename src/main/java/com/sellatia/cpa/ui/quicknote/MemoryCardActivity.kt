/*
 * Shows the memory-card chapter tree, with each chapter's sections nested below it, filtered by
 * three values in appModel.quickTopicSetting: memoryTopicType, memoryExamPointType and
 * memoryOptionType. initView wires the three filter chips and the random button, then draws the
 * chips from the saved settings. requestData loads the tree using the current settings, and
 * onItemConvert binds each chapter row. A pick in any filter dialog stores the item's list
 * position as the new setting, redraws the chips and calls refresh(). Tapping a chapter, a section
 * or the random button fetches a QuickTopicListBean and opens QuickNoteTopicActivity tagged
 * "from_memory".
 */
package com.sellatia.cpa.ui.quicknote

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper.OnResultListener
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.quicknote.MemoryCardChapterBean
import com.sellatia.cpa.mvp.bean.quicknote.QuickTopicListBean
import com.sellatia.cpa.ui.quicknote.topic.QuickNoteTopicActivity
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog.Item
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_memory_card.*

class MemoryCardActivity : BaseRecycleActivity<Any>() {

    // Keyed by chapter id, with 1 for expanded and 0 for collapsed. It is written when the expand
    // icon is tapped and read back on each bind.
    var map: MutableMap<Int, Int>? = HashMap()

    // 获取考点类型
    private fun getExamPointType(): Int {
        // These getters read the setting on every call, so each request uses the values in effect
        // at that moment rather than values cached when the screen opened.
        return appModel.quickTopicSetting.memoryExamPointType
    }

    // 获取记忆卡模式
    private fun getMemoryTopicType(): Int {
        return appModel.quickTopicSetting.memoryTopicType
    }

    // 获取题型
    private fun getOptionType(): Int {
        return appModel.quickTopicSetting.memoryOptionType
    }

    // 跳转到章节题目页
    private fun goChapterTopicPage(item: MemoryCardChapterBean) {
        // Used for both a chapter row and its child sections, because the children are also
        // MemoryCardChapterBean. Their id alone selects the topic list, and the same id is passed
        // on to the next page.
        DataManager.getInstance().qtopicMemorylistTopic(item.id)
            .subscribe(object : OnResultListener<QuickTopicListBean> {
                override fun onSuccess(response: BaseResponse<QuickTopicListBean>) {
                    QuickNoteTopicActivity.newIntent(
                        this@MemoryCardActivity,
                        "from_memory",
                        response.data as QuickTopicListBean,
                        item.id,
                        null
                    )
                }

                override fun onFail(code: Int?, message: String?) {
                    // On failure only the server message is shown, and no page is opened.
                    showToast(message)
                }
            })
    }

    // 随机抽题
    private fun randomTopic() {
        // Unlike a chapter tap, this request uses the three filter settings instead of a chapter
        // id, so null is passed where the chapter id would go.
        DataManager.getInstance().randomListTopic(
            getMemoryTopicType(),
            getOptionType(),
            getExamPointType()
        ).subscribe(object : OnResultListener<QuickTopicListBean> {
            override fun onSuccess(response: BaseResponse<QuickTopicListBean>) {
                QuickNoteTopicActivity.newIntent(
                    this@MemoryCardActivity,
                    "from_memory",
                    response.data as QuickTopicListBean, null, null
                )
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
            }
        })
    }

    // 更新筛选view
    private fun updateSelectView() {
        // Each block maps one setting to a chip label and style. A value of 0 gives the grey
        // background with black text and arrow. Any listed non-zero value gives the orange
        // outline, orange text and orange arrow. A value outside the listed branches leaves that
        // chip as it was last drawn.
        when (appModel.quickTopicSetting.memoryTopicType) {
            0 -> {
                tv_memory_topic_type.text = "背题模式"
                ll_memory_topic_type.setBackgroundResource(R.drawable.shape_gray_bg_14dp)
                iv_memory_topic_type.setImageResource(R.mipmap.ic_arrow_down_black_12dp)
                tv_memory_topic_type.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.text_black
                    )
                )
            }

            1 -> {
                tv_memory_topic_type.text = "做题模式"
                ll_memory_topic_type.setBackgroundResource(R.drawable.shape_orange_line_light_bg_14dp)
                iv_memory_topic_type.setImageResource(R.mipmap.ic_arrow_down_orange_12dp)
                tv_memory_topic_type.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.text_orange
                    )
                )
            }
        }
        when (appModel.quickTopicSetting.memoryExamPointType) {
            0 -> {
                tv_all_topic.text = "所有题目"
                ll_all_topic.setBackgroundResource(R.drawable.shape_gray_bg_14dp)
                iv_all_topic.setImageResource(R.mipmap.ic_arrow_down_black_12dp)
                tv_all_topic.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.text_black
                    )
                )
            }

            1 -> {
                tv_all_topic.text = "仅高频考点"
                ll_all_topic.setBackgroundResource(R.drawable.shape_orange_line_light_bg_14dp)
                iv_all_topic.setImageResource(R.mipmap.ic_arrow_down_orange_12dp)
                tv_all_topic.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.text_orange
                    )
                )
            }
        }
        // This chip has three states, matching the three items of showSelectTopicTypeDialog. For
        // example, memoryOptionType 2 shows "仅填空题" in orange.
        when (appModel.quickTopicSetting.memoryOptionType) {
            0 -> {
                tv_topic_type.text = "全部题型"
                ll_topic_type.setBackgroundResource(R.drawable.shape_gray_bg_14dp)
                iv_topic_type.setImageResource(R.mipmap.ic_arrow_down_black_12dp)
                tv_topic_type.setTextColor(ContextCompat.getColor(this, R.color.text_black))
            }

            1 -> {
                tv_topic_type.text = "仅判断题"
                ll_topic_type.setBackgroundResource(R.drawable.shape_orange_line_light_bg_14dp)
                iv_topic_type.setImageResource(R.mipmap.ic_arrow_down_orange_12dp)
                tv_topic_type.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
            }

            2 -> {
                tv_topic_type.text = "仅填空题"
                ll_topic_type.setBackgroundResource(R.drawable.shape_orange_line_light_bg_14dp)
                iv_topic_type.setImageResource(R.mipmap.ic_arrow_down_orange_12dp)
                tv_topic_type.setTextColor(ContextCompat.getColor(this, R.color.text_orange))
            }
        }
    }

    // Each list row is one chapter, and its sections are added into that row by onItemConvert.
    public override fun getItemLayout(): Int {
        return R.layout.item_quick_topic_memory_chapter
    }

    override fun initView() {
        super.initView()
        setTitleText("记忆卡")
        // The whole tree comes back in one response, so paging is off and requestData does not use
        // its page argument.
        setLoadMoreAble(false)
        ll_all_topic.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showSelectExamPointDialog()
            }
        })
        ll_topic_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showSelectTopicTypeDialog()
            }
        })
        ll_memory_topic_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showMemoryTopicTypeDialog()
            }
        })
        tv_random.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                randomTopic()
            }
        })
        // Called once here so the chips match the saved settings before any data arrives.
        updateSelectView()
    }

    override fun layoutId(): Int {
        return R.layout.activity_memory_card
    }

    fun onItemConvert(
        holder: ViewHolder,
        data: MemoryCardChapterBean,
        position: Int
    ) {
        // Holders are recycled between chapters, so every view below is refilled on each bind.
        val llChild = holder.getView<LinearLayout>(R.id.ll_child)
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val ivExpand = holder.getView<ImageView>(R.id.iv_expand)
        val tvNum = holder.getView<TextView>(R.id.tv_num)
        tvTitle.text = data.content
        // The card count is shown with a "张" suffix. For example, cardNum 12 becomes "12张".
        tvNum.text = data.cardNum.toString() + "张"
        // Without this, section views left over from an earlier chapter bound to this holder would
        // pile up under the new one.
        llChild.removeAllViews()
        // A section view is inflated fresh for every child on every bind. An empty children list
        // leaves llChild with no views.
        for (item in data.children) {
            val view = View.inflate(this, R.layout.item_quick_topic_section, null)
            val tvSectionTitle = view.findViewById<TextView>(R.id.tv_title)
            val llMastery = view.findViewById<LinearLayout>(R.id.ll_mastery)
            val tvTopicNum = view.findViewById<TextView>(R.id.tv_num)
            tvSectionTitle.text = item.content
            // The mastery area of the shared section layout is always hidden on this screen.
            llMastery.visibility = View.GONE
            tvTopicNum.text = item.cardNum.toString() + "张"
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    goChapterTopicPage(item)
                }
            })
            llChild.addView(view)
        }
        // A recycled holder shows this chapter's own state from map: collapsed once collapsed,
        // else expanded as the row starts. Expansion is then toggled from llChild's visibility.
        if (map?.get(data.id) == 0) {
            llChild.visibility = View.GONE
            ivExpand.setImageResource(R.mipmap.ic_expand_un_yellow)
        } else {
            llChild.visibility = View.VISIBLE
            ivExpand.setImageResource(R.mipmap.ic_expand_yellow)
        }
        // The tap reads llChild's current visibility instead of map and records the new state
        // under data.id. For example, collapsing chapter id 5 stores 5 → 0, so rebinding that
        // chapter starts collapsed.
        ivExpand.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (llChild.visibility == View.VISIBLE) {
                    llChild.visibility = View.GONE
                    ivExpand.setImageResource(R.mipmap.ic_expand_un_yellow)
                    map?.put(data.id, 0)
                } else {
                    llChild.visibility = View.VISIBLE
                    ivExpand.setImageResource(R.mipmap.ic_expand_yellow)
                    map?.put(data.id, 1)
                }
            }
        })

        // Tapping the row outside the expand icon opens the whole chapter's topics. The icon has
        // its own listener, so tapping it only toggles the sections.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                goChapterTopicPage(data)
            }
        })
    }

    // The base adapter passes items as Any. This cast relies on requestData filling the list only
    // with MemoryCardChapterBean elements.
    override fun onItemConvert(holder: ViewHolder, item: Any, position: Int) {
        onItemConvert(holder, item as MemoryCardChapterBean, position)
    }

    // The same three settings as randomTopic are sent, so the tree and the random draw follow the
    // same filters.
    override fun requestData(page: Int) {
        DataManager.getInstance().qtopicMemoryCardTree(
            getMemoryTopicType(),
            getOptionType(),
            getExamPointType()
        )
            .subscribe(object : OnResultListener<Any> {
                override fun onSuccess(response: BaseResponse<Any>) {
                    // The response body is handed to the base list as-is. A null body is allowed
                    // by the nullable cast.
                    setData(response.data as List<Any>?)
                }

                override fun onFail(code: Int?, message: String?) {
                    // On failure the code and message are logged, overLoad() is called, and then
                    // the message is shown.
                    showLog("code $code message$message")
                    overLoad()
                    showToast(message)
                }
            })
    }

    // 选择考点弹窗
    fun showSelectExamPointDialog() {
        // Items are added in the order of the setting values: "所有题目" is 0 and "仅高频考点" is 1. That
        // is why onItemClick can store the list position directly.
        val list: MutableList<Item> = ArrayList<Item>()
        val all: Item = object : Item() {
            override fun getContentString(): String {
                return "所有题目"
            }
        }
        val examPoint: Item = object : Item() {
            override fun getContentString(): String {
                return "仅高频考点"
            }
        }
        // Only the item for the current value is marked selected. A value outside 0..1 opens the
        // dialog with nothing selected.
        when (appModel.quickTopicSetting.memoryExamPointType) {
            0 -> {
                all.isSelect = true
            }

            1 -> {
                examPoint.isSelect = true
            }
        }
        list.add(all)
        list.add(examPoint)
        val dialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: Item, position: Int) {
                // The setting object is changed and then assigned back through appModel's setter,
                // rather than only changed in place.
                val quickTopicSetting = appModel.quickTopicSetting
                quickTopicSetting.memoryExamPointType = position
                appModel.quickTopicSetting = quickTopicSetting
                // The chips are redrawn first. refresh() runs after the new value is stored, so
                // any reload reads it through the getters.
                updateSelectView()
                refresh()
            }
        })
        val fm = supportFragmentManager
        // The tag only names this dialog instance in the fragment manager.
        dialog.show(fm, "showSelectExamPointDialog")
    }

    // 选择题型弹窗
    fun showSelectTopicTypeDialog() {
        // Three items at positions 0, 1 and 2 map to memoryOptionType values 0 (all types), 1
        // (judgement only) and 2 (fill-in only).
        val list: MutableList<Item> = ArrayList<Item>()
        val all: Item = object : Item() {
            override fun getContentString(): String {
                return "全部题型"
            }
        }
        val judge: Item = object : Item() {
            override fun getContentString(): String {
                return "仅判断题"
            }
        }
        val completion: Item = object : Item() {
            override fun getContentString(): String {
                return "仅填空题"
            }
        }
        // The preselection follows the same 0/1/2 mapping as the item order below.
        when (appModel.quickTopicSetting.memoryOptionType) {
            0 -> {
                all.isSelect = true
            }

            1 -> {
                judge.isSelect = true
            }

            2 -> {
                completion.isSelect = true
            }
        }
        list.add(all)
        list.add(judge)
        list.add(completion)
        val dialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: Item, position: Int) {
                val quickTopicSetting = appModel.quickTopicSetting
                // As in the other dialogs, the position becomes the stored setting, then the chips
                // are redrawn and the list refreshed.
                quickTopicSetting.memoryOptionType = position
                appModel.quickTopicSetting = quickTopicSetting
                updateSelectView()
                refresh()
            }
        })
        val fm = supportFragmentManager
        dialog.show(fm, "showSelectTopicTypeDialog")
    }

    // 选择记忆卡模式弹窗
    fun showMemoryTopicTypeDialog() {
        // Here all stands for "背题模式" (value 0) and examPoint for "做题模式" (value 1). The positions
        // match memoryTopicType in updateSelectView.
        val list: MutableList<Item> = ArrayList<Item>()
        val all: Item = object : Item() {
            override fun getContentString(): String {
                return "背题模式"
            }
        }
        val examPoint: Item = object : Item() {
            override fun getContentString(): String {
                return "做题模式"
            }
        }

        when (appModel.quickTopicSetting.memoryTopicType) {
            0 -> {
                all.isSelect = true
            }

            1 -> {
                examPoint.isSelect = true
            }
        }
        list.add(all)
        list.add(examPoint)
        val dialog = ListSelectBottomDialog(list, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: Item, position: Int) {
                val quickTopicSetting = appModel.quickTopicSetting
                // Changing the mode also refreshes the tree, and it changes the mode sent with any
                // later random draw.
                quickTopicSetting.memoryTopicType = position
                appModel.quickTopicSetting = quickTopicSetting
                updateSelectView()
                refresh()
            }
        })
        val fm = supportFragmentManager
        dialog.show(fm, "showMemoryTopicTypeDialog")
    }
}
