/*
 * Searches exam topics by keyword within one chosen subject and lists the matches, switching
 * between objective and subjective results with two tabs. While the input is empty, a history
 * fragment is shown; a search hides it, shows the result list, saves the key to history and asks
 * DataManager for the tab's topic type. The selected subject is shared by the search calls and the
 * subject dialog, and a new subject clears the input. Tapping a result needs a login and then
 * loads practice data before opening SearchTopicActivity.
 */
package com.sellatia.cpa.ui.home.search

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.ExamPointTopicBean
import com.sellatia.cpa.mvp.bean.ExamTypeBean
import com.sellatia.cpa.mvp.bean.search.TopicSearchBean
import com.sellatia.cpa.ui.study.StudyPlanActivity
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ListSelectBottomDialog
import com.sellatia.cpa.widget.ShowTopicView
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_topic_search.*

class TopicSearchActivity : BaseRecycleActivity<TopicSearchBean>() {

    companion object {
        /**
         * 构建意图
         */
        fun newIntent(context: Context, subject: ExamTypeBean.Subject?) {
            // The subject extra is optional; initView falls back to the first child of the app's
            // selected exam type when it is absent.
            val intent = Intent(context, TopicSearchActivity::class.java)
            subject?.let {
                intent.putExtra("subject", it)
            }
            context.startActivity(intent)
        }
    }

    override fun getItemLayout(): Int {
        return R.layout.item_home_topic_search
    }

    override fun layoutId(): Int {
        return R.layout.activity_topic_search
    }

    /**
     * 历史搜索记录fragment
     */
    var fragmentHistory: SearchHistoryFragment? = null

    /**
     * 当前选择的专业
     */
    var selectSubject: ExamTypeBean.Subject? = null

