/*
 * Lists courses page by page, showing each course's name and a status label chosen by its type.
 * requestData fetches one page through DataManager and hands the list to the base class's setData.
 * onItemConvert then binds each row into the item layout. On failure, the server message is shown
 * as a toast and overLoad is called.
 */
package com.sellatia.cpa.ui.course

import android.widget.ImageView
import android.widget.TextView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.course.CourseDetailBean
import com.sellatia.cpa.ui.course.purchased.NetDiskCourseActivity
import com.zhy.adapter.recyclerview.base.ViewHolder

class CourseTestActivity : BaseRecycleActivity<CourseDetailBean>() {
    override fun getItemLayout(): Int {
        return R.layout.item_own_course_catalog_section_course
    }

    override fun onItemConvert(holder: ViewHolder, data: CourseDetailBean, position: Int) {
        val tvSectionName = holder.getView<TextView>(R.id.tv_section_name)
        val tvName = holder.getView<TextView>(R.id.tv_name)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val tvLastLearn = holder.getView<TextView>(R.id.tv_last_learn)
        val ivPlaying = holder.getView<ImageView>(R.id.iv_playing)
        tvSectionName.text = data.name
        // Type 1 rows are labelled as own courses. Any other type is labelled as a net-disk
        // course, and clicking it opens NetDiskCourseActivity with only the course id.
        if (data.type == 1){
            tvStatus.text = "自有课程"
            holder.itemView.setOnClickListener{
                addCourse(data.id)
            }
        }else{
            tvStatus.text = "网盘课程"
            holder.itemView.setOnClickListener {
                NetDiskCourseActivity.newIntent(this, data.id, null,
                    null, null)
            }
        }
    }

    private fun addCourse(id: Long) {
    }

    override fun requestData(page:Int){
        DataManager.getInstance().getAllCourse(page).subscribe(object : DataHelper.OnResultListener<ListBean<CourseDetailBean>>{
            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                // overLoad is called only on failure; the success path ends with setData.
                overLoad()
            }

            override fun onSuccess(response: BaseResponse<ListBean<CourseDetailBean>>) {
                setData(response.data.list)
            }

        })
    }
}
