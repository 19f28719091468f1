/*
 * Lets the user pick one tag in each of up to two tag groups fetched from the server, then saves
 * the choices. initView starts the fetch. On success the fetch stores the group list and fills one
 * label and one list per group. Tapping a tag writes its id into that group's selectId. onCommit
 * requires a selection in every stored group before saving, then posts a "user_tag_change" event
 * and goes to the main screen, while skip only closes the screen.
 */
package com.sellatia.cpa.ui.study

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.event.EventUserTagChange
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.UserTagsBean
import com.sellatia.cpa.util.SPUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

class ConfigurationLabelActivity : BaseActivity() {


    override fun layoutId(): Int {
        return R.layout.activity_configuration_label;
    }

    /**
     * The top bar is used as the title-bar offset, with dark status-bar font over a white
     * navigation bar.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).titleBar(this.findViewById<ConstraintLayout>(R.id.cl_top_view)).navigationBarColor(com.sellatia.cpa.R.color.white).statusBarDarkFont(true).init()

    }

    override fun initView() {
        getUserTags()

        this.findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            onCommit()
        }

        this.findViewById<TextView>(R.id.tv_skip).setOnClickListener {
            finish()
        }

        // The guide flag is recorded as soon as the screen is built, whether the user later
        // commits or skips.
        SPUtils.getInstance().setGuideShow("set_user_tag", true)
    }

    override fun loadData() {

    }

    /**
     * Holds the same group objects that the tag lists mutate, so onCommit reads the user's picks
     * from here. It stays null until the fetch succeeds, and a failed fetch leaves it null, so
     * commit then does nothing.
     */
    var mUserTagsBean: List<UserTagsBean>? = null
    private fun getUserTags() {
        DataManager.getInstance().getUserTags("2,1").subscribe(object : DataHelper.OnResultListener<List<UserTagsBean>> {
            override fun onSuccess(t: BaseResponse<List<UserTagsBean>>) {
                setUserTagsBeanData(t.data)
            }

            override fun onFail(errorCode: Int?, errorMsg: String?) {

            }
        })
    }

    /**
     * Only the groups at index 0 and 1 get a label and a list, and each label reads typeName
     * followed by a colon.
     */
    private fun setUserTagsBeanData(data: List<UserTagsBean>) {
        this.mUserTagsBean = data
        for ((index, bean) in data.withIndex()) {
            if (index == 0) {
                val tv = this.findViewById<TextView>(R.id.tv_1)
                tv.text = bean.typeName + ":"
                val rv = this.findViewById<RecyclerView>(R.id.rv_1)
                initRvView(rv, bean)
            } else if (index == 1) {
                val tv = this.findViewById<TextView>(R.id.tv_2)
                tv.text = bean.typeName + ":"
                val rv = this.findViewById<RecyclerView>(R.id.rv_2)
                initRvView(rv, bean)
            }
        }
    }


    private fun initRvView(recyclerView: RecyclerView, mUserTagsBean: UserTagsBean) {
        val list = mUserTagsBean.tags
        // A group whose tags are null or empty leaves its RecyclerView without an adapter.
        if (list == null || list.isEmpty()) return
        recyclerView.adapter = object : EmptyAdapter<UserTagsBean.Tags>(this, R.layout.item_configuration_label_tag, mUserTagsBean.tags) {
            override fun convert(holder: ViewHolder?, bean: UserTagsBean.Tags, index: Int) {
                val tvName = holder!!.getView<TextView>(R.id.tv_name)
                tvName.text = bean.content
                // A tag is highlighted only when its id equals the group's selectId. For example,
                // with selectId 5 the tag with id 5 gets the yellow background and all others
                // gray; with selectId null every tag is gray.
                val curId = mUserTagsBean.selectId
                val beanId = bean.id
                if (curId != null && curId == beanId) {
                    tvName.setBackgroundResource(com.sellatia.cpa.R.drawable.shape_light_yellow_bg_26dp)
                } else {
                    tvName.setBackgroundResource(com.sellatia.cpa.R.drawable.shape_gray_bg_26dp)
                }

                // Selecting replaces the group's previous choice and redraws the whole list, so
                // the old highlight turns gray.
                tvName.setOnClickListener {
                    mUserTagsBean.selectId = bean.id
                    recyclerView.adapter?.notifyDataSetChanged()
                }


            }
        }
        recyclerView.layoutManager = RecyclerViewNoBugLinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private fun onCommit() {
        // Nothing happens before tags have loaded or when the server returned no groups.
        if (mUserTagsBean == null || mUserTagsBean!!.isEmpty()) return
        // The first group without a selection stops the commit with a toast naming that group's
        // typeName, and no request is sent.
        for (bean in mUserTagsBean!!) {
            if (bean.selectId == null) {
                showToast("请选择${bean.typeName}标签")
                return
            }
        }

        DataManager.getInstance().saveUserTags(mUserTagsBean).subscribe(object : DataHelper.OnResultListener<Void> {
            override fun onFail(errorCode: Int?, errorMsg: String?) {
                showToast(errorMsg)

            }

            // On success the tag-change event is posted before moving to the main screen with
            // "type_study" and closing this one.
            override fun onSuccess(t: BaseResponse<Void>) {
                showToast(t.msg)
                postEvent(EventUserTagChange(), "user_tag_change")
                intentToMain("type_study")
                finish()
            }

        })




    }
}