    // Paging and pull-to-refresh are off because each search delivers its whole result list in one
    // setData call; requestData is therefore left empty.
    override fun initView() {
        super.initView()
        setLoadMoreAble(false)
        setRefreshAble(false)
        initTabLayout()
        initSubjectSelectView()
        findViewById<LinearLayout>(R.id.ll_root)?.setBackgroundResource(R.color.white)
        fragmentHistory = supportFragmentManager.findFragmentById(R.id.fragment_history) as SearchHistoryFragment

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // This only switches back to history when the text becomes empty; typing text does not
            // show results until a search is triggered.
            override fun afterTextChanged(s: Editable?) {
                val text = findViewById<EditText>(R.id.et_search).text.toString()
                if (StringUtils.isEmpty(text)) {
                    findViewById<FrameLayout>(R.id.fl_search_history).visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.fl_search_result).visibility = View.GONE
                }
            }
        })
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            onSearchPressed()
        }
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Returning true consumes the keyboard's search action; any other action returns
                // false so the default handling still runs.
                return when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        onSearchPressed()
                        return true
                    }
                    else -> false
                }
            }
        })

        // 恢复搜索的专业
        val subject = intent.getSerializableExtra("subject") as ExamTypeBean.Subject?
        onSelectSubject(
                subject ?: appModel.selectExamType.children[0]
        )
    }

    /**
     * 初始化标签页
     */
    private fun initTabLayout() {
        val mTitles = arrayOf("客观题", "主观题")
        val mTabEntities = ArrayList<CustomTabEntity>()
        for (title in mTitles) {
            mTabEntities.add(StudyPlanActivity.TabEntity(title))
        }
        tab_layout.setTabData(mTabEntities)
        tab_layout.currentTab = 0
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            // Changing tabs with a non-empty key reruns the same key against the other topic type,
            // so the list always matches the current tab.
            override fun onTabSelect(position: Int) {
                // 如果已经开始过搜索直接刷新数据
                if (!StringUtils.isEmpty(getInputKey())) {
                    findViewById<FrameLayout>(R.id.fl_search_history).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_search_result).visibility = View.VISIBLE
                    searchKey(getInputKey())
                    hideKeyboard()
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    private fun onSearchPressed() {
        // getInputKey trims the text, so input of only spaces counts as empty and shows the toast
        // instead of searching.
        if ("" != getInputKey()) {
            findViewById<FrameLayout>(R.id.fl_search_history).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_search_result).visibility = View.VISIBLE
            searchKey(getInputKey())
            hideKeyboard()
        } else {
            showToast("搜索内容不能为空")
        }
    }

    private fun onSelectSubject(mSubject: ExamTypeBean.Subject?) {
        // Subjects are compared by dictCode, so picking the current subject again keeps the input.
        // On the first call selectSubject is null, so any subject with a dictCode is applied.
        if (this.selectSubject?.dictCode != mSubject?.dictCode) {
            this.selectSubject = mSubject
            findViewById<TextView>(R.id.tv_subject).text = mSubject?.dictCodeDescription

            // 清空搜索文本
            findViewById<EditText>(R.id.et_search).setText("")
        }
    }


    /**
     * 外部输入关键词并搜索
     */
    fun inputAndSearch(inputKey: String) {
        // setText fires the TextWatcher before the search, and the cursor is moved to the end
        // after it, so the field shows the key ready for editing.
        try {
            // 先将内容输入框重置
            findViewById<EditText>(R.id.et_search)?.setText(inputKey)
            onSearchPressed()
            // 将光标置后
            findViewById<EditText>(R.id.et_search)?.setSelection(inputKey.length)
        } catch (e: Exception) {
        }
    }

    // The key is saved and the history fragment refreshed before the request, so the new key
    // appears in history even when the search fails.
    private fun searchKey(key: String) {
        // 保存历史搜索
        SearchHelper.addHistory(key)
        setPage(1)
        refreshSearchHistory()

        // Tab 0 is objective topics (searchOtopic) and tab 1 is subjective (searchStopic). Both
        // use selectSubject!!, which initView sets through onSelectSubject before any search can
        // run.
        if (tab_layout.currentTab == 0) {
            // 客观题
            DataManager.getInstance().searchOtopic(key, selectSubject!!.dictCode).subscribe(object : DataHelper.OnResultListener<List<TopicSearchBean>> {
                // setData replaces the list with the returned items, and an empty list shows the
                // custom empty view.
                override fun onSuccess(response: BaseResponse<List<TopicSearchBean>>) {
                    setData(response.data)
                }

                // overLoad ends the base class's loading state so the list does not stay waiting
                // after a failure.
                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }
            })
        } else {
            DataManager.getInstance().searchStopic(key, selectSubject!!.dictCode).subscribe(object : DataHelper.OnResultListener<List<TopicSearchBean>> {
                override fun onSuccess(response: BaseResponse<List<TopicSearchBean>>) {
                    setData(response.data)
                }

                override fun onFail(code: Int?, message: String?) {
                    showToast(message)
                    overLoad()
                }
            })
        }
    }

    /**
     * 刷新搜索历史记录
     */
    fun refreshSearchHistory() {
        fragmentHistory?.refresh()
    }

    override fun requestData(page: Int) {
    }

    override fun onItemConvert(holder: ViewHolder, data: TopicSearchBean, position: Int) {
        val stv_content = holder.getView<ShowTopicView>(R.id.stv_content)
        val tv_choice_count = holder.getView<TextView>(R.id.tv_choice_count)
        val item_root = holder.getView<View>(R.id.item_root)

        // optionType is non-null only for objective items and stype for subjective ones, so these
        // fields decide how the row is labelled. For example, optionType 1 with topicNumber 5
        // gives "单选：5", and any other optionType gives "多选：5".
        if (data.optionType != null) {
            // 客观题
            stv_content.setTopicContent(data.title)

            if (data.optionType == 1) {
                tv_choice_count.text = "单选：${data.topicNumber}"
            } else {
                tv_choice_count.text = "多选：${data.topicNumber}"
            }
        } else if (data.stype != null) {
            // 主观题
            stv_content.setTopicContent(data.title)
            tv_choice_count.text = "${data.topicTypeContent}：${data.topicNumber}"
        }

        // checkLogin gates the jump, so a user who is not logged in never triggers the
        // continuePractice request.
        item_root.setOnClickListener {
            if (checkLogin()) {
                goTopicPage(data)
            }
        }
    }

    /**
     * 跳转答题页
     */
    private fun goTopicPage(data: TopicSearchBean) {
        showLoadingDialog()
        var subjectType = ""
        var chapters = ""

        // The item id goes into subjectType for objective topics and into chapters for subjective
        // ones, and the other argument stays empty. For example, objective id 42 is sent as ("42",
        // "").
        if (data.optionType != null) {
            // 客观题
            subjectType = "" + data.id
        } else if (data.stype != null) {
            // 主观题
            chapters = "" + data.id
        }

        // The loading dialog shown above is dismissed on both success and failure. Only a
        // successful response opens SearchTopicActivity with the returned topic data.
        DataManager.getInstance().continuePractice(subjectType, chapters).subscribe(object : DataHelper.OnResultListener<ExamPointTopicBean> {
            override fun onSuccess(response: BaseResponse<ExamPointTopicBean>) {
                dismissLoadingDialog()
                SearchTopicActivity.newIntent(this@TopicSearchActivity, response.data)
            }

            override fun onFail(code: Int?, message: String?) {
                showToast(message)
                dismissLoadingDialog()
            }
        })
    }

    // Replaces the adapter's default empty layout with a search-specific message and image.
    override fun setEmptyView(adapter: EmptyAdapter<TopicSearchBean>?) {
        adapter?.setEmptyView(R.layout.layout_empty_view) { holder ->
            holder.setText(R.id.tv_empty, "搜索结果为空，请重新输入搜索条件")
            val ivEmpty = holder.getView<ImageView>(R.id.iv_empty)
            ivEmpty.setImageResource(R.mipmap.pic_search_empty)
        }
    }

    /**
     * 初始化选择的专业
     */
    private fun initSubjectSelectView() {
        tv_subject.setOnClickListener {
            showSelectSubjectDialog()
        }
    }

    /**
     * 显示选择的科目
     */
    private fun showSelectSubjectDialog() {
        // Items are added in the same order as subjectList, so the position passed back by the
        // dialog indexes subjectList directly.
        var mItems = ArrayList<ListSelectBottomDialog.Item>()
        var subjectList = appModel.selectExamType.getChildren()
        for (subject in subjectList) {
            var item = object : ListSelectBottomDialog.Item() {
                override fun getContentString(): String {
                    return subject.dictCodeDescription
                }
            }

            // The current subject is pre-marked by dictCode so the dialog shows which one is
            // active.
            if (subject.dictCode == selectSubject?.dictCode) {
                item.isSelect = true
            }

            mItems.add(item)
        }
        var dialog = ListSelectBottomDialog(mItems, object : ListSelectBottomDialog.OnItemClick {
            override fun onItemClick(mItem: ListSelectBottomDialog.Item, position: Int) {
                // Routing through onSelectSubject means choosing the active subject again changes
                // nothing, while choosing a new one clears the input and shows history.
                onSelectSubject(subjectList[position])
            }
        })
        dialog.show(supportFragmentManager, "showSelectSubjectDialog")
    }

    // All search paths and the tab listener read the key through this method, so they share the
    // same trimming.
    fun getInputKey(): String {
        return findViewById<EditText>(R.id.et_search).text.toString().trim()
    }
}
