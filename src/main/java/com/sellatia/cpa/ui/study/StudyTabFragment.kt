/*
 * Shows a list of study packages for one subject, switching between all packages and the user's
 * own packages according to a course-tab event. initView reads the subject from the arguments and
 * the current tab from MainActivity, then calls refresh, which leads to requestData. An event-bus
 * subscriber and onSelect update or reuse tabEvent and trigger another refresh. requestData picks
 * the data source from tabEvent and passes the results to setData, and onItemConvert binds each
 * package to a row. tabEvent is read both when loading and when binding, so whether prices show
 * follows the same tab as the loaded list.
 */
package com.sellatia.cpa.ui.study

import android.os.Bundle
import android.text.SpannableString
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleFragment
import com.sellatia.cpa.collect.SellaTiaCollect
import com.sellatia.cpa.event.ChangeHomeCourseTabEvent
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ListBean
import com.sellatia.cpa.mvp.bean.study.StudyPackageBean
import com.sellatia.cpa.ui.MainActivity
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.MyImgSpan
import com.sellatia.cpa.widget.study.StudyTagView
import com.sellatia.cpa.widget.study.StudyUavsWithNameView
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.simple.eventbus.Subscriber

class StudyTabFragment : BaseRecycleFragment<StudyPackageBean>() {

    /**
     * Stays null until initView finds a nonzero argument, and requestData returns early while it
     * is null, so no list is ever loaded without a subject.
     */
    var subject: Int? = null
        private set
    var tabEvent: ChangeHomeCourseTabEvent = ChangeHomeCourseTabEvent.TAB_ALL

