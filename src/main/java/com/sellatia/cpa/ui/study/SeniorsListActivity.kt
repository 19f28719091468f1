/*
 * Lists seniors, filtered by a pass-plan type. requestData fetches the list for the current exam
 * type and the stored type; a success goes to setData, and a failure shows a toast and calls
 * overLoad. Load-more is switched off, so each request returns the whole list. Tapping tv_all
 * opens a bottom dialog that is built once. Picking an option there updates type and the label,
 * then calls refresh. onItemConvert binds each row and handles taps on it.
 */
package com.sellatia.cpa.ui.study

import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.study.SeniorsBean
import com.sellatia.cpa.mvp.bean.study.TypeItem
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import com.sellatia.cpa.widget.study.StudyTagView
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_seniors_list.*

class SeniorsListActivity : BaseRecycleActivity<SeniorsBean>() {
    // Kept after the first build, so later openings reuse the same dialog and its options.
    var dialog: DialogFragment? = null
    // 0 matches the "全部" option and 1–5 match the year-plan options. It is sent to seniorFrontList
    // together with appModel.selectExamType.dictCode.
    var type = 0

    private fun getSeniorsListData(type: Int) {
        DataManager.getInstance()
                .seniorFrontList(appModel.selectExamType.dictCode, type)
                .subscribe(object : DataHelper.OnResultListener<Any?> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        overLoad()
                    }

                    override fun onSuccess(response: BaseResponse<Any?>) {
                        // The response data is cast straight to a list of SeniorsBean and handed
                        // to the base class.
                        setData(response.data as List<SeniorsBean>)
                    }
                })
    }

    private fun showSelectTagDialog() {
        // "全部" is marked as selected only here, when the dialog is first created.
        if (dialog == null) {
            val options = arrayListOf<com.sellatia.cpa.mvp.bean.study.TypeItem>()
            val allItem = TypeItem("全部", 0)
            allItem.isSelect = true
            options.add(allItem)
            options.add(TypeItem("1年过考计划", 1))
            options.add(TypeItem("2年过考计划", 2))
            options.add(TypeItem("3年过考计划", 3))
            options.add(TypeItem("4年过考计划", 4))
            options.add(TypeItem("5年过考计划", 5))
            dialog = ListSelectBottomDialog(options.toMutableList(), object : ListSelectBottomDialog.OnItemClick {
                override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                    // Only TypeItem entries change the filter; any other Item type is ignored.
                    if (mItem is TypeItem){
                        type = mItem.type
                        tv_all.text = mItem.str
                        refresh()
                    }
                }
            })
        }
        dialog?.show(supportFragmentManager, "showSelectTagDialog")
    }

    override fun getItemLayout(): Int {
        return R.layout.item_seniors_list
    }

    override fun initView() {
        super.initView()
        // With paging off, the page argument of requestData is never used.
        setLoadMoreAble(false)
        tv_all.setOnClickListener {
            showSelectTagDialog()
        }
        setTitleText("学霸带学")
    }

    override fun onItemConvert(holder: ViewHolder, data: SeniorsBean, position: Int) {
        val avatar = holder.getView<ImageView>(R.id.civ_avatar)
        val studyNumber = holder.getView<TextView>(R.id.tv_study_number)
        val tagView = holder.getView<StudyTagView>(R.id.ll_tag)
        val tv_description = holder.getView<TextView>(R.id.tv_description)
        val tv_name = holder.getView<TextView>(R.id.tv_name)
        Glide.with(this).load(data.avatar).into(avatar)
        // For example, a studyNumber of 35 shows "35人跟学".
        studyNumber.text = "${data.studyNumber}人跟学"
        tagView.setTagList(data.tags)
        tv_description.text = data.descriptionText
        tv_name.text = data.name
        holder.itemView.setOnClickListener{
            // The view is logged with the source label "学霸列表页" before the senior's id is passed to
            // SeniorsDetailActivity.newIntent.
            SellaTiaCollect.excellenterView(this, data.name, data.id, "学霸列表页")
            SeniorsDetailActivity.newIntent(this,data.id)
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_seniors_list
    }

    // page is ignored; every request reloads the list for the current type.
    override fun requestData(page: Int) {
        getSeniorsListData(type)
    }

}
