/*
 * Shows one feedback record that arrives as a serialized "data" extra in the launching Intent.
 * initView reads the extra and builds the picture grid first. It then fills the texts and pictures
 * through setData, but only when the extra was present. Pictures come from a comma-separated URL
 * string that is split into listPic, the list the grid adapter reads, and tapping a thumbnail
 * opens it in a dialog. Most methods wrap their body in a LogSaveManager record plus MonitorTime
 * start and end calls.
 */
package com.sellatia.cpa.ui.feedback

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.sellatia.cpa.R
import com.sellatia.cpa.base.BaseActivity
import com.sellatia.cpa.mvp.bean.FeedListBean
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.util.dialog.ShowPicDialog
import com.sellatia.cpa.widget.RecyclerViewNoBugGridLayoutManager
import com.sellatia.logsave.LogSaveManager
import com.sellatia.logsave.monitor.MonitorTime
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_feedback_detail.*

class FeedbackDetailActivity : BaseActivity() {
    // Set once in initView from the Intent extra; it stays null when the extra is missing, and
    // then setData is never called.
    private var data: FeedListBean? = null

    // Backing list handed to adapterPic at construction; setData refills this same instance and
    // notifies the adapter, so it must not be replaced by a new list.
    private var listPic: MutableList<String>? = null
    private var adapterPic: EmptyAdapter<String>? = null

    private fun initRvPic() {
        LogSaveManager.getInstance().record(Log.INFO, "/FeedbackDetailActivity", "method:initRvPic")
        MonitorTime.start()
        listPic = ArrayList()
        // Each cell loads its URL into iv_pic with Glide, and a tap opens a ShowPicDialog for that
        // same URL.
        adapterPic = object : EmptyAdapter<String>(this, R.layout.item_feedback_pic, listPic) {
            override fun convert(holder: ViewHolder, url: String, position: Int) {
                val ivPic = holder.getView<ImageView>(R.id.iv_pic)
                holder.itemView.setOnClickListener { view: View? ->
                    val dialog = ShowPicDialog(url)
                    dialog.show(supportFragmentManager, "ShowPicDialog")
                }
                showLog("url = $url")
                Glide.with(this@FeedbackDetailActivity)
                    .load(url)
                    .into(ivPic)
            }
        }
        rv_pic.setLayoutManager(RecyclerViewNoBugGridLayoutManager(this, 3))
        rv_pic.setAdapter(adapterPic)
        MonitorTime.end("com/sellatia/cpa/ui/feedback/FeedbackDetailActivity", "method:initRvPic")
    }

    private fun setData(data: FeedListBean?) {
        LogSaveManager.getInstance().record(Log.INFO, "/FeedbackDetailActivity", "method:setData")
        MonitorTime.start()
        tv_type.setText(data?.typeConfigContent)
        tv_content.setText(data?.content)
        // The !! throws on a null record; initView only calls this method after checking data for
        // null.
        tv_time.setText(DateUtil.mill2DateMin(data!!.createTime))
        val builder = SpannableStringBuilder()
        builder.append("处理详情：")
        // The span covers index 0 to the builder's current length, which is just the prefix, so
        // the status text appended to tv_result afterwards keeps the view's own color.
        builder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_gray)),
            0,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // append keeps any text already in tv_result, so the colored prefix is added after it
        // rather than replacing it.
        tv_result.append(builder)
        // Status 1 adds a fixed pending text and status 2 adds the operator's reply; any other
        // status leaves only the prefix.
        if (data.status == 1) {
            tv_result.append("处理中")
        } else if (data.status == 2) {
            tv_result.append(data.operatorContent)
        }

        if (StringUtils.isEmpty(data.imgUrls)) {
            rv_pic.setVisibility(View.GONE)
        } else {
            rv_pic.setVisibility(View.VISIBLE)
            val s = data.imgUrls
            // For example, "a.jpg,b.jpg" yields two cells, while "a.jpg," yields "a.jpg" plus an
            // empty string, which still gets a cell.
            val mList: List<String> = s.split(",")
            // Clearing before addAll keeps repeated calls from stacking URLs; the ?. calls do
            // nothing if initRvPic has not run yet.
            listPic?.clear()
            listPic?.addAll(mList)
            adapterPic?.notifyDataSetChanged()
        }
        MonitorTime.end("com/sellatia/cpa/ui/feedback/FeedbackDetailActivity", "method:setData")
    }

    override fun initView() {
        LogSaveManager.getInstance().record(Log.INFO, "/FeedbackDetailActivity", "method:initView")
        MonitorTime.start()
        setTitleText(getString(R.string.str_feedback_detail))
        // The cast yields null when the extra is absent, and throws ClassCastException if the
        // extra holds another type.
        data = getIntent().getSerializableExtra("data") as FeedListBean?
        initRvPic()
        if (data != null) {
            setData(data)
        }
        MonitorTime.end("com/sellatia/cpa/ui/feedback/FeedbackDetailActivity", "method:initView")
    }

    override fun layoutId(): Int {
        LogSaveManager.getInstance().record(Log.INFO, "/FeedbackDetailActivity", "method:layoutId")
        MonitorTime.start()
        return R.layout.activity_feedback_detail
    }

    override fun loadData() {
        LogSaveManager.getInstance().record(Log.INFO, "/FeedbackDetailActivity", "method:loadData")
        MonitorTime.start()
        MonitorTime.end("com/sellatia/cpa/ui/feedback/FeedbackDetailActivity", "method:loadData")
    }

    companion object {
        /**
         * Starts the activity itself and returns nothing; the record travels under the "data" key
         * that initView reads back.
         */
        fun newIntent(context: Context, data: FeedListBean) {
            val intent = Intent(context, FeedbackDetailActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
