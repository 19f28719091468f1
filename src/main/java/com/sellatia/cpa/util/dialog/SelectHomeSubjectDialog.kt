/*
 * A bottom dialog where the user picks one subject from tabs and exactly two topic types in it,
 * then saves that choice to the app's home study cache and broadcasts it. initTab seeds the
 * selection from the saved cache and builds one tab per child of the selected exam type.
 * refreshSelectType loads the current subject's types, requesting each subject from DataManager
 * only once per view and reusing cacheTypeMap after that. Selections are kept per subject in
 * selectTypeMap, so switching tabs keeps each subject's picks. The adapter reads and changes them
 * through getSelectType.
 */
package com.sellatia.cpa.util.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.sellatia.cpa.MyApplication
import com.sellatia.cpa.R
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.HomePageTopicNumberBean
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import org.simple.eventbus.EventBus

class SelectHomeSubjectDialog :
    BaseBottomDialog() {
    /**
     * Topic-type lists by subject dictCode. Filled by refreshSelectType, so tabbing back to a
     * subject doesn't repeat its request.
     */
    var cacheTypeMap: HashMap<Int, List<HomePageTopicNumberBean.Data>>? = null
    var selectSubject: ExamTypeBean.Subject? = null
    /**
     * Chosen types by subject dictCode, then by Data.type. Because the inner key is the type, each
     * type can be chosen at most once per subject.
     */
    var selectTypeMap: HashMap<Int, HashMap<Int, HomePageTopicNumberBean.Data>>? = null

    /**
     * Backing list handed to the adapter. refreshSelectStudyTypeData replaces its contents in
     * place, so the adapter keeps the same list reference.
     */
    var listData: MutableList<HomePageTopicNumberBean.Data>? = null
    var adpter: EmptyAdapter<HomePageTopicNumberBean.Data>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_home_select_subject, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTab()
        initTypeList()
        view.findViewById<View>(R.id.tv_commit).setOnClickListener {

            // The row click handler caps a subject at two types and this check rejects fewer. So
            // commit goes ahead only with exactly two types, and only for the subject of the
            // current tab. Picks made under other tabs are not saved.
            val selectTypeList = getSelectType()
            if (selectTypeList == null || selectTypeList.isEmpty() || selectTypeList.size < 2) {
                showToast("请选择1个科目的2个板块")
                return@setOnClickListener
            }
            // The shared cache object is updated, persisted, and then posted under the tag
            // "refresh_home_select_subject" for subscribers to that tag.
            val cache = MyApplication.context.homeSelectStudyCache
            cache.selectSubject = selectSubject

            cache.selectTypeList = selectTypeList.values.toMutableList()
            MyApplication.context.saveHomeSelectStudyCache(cache)
            EventBus.getDefault().post(cache, "refresh_home_select_subject")
            dismiss()
        }
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    /**
     * Builds the row adapter over listData. Each row shows its selected state from the current
     * subject's map and toggles that state when tapped.
     */
    private fun initTypeList() {
        listData = ArrayList()
        adpter = object : EmptyAdapter<HomePageTopicNumberBean.Data>(
            context,
            R.layout.item_home_select_subject_type_dialog_list,
            listData
        ) {
            public override fun convert(
                holder: ViewHolder,
                data: HomePageTopicNumberBean.Data,
                position: Int
            ) {
                val tvTitle = holder.getView<TextView>(R.id.tv_title)
                val ivSelect = holder.getView<ImageView>(R.id.iv_select)
                tvTitle.text = data.contentStr
                if (isItemSelect(data)) {
                    ivSelect.visibility = View.VISIBLE
                    tvTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_yellow))
                } else {
                    ivSelect.visibility = View.GONE
                    tvTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                }

                holder.itemView.setOnClickListener {
                    // The map is created the first time a subject is touched, because initTab only
                    // seeds one for the saved subject.
                    if (!selectTypeMap!!.containsKey(selectSubject!!.dictCode)) {
                        val map = HashMap<Int, HomePageTopicNumberBean.Data>()
                        selectTypeMap!!.put(selectSubject!!.dictCode, map)
                    }
                    val map = selectTypeMap?.get(selectSubject!!.dictCode)!!
                    if (isItemSelect(data)) {
                        // 去掉
                        map.remove(data.type)
                    } else {
                        // Example: with types A and B chosen, tapping C shows the toast and
                        // changes nothing. Tapping A removes it, and then C can be added.
                        if (map.size >= 2) {
                            showToast("请选择1个科目的2个板块")
                            return@setOnClickListener
                        }
                        // 添加
                        map.put(data.type, data)
                    }
                    // Every row's highlight depends on the map, so the whole list is redrawn
                    // rather than one row.
                    adpter?.notifyDataSetChanged()
                }
            }
        }
        // The adapter and the layout manager are set on the same RecyclerView, found once for
        // each.
        val rvContent = requireView().findViewById<RecyclerView>(R.id.rv_content)
        rvContent.setAdapter(adpter)
        val layoutManager = RecyclerViewNoBugLinearLayoutManager(
            context, RecyclerView.VERTICAL, false
        )
        val rv_content = requireView().findViewById<RecyclerView>(R.id.rv_content)
        rv_content.setLayoutManager(layoutManager)
    }

    /**
     * Matches on type alone, so a Data object from a fresh fetch still shows as selected if a
     * saved entry has the same type.
     */
    internal fun isItemSelect(data: HomePageTopicNumberBean.Data): Boolean {
        val getSelectTypeList = getSelectType()
        if (getSelectTypeList != null) {
            if (getSelectTypeList.containsKey(data.type)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns null when there is no subject, no map, or no entry yet for the subject. Callers
     * treat null as nothing selected.
     */
    private fun getSelectType(): java.util.HashMap<Int, HomePageTopicNumberBean.Data>? {
        if (selectSubject == null) {
            return null
        }
        if (selectTypeMap == null) {
            return null
        }
        if (selectTypeMap!!.containsKey(selectSubject!!.dictCode)) {
            return selectTypeMap!![selectSubject!!.dictCode]
        }
        return null
    }

    /**
     * Creates new maps on every call, so picks from an earlier view are dropped. The saved cache
     * must hold a subject, since its dictCode is read with !!.
     */
    fun initTab() {
        selectTypeMap = HashMap()
        cacheTypeMap = HashMap()
        val tabEntities = ArrayList<CustomTabEntity>()
        val listSelect = MyApplication.context.selectExamType.children
        val cache = MyApplication.context.homeSelectStudyCache

        selectSubject = cache.selectSubject

        val selectTypeMapDefault = HashMap<Int, HomePageTopicNumberBean.Data>()
        // If the saved list has two entries with the same type, the later one replaces the
        // earlier.
        for (item in cache.selectTypeList) {
            selectTypeMapDefault.put(item.type, item)
        }

        selectTypeMap?.put(selectSubject!!.dictCode, selectTypeMapDefault)

        // Stays 0, the first tab, when the saved subject isn't among the exam type's children.
        var setCurrentTab = 0
        var index = 0
        for (item in listSelect) {
            tabEntities.add(TabEntity(item.dictCodeDescription))
            if (item.dictCode == selectSubject?.dictCode) {
                setCurrentTab = index
            }
            index++
        }
        var tabLayout = requireView().findViewById<CommonTabLayout>(R.id.tab_layout)
        tabLayout.setTabData(tabEntities)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {

                // Changing tabs only swaps the subject and reloads its list. That subject's
                // earlier picks stay in selectTypeMap.
                selectSubject = listSelect.get(position)
                refreshSelectType()
            }

            override fun onTabReselect(position: Int) {}
        })
        tabLayout = requireView().findViewById(R.id.tab_layout)
        tabLayout.setCurrentTab(setCurrentTab)
        // Called directly here so the starting tab's list loads without waiting for a tab-select
        // callback.
        refreshSelectType()
    }

    private fun refreshSelectType() {
        // Cache hit: the stored list is shown at once and no request is made.
        if (cacheTypeMap!!.containsKey(selectSubject!!.dictCode)) {
            val list = cacheTypeMap!!.get(selectSubject!!.dictCode)!!
            refreshSelectStudyTypeData(list)
            return
        }
        // Captured before the request, because selectSubject can change while the request is
        // pending.
        val requestCode = selectSubject!!.dictCode
        //获取首页数据
        DataManager.getInstance()
            .listTopicNumInfo(
                MyApplication.context.selectExamType.dictCode,
                selectSubject!!.dictCode, ""
            )
            .subscribe(object : DataHelper.OnResultListener<HomePageTopicNumberBean> {
                override fun onSuccess(response: BaseResponse<HomePageTopicNumberBean>) {
                    val homePageTopicNumberBean = response.data
                    // Entries are added in a fixed order: otopic, quickOtopic, stopic,
                    // simpleStopic, examPoint, realPaper, mockPaper. quickOtopic is added only
                    // when its totalNum is above 0. The others are added whenever they are
                    // non-null.
                    val list = ArrayList<HomePageTopicNumberBean.Data>()
                    if (homePageTopicNumberBean!!.otopic != null) {
                        list.add(homePageTopicNumberBean.otopic)
                    }
                    if (homePageTopicNumberBean.quickOtopic != null && homePageTopicNumberBean.quickOtopic.totalNum > 0) {
                        list.add(homePageTopicNumberBean.quickOtopic)
                    }
                    if (homePageTopicNumberBean.stopic != null) {
                        list.add(homePageTopicNumberBean.stopic)
                    }
                    if (homePageTopicNumberBean.simpleStopic != null) {
                        list.add(homePageTopicNumberBean.simpleStopic)
                    }
                    if (homePageTopicNumberBean.examPoint != null) {
                        list.add(homePageTopicNumberBean.examPoint)
                    }
                    if (homePageTopicNumberBean.realPaper != null) {
                        list.add(homePageTopicNumberBean.realPaper)
                    }
                    if (homePageTopicNumberBean.mockPaper != null) {
                        list.add(homePageTopicNumberBean.mockPaper)
                    }
                    // The result is stored under the subject it was requested for, and shown only
                    // if that subject is still the current one.
                    cacheTypeMap?.put(requestCode, list)
                    if (selectSubject?.dictCode == requestCode) {
                        refreshSelectStudyTypeData(list)
                    }
                }

                override fun onFail(code: Int?, msg: String?) {
                }
            })
    }

    /**
     * Refills the shared list in place, then notifies the adapter.
     */
    private fun refreshSelectStudyTypeData(list: List<HomePageTopicNumberBean.Data>) {
        listData?.clear()
        listData?.addAll(list)
        adpter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A tab made from a title alone. Both icon ids are 0.
     */
    class TabEntity(var title: String) : CustomTabEntity {
        override fun getTabTitle(): String {
            return title
        }

        override fun getTabSelectedIcon(): Int {
            return 0
        }

        override fun getTabUnselectedIcon(): Int {
            return 0
        }
    }
}
