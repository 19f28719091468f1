/*
 * Study-stage block that lists plan items in a vertical RecyclerView. Each constructor inflates
 * the layout and then builds an adapter over a new empty list, so the list and the adapter exist
 * as soon as the view does. The list given to the adapter is the same one getListData returns. For
 * each row, convert binds subject, description, completion rate and avatar images.
 */
package com.sellatia.cpa.widget.study

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.study.SeniorsDetail
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

class StageView : FrameLayout {

    /**
     * Created in initRvView and handed to the adapter; setListData only replaces this field, not
     * the list the adapter was built with.
     */
    private var listData: MutableList<SeniorsDetail.PlansItem>? = null
    private var adapter: EmptyAdapter<SeniorsDetail.PlansItem>? = null

    fun getListData(): MutableList<SeniorsDetail.PlansItem>? {
        return listData
    }

    fun setListData(listData: MutableList<SeniorsDetail.PlansItem>?) {
        this.listData = listData
    }

    fun getAdapter(): EmptyAdapter<SeniorsDetail.PlansItem>? {
        return adapter
    }

    /**
     * Replacing the adapter here does not attach it to the RecyclerView, which keeps the one set
     * in initRvView.
     */
    fun setAdapter(adapter: EmptyAdapter<SeniorsDetail.PlansItem>?) {
        this.adapter = adapter
    }

    constructor(context: Context) : super(context){
        View.inflate(context, R.layout.item_study_stage, this)

        initRvView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        View.inflate(context, R.layout.item_study_stage, this)

        initRvView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        View.inflate(context, R.layout.item_study_stage, this)

        initRvView()
    }

    /**
     * This must run after inflate, because it looks up rv_plans in the inflated layout.
     */
    private fun initRvView() {
        listData = ArrayList<SeniorsDetail.PlansItem>()
        adapter = object : EmptyAdapter<SeniorsDetail.PlansItem>(context, R.layout.item_seniors_plan, listData) {
            override fun convert(holder: ViewHolder, bean: SeniorsDetail.PlansItem, position: Int) {
                val titleTv = holder.getView<TextView>(R.id.tv_plan_title)
                val desTv = holder.getView<TextView>(R.id.tv_plan_description)
                val avatars = holder.getView<StudyUavsView>(R.id.uav_study)
                val percent = holder.getView<TextView>(R.id.tv_study_percent)

                titleTv.text = bean.subject
                desTv.setText(bean.descriptionText)
                // The rate is shown with a percent sign, so 45 becomes "45%".
                percent.setText("" + bean.rate + "%")

                val avatarsStr = bean.avatarImgs
                // The avatar strip receives the bean's image list as it is, and StudyUavsView
                // handles the display.
                avatars.setAvatarsList(avatarsStr)

                holder.itemView.setOnClickListener{

                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_plans).adapter = adapter
        // Rows are laid out top to bottom, not reversed, with the layout manager set after the
        // adapter.
        findViewById<RecyclerView>(R.id.rv_plans).layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }


}
