/*
 * Shows a horizontal strip of date cells, each with month, day or a today label, a selection
 * marker and a completion mark. Callers refill it with clear and addItem, then call
 * notifyDataSetChanged, which redraws the cells, picks a default selection and reports it to the
 * listener. selectItem is the shared selection state: clicks and the default pick write it, and
 * convert reads it to draw the marker.
 */
package com.sellatia.cpa.widget.task

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.DateUtil
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.view_task_select_date.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class TaskSelectDateView : FrameLayout {

    var adapter: EmptyAdapter<Item>? = null
    var listData : MutableList<Item>? = null

    init {
        View.inflate(context, R.layout.view_task_select_date, this)
        initRvView()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    private fun initRvView(){

        listData = mutableListOf()
        adapter = object : EmptyAdapter<Item>(context, R.layout.layout_task_select_date, listData) {
            override fun convert(holder: ViewHolder, data: Item, position: Int) {
                //initView
                var tvMonth = holder.getView<TextView>(R.id.tv_month)
                var tvDay = holder.getView<TextView>(R.id.tv_day)
                var vSelect = holder.getView<View>(R.id.v_select)
                var ivComplete = holder.getView<View>(R.id.iv_complete)

                try {
                    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    val date1 = formatter.parse(data.date)
                    val cal = Calendar.getInstance()
                    cal.setTime(date1)
                    // Calendar.MONTH is zero-based, so a date whose month field is 03 yields 2 and
                    // is shown as 3月. If parsing fails, the stack trace is printed and both labels
                    // keep their previous text.
                    tvMonth.text = "${cal.get(Calendar.MONTH) + 1}月"

                    if (data.date == DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd")) {
                        tvDay.text = "今"
                    } else {
                        tvDay.text = "${cal.get(Calendar.DATE)}"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The match is by date string, so every item with the same date as selectItem
                // shows the marker.
                if ( selectItem?.date == (data.date)) {
                    vSelect.visibility = View.VISIBLE
                } else {
                    vSelect.visibility = View.INVISIBLE
                }

                if (data.complete) {
                    ivComplete.visibility = View.VISIBLE
                } else {
                    ivComplete.visibility = View.INVISIBLE
                }

                // The listener gets the position captured at bind time, and the whole list is then
                // rebound so the previously selected cell hides its marker.
                holder.itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        selectItem = data
                        mOnItemCheckedListener?.onItemChecked(position, data.date)
                        adapter?.notifyDataSetChanged()
                    }
                })

            }

        }

        rv_content.adapter = adapter
        rv_content.layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    }

    /**
     * These initializers run after the init block, in declaration order, so anything assigned to
     * them during initRvView would be reset to null.
     */
    var selectItem : Item? = null
    var mOnItemCheckedListener: OnItemCheckedListener? = null

    fun addItem(date: String, complete: Boolean){
        addItem(date, complete, false)
    }

    /**
     * The adapter is not notified here, so call notifyDataSetChanged after refilling.
     */
    fun clear(){
        listData?.clear()
        selectItem = null
    }

    fun addItem(date: String, complete: Boolean, select: Boolean){

        if(listData == null){
            listData = mutableListOf()
        }

        // postion is the list size before the append, so items get 0, 1, 2 in insertion order
        // after a clear.
        var item = Item(listData?.size!!, date, complete)

        if(select){
            selectItem = item
        }
        listData?.add(item)
    }

    /**
     * With no selection yet, the item for today is chosen, or the last one if several match.
     * Otherwise the first item is chosen. An empty list leaves nothing selected and the listener
     * is not called. An existing selection is reported again unchanged.
     */
    fun notifyDataSetChanged(){
        adapter?.notifyDataSetChanged()
        if(selectItem == null){
            var todayDateStr = DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd")
            for (item in listData!!){
                if(item.date.equals(todayDateStr)){
                    selectItem = item
                }
            }
        }
        if(selectItem == null){
            selectItem = listData?.firstOrNull()
        }
        if(selectItem != null){
            mOnItemCheckedListener?.onItemChecked(selectItem?.postion!!, selectItem?.date!!)
        }
    }

    fun setOnItemCheckedListener(mOnItemCheckedListener: OnItemCheckedListener) {
        this.mOnItemCheckedListener = mOnItemCheckedListener
    }

    data class Item(var postion : Int, var date: String, var complete : Boolean)

    public interface OnItemCheckedListener{
        fun onItemChecked(index: Int, date: String)
    }
}
