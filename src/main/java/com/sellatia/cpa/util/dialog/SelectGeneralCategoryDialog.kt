/*
 * Shows a list of GeneralCategory items in a two-column grid inside an alert dialog. newInstance
 * stores the list in the fragment arguments, and initView reads it back and binds it to rv_content
 * through an EmptyAdapter.
 */
package com.sellatia.cpa.util.dialog

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.bean.GeneralCategory
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.dialog_select_type.*

class SelectGeneralCategoryDialog : BaseAlertDialog() {

    private var listData: ArrayList<GeneralCategory>? = null
    private var adapter: EmptyAdapter<GeneralCategory>? = null

    companion object {
        fun newInstance(listData: ArrayList<GeneralCategory>): SelectGeneralCategoryDialog {

            val fragment = SelectGeneralCategoryDialog()
            val bundle = Bundle()
            // The "data" key must match the key read in initView, or the dialog receives no list.
            bundle.putSerializable("data", listData)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun layoutId(): Int {
        return R.layout.dialog_select_type
    }

    override fun initView() {
        // The nullable cast gives null instead of throwing when no arguments or no "data" entry
        // exist.
        listData =
            arguments?.getSerializable("data") as ArrayList<GeneralCategory>?
        adapter = object :
            EmptyAdapter<GeneralCategory>(context, R.layout.item_select_category, listData) {
            override fun convert(holder: ViewHolder, data: GeneralCategory, position: Int) {

            }
        }
        rv_content.adapter = adapter
        // The span count of 2 lays items out in two columns per row.
        rv_content.layoutManager =
            GridLayoutManager(context, 2)
    }

}
