/*
 * Lists the chapters of the selected exam type and subject as a two-column grid of cards, in one
 * of two modes chosen by the "type" extra. initView reads that extra first, sets the title for the
 * mode and installs the grid. requestData then fetches the whole chapter list in one call, since
 * load-more is turned off. Each card shows the chapter name, a completed/total count and a
 * background chosen by position. Tapping a card opens SubjectiveSelectionListActivity with that
 * chapter and the same type.
 */
package com.sellatia.cpa.ui.subjective

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseRecycleActivity
import com.sellatia.cpa.mvp.BaseResponse
import com.sellatia.cpa.mvp.DataHelper
import com.sellatia.cpa.mvp.DataManager
import com.sellatia.cpa.mvp.bean.SubjectiveSelectionBean
import com.sellatia.cpa.util.AppUtils
import com.sellatia.cpa.util.SubjectSelectionImageUtil
import com.zhy.adapter.recyclerview.base.ViewHolder

class SubjectiveSelectionActivity : BaseRecycleActivity<SubjectiveSelectionBean>() {

    companion object {
        const val TYPE_NOMAL = 1
        const val TYPE_QUICK = 2
        /**
         * Starts the screen itself and returns nothing. The type travels under the "type" key;
         * initView falls back to TYPE_NOMAL when the key is absent, and any value other than
         * TYPE_NOMAL gets the second title.
         */
        fun newIntent(context: Context, type: Int) {
            val intent = Intent(context, SubjectiveSelectionActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    private var type: Int = TYPE_NOMAL

    private fun getType(): Int {
        return type
    }

    override fun getItemLayout(): Int {
        return R.layout.item_subjective_selection
    }

    override fun initView() {
        super.initView()
        type = intent.getIntExtra("type", TYPE_NOMAL)
        setLoadMoreAble(false)
        if (type == TYPE_NOMAL) {
            setTitleText(R.string.str_home_subjective)
        } else {
            setTitleText("速刷题")
        }


        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With no list data every position spans both columns, so any row shown then fills the
            // width; once data arrives each card takes one of the two spans.
            override fun getSpanSize(position: Int): Int {
                if (getListData() == null || getListData()!!.isEmpty()) {
                    return 2
                } else {
                    return 1
                }
            }

        }
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)
        mRecyclerView.layoutManager = gridLayoutManager
        mRecyclerView.setPadding(AppUtils.dp2px(this, 12.0f), 0, AppUtils.dp2px(this, 12.0f), 0)
    }


    override fun requestData(page: Int) {
        // The page argument is not forwarded: the request uses only the selected exam type code,
        // the subject code and the mode.
        DataManager.getInstance()
                .getSubjectiveSelection(appModel.selectExamType.dictCode, appModel.selectSubject.dictCode, getType())
                .subscribe(object : DataHelper.OnResultListener<List<SubjectiveSelectionBean>> {
                    override fun onFail(code: Int?, message: String?) {
                        showToast(message)
                        overLoad()
                    }

                    override fun onSuccess(response: BaseResponse<List<SubjectiveSelectionBean>>) {
                        setData(response.data)
                    }

                })

    }

    override fun onItemConvert(holder: ViewHolder, bean: SubjectiveSelectionBean, position: Int) {
        val tvTitle: TextView = holder.getView(R.id.tv_title)
        val tvContent: TextView = holder.getView(R.id.tv_content)
        val ivBg: ImageView = holder.getView(R.id.iv_bg)
        tvTitle.text = bean.chapterName
        tvContent.text = "完成" + bean.completedNum + "/" + bean.totalNum
        ivBg.setImageResource(SubjectSelectionImageUtil.getImageRes(position))
        holder.itemView.setOnClickListener {
            SubjectiveSelectionListActivity.newIntent(this, bean, getType())
        }
    }

}
