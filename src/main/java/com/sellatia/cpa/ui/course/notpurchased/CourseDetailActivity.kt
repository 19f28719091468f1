/*
 * Sets up a course detail screen with three RecyclerViews (catalog, teachers, comments) and a
 * header tied to MainHeaderBehavior. initView runs the three list setups and then the header
 * setup. Each setup fills its list with five empty-string placeholders and builds an EmptyAdapter
 * whose convert binds nothing, so each row shows its item layout as it is. loadData is empty, and
 * layoutId supplies the layout whose views the synthetic properties reach.
 */
package com.sellatia.cpa.ui.course.notpurchased

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugGridLayoutManager
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.sellatia.cpa.widget.behavior.MainHeaderBehavior
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_course_detail.*

class CourseDetailActivity : BaseActivity() {
    // Nullable until the matching init method assigns it; that same list is handed to the adapter
    // below.
    var listCatalog: MutableList<Any>? = null
    var listTeacher: MutableList<Any>? = null
    var listComment: MutableList<Any>? = null

    var adapterCatalog: EmptyAdapter<Any>? = null
    var adapterTeacher: EmptyAdapter<Any>? = null
    var adapterComment: EmptyAdapter<Any>? = null

    private fun initCatalogRV() {
        // The five empty strings are only placeholder rows, so the catalog shows
        // item_course_catalog five times.
        listCatalog = ArrayList()
        listCatalog?.add("")
        listCatalog?.add("")
        listCatalog?.add("")
        listCatalog?.add("")
        listCatalog?.add("")
        adapterCatalog = object : EmptyAdapter<Any>(this, R.layout.item_course_catalog, listCatalog) {
            override fun convert(holder: ViewHolder, t: Any, position: Int) {

            }
        }
        rv_catalog!!.adapter = adapterCatalog
        rv_catalog!!.layoutManager = RecyclerViewNoBugLinearLayoutManager(this,RecyclerView.VERTICAL,false)
    }


    private fun initTeacherRV() {
        listTeacher = ArrayList()
        listTeacher?.add("")
        listTeacher?.add("")
        listTeacher?.add("")
        listTeacher?.add("")
        listTeacher?.add("")
        adapterTeacher = object : EmptyAdapter<Any>(this, R.layout.item_coure_teacher, listTeacher) {
            override fun convert(holder: ViewHolder, t: Any, position: Int) {

            }
        }
        rv_teacher_instructors!!.adapter = adapterTeacher
        // Teachers use a two-column grid, while the catalog and comment lists are vertical and not
        // reversed.
        rv_teacher_instructors!!.layoutManager = RecyclerViewNoBugGridLayoutManager(this,2)
    }


    private fun initCommentRV() {
        listComment = ArrayList()
        listComment?.add("")
        listComment?.add("")
        listComment?.add("")
        listComment?.add("")
        listComment?.add("")
        adapterComment = object : EmptyAdapter<Any>(this, R.layout.item_course_comment, listComment) {
            override fun convert(holder: ViewHolder, t: Any, position: Int) {

            }
        }
        rv_comment!!.adapter = adapterComment
        rv_comment!!.layoutManager = RecyclerViewNoBugLinearLayoutManager(this,RecyclerView.VERTICAL,false)
    }


    private fun initHeaderView() {
        // The value returned by from is not kept.
        MainHeaderBehavior.from(header)
    }

    override fun initView() {
        initCatalogRV()
        initTeacherRV()
        initCommentRV()
        initHeaderView()
    }

    // Nothing happens here, so the placeholder rows stay as they are.
    override fun loadData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_course_detail
    }
}
