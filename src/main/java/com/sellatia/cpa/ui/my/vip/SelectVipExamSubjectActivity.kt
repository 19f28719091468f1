/*
 * Shows the subjects that a VIP code allows, from the beans passed in the launch intent, and lets
 * the user pick exactly one before moving on. The list is filled once by initData, which initView
 * calls; nothing is loaded from the network and refresh is turned off. A tap on an item stores it
 * in selectSubject and redraws the list. The next button then writes that item's id into the
 * request bean and forwards the bean to one of two activities.
 */
package com.sellatia.cpa.ui.my.vip

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.getSubjectString
import com.sellatia.cpa.mvp.bean.request.VipActiveBean
import com.sellatia.cpa.mvp.bean.vip.SelectExamSubjectBean
import com.sellatia.cpa.mvp.bean.vip.VerVipCodeBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class SelectVipExamSubjectActivity : BaseRecycleActivity<SelectExamSubjectBean>() {

    var data: VerVipCodeBean? = null
    var requestData: VipActiveBean? = null
    var selectSubject: SelectExamSubjectBean? = null

    companion object {
        /**
         * Starts the activity directly rather than returning the Intent; initData reads both beans
         * back under the same keys with getSerializableExtra.
         */
        fun newIntent(context: Context, requestData: VipActiveBean, data: VerVipCodeBean) {
            val intent = Intent(context, SelectVipExamSubjectActivity::class.java)
            intent.putExtra("requestData", requestData)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    /**
     * With nothing selected, shows a toast and stays on the page.
     */
    private fun goNextPage() {
        if (selectSubject == null) {
            showToast("请选择考试科目")
            return
        }
        // Copies the chosen item's id onto the request bean as classTypeId, so the next screen
        // receives the selection inside the same bean.
        requestData?.classTypeId = selectSubject?.id
        // Goes to AdmissionDataActivity when the current user info has an oauthDTO, and to
        // BindWeixinActivity otherwise.
        if (appModel.userInfo?.oauthDTO != null) {
            AdmissionDataActivity.newIntent(this,requestData!!)
        } else {
            BindWeixinActivity.newIntent(this,requestData!!)
        }
    }

    private fun initData() {
        requestData = intent.getSerializableExtra("requestData") as VipActiveBean?
        data = intent.getSerializableExtra("data") as VerVipCodeBean?
        data?.run {
            // The list container and the next button are made visible only when classTypes has
            // items; otherwise they keep their visibility from the layout.
            if (!classTypes.isNullOrEmpty()) {
                setData(classTypes)
                findViewById<LinearLayout>(R.id.ll_gxy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
            }
        }
        // Called whether or not any class types were found.
        overLoad()
    }

    override fun initView() {
        super.initView()

        val llRoot = findViewById<LinearLayout>(R.id.ll_root)
        llRoot.setBackgroundResource(R.color.bg_white)

        setTitleText("今年考试科目")

        findViewById<TextView>(R.id.tv_next).setOnClickListener { goNextPage() }

        // Refresh is off because the only data source is the launch intent.
        setRefreshAble(false)

        initData()

    }

    override fun layoutId(): Int = R.layout.activity_select_vip_exam_subject

    override fun getItemLayout(): Int = R.layout.item_vip_select_exam_subject

    /**
     * Builds each card from one class type; the highlighted look depends on the current
     * selectSubject.
     */
    override fun onItemConvert(holder: ViewHolder, data: SelectExamSubjectBean, position: Int) {
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvContent = holder.getView<TextView>(R.id.tv_content)
        val ivBg = holder.getView<ImageView>(R.id.iv_bg)
        val ivSubjectSelect = holder.getView<ImageView>(R.id.iv_subject_select)

        tvContent.text = data.content
        
        // Matches by id, so an item is highlighted when its id equals the stored selection's id.
        if (data.id == selectSubject?.id) {
            ivBg.setBackgroundResource(R.drawable.shape_black_line_2dp)
            ivSubjectSelect.visibility = View.VISIBLE
        } else {
            ivBg.setBackgroundResource(R.drawable.shape_gray_line_2dp)
            ivSubjectSelect.visibility = View.GONE
        }

        // Rebinds the whole list so the previous card loses its highlight when a new one is
        // chosen.
        holder.itemView.setOnClickListener{
            selectSubject = data
            getAdapter()?.notifyDataSetChanged()
        }

        // The title combines the app-wide selected exam type with the item's subjects.
        tvTitle.text = getSubjectString(appModel.selectExamType, data.subjects)
    }

    /**
     * Left empty because the list never loads pages.
     */
    override fun requestData(page: Int) {}

    /**
     * Sets the layout, message and image shown when the list has no items.
     */
    override fun setEmptyView(adapter: EmptyAdapter<SelectExamSubjectBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view, object : EmptyAdapter.ConvertEmptyView {
            override fun convertEmptyView(holder: ViewHolder?) {
                val ivEmpty = holder?.getView<ImageView>(R.id.iv_empty)
                holder?.setText(R.id.tv_empty, "VIP激活失败。内部学习计划生成中，\n你可以先学习其他课程。")
                ivEmpty?.setImageResource(R.mipmap.ic_no_exam_subject)
            }
        })
    }

}
