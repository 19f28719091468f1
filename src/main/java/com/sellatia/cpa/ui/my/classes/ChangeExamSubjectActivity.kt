/*
 * Lists the subject combinations carried in a VipClassInfoBean's data and lets the user pick
 * exactly one, held in selectSubject. The list is set once in initView, and requestData is empty,
 * so nothing is paged in. Each row tap replaces the selection and redraws every row. The next
 * button sends the chosen id on to one of two screens, depending on whether the user has oauthDTO.
 */
package com.sellatia.cpa.ui.my.classes

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.getSubjectString
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.bean.request.VipActiveBean
import com.sellatia.cpa.mvp.bean.vip.VipClassInfoBean
import com.sellatia.cpa.ui.my.vip.AdmissionDataActivity
import com.sellatia.cpa.ui.my.vip.BindWeixinActivity
import com.zhy.adapter.recyclerview.base.ViewHolder

class ChangeExamSubjectActivity: BaseRecycleActivity<Any>() {

    /**
     * Holds the whole map of the tapped row and stays null until a row is tapped; the accessors
     * simply pass the value through.
     */
    var selectSubject: Map<String, Any>? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    companion object {
        fun newIntent(context: Context, data: VipClassInfoBean) {
            val intent = Intent(context, ChangeExamSubjectActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_select_vip_exam_subject
    }

    override fun initView() {
        super.initView()
        findViewById<LinearLayout>(R.id.ll_root).setBackgroundResource(R.color.bg_white)
        this.setTitleText("更换学习科目")
        findViewById<TextView>(R.id.tv_gxy_notice).text = "根据你的去年的考试情况及备考状态，今年推荐以下主科目学习组合，分班之前都可以修改科目组合，分班后将不能进行修改。"
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            reBindClass()
        }
        // A missing extra or null data closes the screen at once.
        val classInfoBean: VipClassInfoBean? = intent.getSerializableExtra("data") as VipClassInfoBean?
        if (classInfoBean?.data != null) {
            // This is an unchecked cast: each element must be a map with "id", "subjects" and
            // "content" entries.
            val list = classInfoBean!!.data as List<Map<String, Any>>
            // The header and next button become visible only for a non-empty list; otherwise they
            // keep the state set in the layout.
            if (list.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.ll_gxy).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_next).visibility = View.VISIBLE
            }
            setData(list)
        } else {
            this.finish()
        }
    }

    private fun reBindClass() {
        if (selectSubject == null) {
            showToast("请选择考试科目")
            return
        }
        var activeBean = VipActiveBean()
        // The id goes through String and then Double, so a number stored as a Double works: 12.0
        // becomes "12.0", then 12.0, then 12. A non-numeric id throws NumberFormatException.
        activeBean.classTypeId = selectSubject?.get("id").toString().toDouble().toInt()
        if (appModel.userInfo?.oauthDTO != null) {
            AdmissionDataActivity.newIntent(this, activeBean)
        } else {
            BindWeixinActivity.newIntent(this, activeBean)
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.item_vip_select_exam_subject
    }

    override fun requestData(page: Int) {

    }

    /**
     * Casts the generic item and hands it to the typed overload below.
     */
    override fun onItemConvert(holder: ViewHolder, o: Any, i: Int) {
        onItemConvert(holder, o as Map<String, Any>, i)
    }

    fun onItemConvert(holder: ViewHolder, data: Map<String, Any>, position: Int) {
        val nameTv = holder.getView<TextView>(R.id.tv_title)
        val contentTv = holder.getView<TextView>(R.id.tv_content)
        val bgView = holder.getView<ImageView>(R.id.iv_bg)
        val selectView = holder.getView<ImageView>(R.id.iv_subject_select)
        nameTv.text = getSubjectString(appModel.selectExamType, data["subjects"].toString())
        contentTv.text = data["content"].toString()
        showLog("data = $data")
        showLog("selectSubject = $selectSubject")

        // Rows are compared by their "id" values. With nothing selected the right side is null, so
        // no row that has an id gets highlighted.
        if (data["id"]==selectSubject?.get("id")) {
            bgView.setBackgroundResource(R.drawable.shape_black_line_2dp)
            selectView.visibility = View.VISIBLE
        } else {
            bgView.setBackgroundResource(R.drawable.shape_gray_line_2dp)
            selectView.visibility = View.GONE
        }

        // notifyDataSetChanged redraws every row, which clears the outline on the previously
        // selected one.
        holder.itemView.setOnClickListener {
            selectSubject = data
            getAdapter()?.notifyDataSetChanged()
        }
    }
}