    companion object {
        /**
         * The code is stored as a Serializable under "subject" and read back with getInt, and
         * initView treats a value of 0 as if no subject was given.
         */
        fun newInstance(subjectDictCode: Int): StudyTabFragment {
            val bundle = Bundle()
            bundle.putSerializable("subject", subjectDictCode)
            val fragment = StudyTabFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.item_study_home_package
    }

    override fun initView() {
        // Cleared before any loading starts, so the only load comes from the explicit refresh at
        // the end, after subject and tabEvent are set, which requestData needs.
        autoRefresh = false
        arguments?.run {
            val sub = getInt("subject", 0)
            if (sub != 0) {
                this@StudyTabFragment.subject = sub
            }
        }
        val activity = this.activity
        // When hosted by any other activity, tabEvent keeps its default of TAB_ALL.
        if (activity != null && activity is MainActivity) {
            this.tabEvent = activity.tabEvent
        }

        refresh()
    }

    /**
     * The tag has to match the one the event is posted with. A hidden fragment still stores the
     * new tab but does not reload, and picks the tab up on its next refresh, for example through
     * onSelect.
     */
    @Subscriber(tag = "change_home_course_tab")
    fun onCourseTabChange(tabEvent: ChangeHomeCourseTabEvent) {
        this.tabEvent = tabEvent
        if (!isHidden) {
            //延迟刷新
            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.postDelayed({ refresh() }, 100)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemConvert(holder: ViewHolder, data: StudyPackageBean, position: Int) {
        val item = data
        val tvTitle = holder.getView<TextView>(R.id.tv_title)
        val tvNumber = holder.getView<TextView>(R.id.tv_number)
        val stvTab = holder.getView<StudyTagView>(R.id.ll_tag)
        val stuwn = holder.getView<StudyUavsWithNameView>(R.id.sav_lecturer)
        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val tv_practice = holder.getView<TextView>(R.id.tv_practice)
        val tv_practice_unit = holder.getView<TextView>(R.id.tv_practice_unit)

        //学习状态
        when (item.status) {
            // Rows are recycled, so every branch sets the badge's visibility itself: status 1
            // shows the red learning badge, 3 shows the blue complete badge, and 2 or any other
            // value hides it.
            1 -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = getString(R.string.str_study_status_learning)
                tvStatus.setBackgroundResource(R.drawable.shape_study_status_red)
            }
            2 -> {
                tvStatus.visibility = View.GONE
            }
            3 -> {
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = getString(R.string.str_study_status_complete)
                tvStatus.setBackgroundResource(R.drawable.shape_study_status_blue)
            }
            else -> {
                tvStatus.visibility = View.GONE
            }

        }
        //包名称
        tvTitle.text = item.name

        //价格
        if (item.price!=null&&tabEvent == ChangeHomeCourseTabEvent.TAB_ALL) {
            // Price and unit show only on the all-packages tab and only when a price exists, so
            // owned packages never show a price.
            tv_practice_unit.visibility = View.VISIBLE
            tv_practice.visibility = View.VISIBLE
            // String concatenation turns the price into text, so a price of 99 displays as "99".
            tv_practice.text  = ""+item.price
        } else {
            tv_practice_unit.visibility = View.GONE
            tv_practice.visibility = View.GONE
        }

        //人数
        tvNumber.text = "${item.studyNumber}人已学"
        //标签
        stvTab.setTagList(item.tags)
        //讲师头像和姓名
        var list = ArrayList<Any?>()
        if (!item.lecturers.isNullOrEmpty()) {
            for (bean in item.lecturers) {
                list.add(bean.avatar)
            }
        }
        // Receives the lecturer list directly, including when it is null or empty.
        stuwn.setAvatarsList(item.lecturers)

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Both the analytics call and the navigation run only when checkLogin passes. The
                // view event is recorded before the package screen opens, and subject goes along
                // as it is, possibly null.
                if(checkLogin())
                {

                    SellaTiaCollect.studyPackView(requireContext(),
                            item.getPackageName(),
                            item.packageId,
                            null,
                            null,
                            "科目",
                            null,
                            subject)

                    StudyPackageActivity.newIntent(requireContext(),
                            item.packageId,
                            null,
                            null)
                }

            }
        })
    }

    /**
     * Reloads with whatever tabEvent currently holds, including a change that arrived while the
     * fragment was hidden.
     */
    fun onSelect(){
       refresh()
    }

    override fun requestData(page: Int) {
        if (this.subject == null) {
            return
        }

        // The owned-packages request takes no page number, so load-more is turned off and each
        // response replaces the whole list.
        if (this.tabEvent == ChangeHomeCourseTabEvent.TAB_MY) {
            //已有包
            setLoadMoreAble(false)
            DataManager.getInstance()
                    .selectUserPackages(appModel.selectExamType.dictCode, subject!!)
                    .subscribe(object : DataHelper.OnResultListener<Any> {
                        override fun onSuccess(response: BaseResponse<Any>) {
                            setData(response.data as List<StudyPackageBean>?)
                        }

                        // On failure the message is shown and the list is set to empty before
                        // overLoad is called, and both branches use this same sequence.
                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                            setData(null)
                            overLoad()
                        }
                    })
        } else {
            // The all-packages request is paged, so load-more is turned back on, and the page
            // argument selects which slice is fetched.
            setLoadMoreAble(true)
            //全部包
            DataManager.getInstance()
                    .packageFrontList(appModel.selectExamType.dictCode, subject!!, page)
                    .subscribe(object : DataHelper.OnResultListener<ListBean<StudyPackageBean>> {
                        override fun onSuccess(response: BaseResponse<ListBean<StudyPackageBean>>) {
                            setData(response.data.list)
                        }

                        override fun onFail(code: Int?, message: String?) {
                            showToast(message)
                            setData(null)
                            overLoad()
                        }
                    })
        }

    }

    override fun setEmptyView(adapter: EmptyAdapter<StudyPackageBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view,
                EmptyAdapter.ConvertEmptyView { holder ->
                    holder.setText(R.id.tv_empty, "学习内容准备中")
                })
    }

    /**
     * The image span covers characters 0 to 3 of the placeholder, which is exactly "VIP". For the
     * name "Audit", the text "VIP Audit" has "VIP" drawn as the tag image, followed by the space
     * and the name as plain text.
     */
    fun setVipTag(textView: TextView, name: String) {
        val vipTag = MyImgSpan(requireContext(), R.mipmap.ic_package_vip_tag)
        /**
         * 占位符
         */
        val tag = "VIP $name"
        val spannableString = SpannableString(tag)
        spannableString.setSpan(vipTag, 0, 3, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
    }
}
