/*
 * Draws a horizontal, single-selection strip of items in a RecyclerView, with subclasses supplying
 * the item layout and how rows look when bound, selected or unselected. Each constructor inflates
 * the same container, creates an EmptyAdapter over listData and attaches it with a horizontal
 * layout manager. selectIndex is the only selection state: every bind compares it with the row's
 * position. A tap on a different row updates it, rebinds all rows and then notifies the
 * OnItemCheckedListener. setData refills the list in place, and setSelectIndex moves the selection
 * without notifying the listener.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.ArrayList

abstract class BaseHorizontal<T> : FrameLayout {

    /**
     * Starts at 0, so the first item shows as selected once data arrives. It is never checked
     * against the list size, and an index past the end leaves no row selected.
     */
    private var selectIndex = 0

    /**
     * This is the list handed to the adapter, which is why setData clears and refills it rather
     * than assigning a new list.
     */
    var listData: MutableList<T>? = null
    var adapter: EmptyAdapter<T>? = null
    var mOnItemCheckedListener: OnItemCheckedListener<T>? = null

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.layout_challenge_task_tab, this)
        listData = ArrayList()
        adapter = object : EmptyAdapter<T>(context, getItemLayoutId(), listData) {
            override fun convert(holder: ViewHolder, data: T, position: Int) {
                // Subclass binding runs first, so the selected or unselected styling applied next
                // wins over anything bindData sets on the same views.
                bindData(holder, data, position)

                if (selectIndex == position) {
                    onItemSelected(holder, data)
                } else {
                    onItemUnSelect(holder, data)
                }

                // The listener is set again on every bind, so it captures the row's current
                // position and item.
                holder.itemView.setOnClickListener {
                    // Tapping the row that is already selected does nothing and fires no callback.
                    if (selectIndex != position) {
                        selectIndex = position
                        // A full refresh is needed so the previously selected row is rebound and
                        // receives onItemUnSelect.
                        adapter?.notifyDataSetChanged()
                        mOnItemCheckedListener?.onItemChecked(position, data)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_tab).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_tab).layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    }

    /**
     * Same setup as the Context-only constructor, used when the view is inflated from XML.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        View.inflate(context, R.layout.layout_challenge_task_tab, this)
        listData = ArrayList()
        adapter = object : EmptyAdapter<T>(context, getItemLayoutId(), listData) {
            override fun convert(holder: ViewHolder, data: T, position: Int) {
                bindData(holder, data, position)

                if (selectIndex == position) {
                    onItemSelected(holder, data)
                } else {
                    onItemUnSelect(holder, data)
                }

                holder.itemView.setOnClickListener {
                    if (selectIndex != position) {
                        selectIndex = position
                        adapter?.notifyDataSetChanged()
                        mOnItemCheckedListener?.onItemChecked(position, data)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_tab).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_tab).layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    }

    constructor(context: Context, attributeSet: AttributeSet, defInt: Int) : super(context, attributeSet, defInt) {
        View.inflate(context, R.layout.layout_challenge_task_tab, this)
        listData = ArrayList()
        adapter = object : EmptyAdapter<T>(context, getItemLayoutId(), listData) {
            override fun convert(holder: ViewHolder, data: T, position: Int) {
                bindData(holder, data, position)

                if (selectIndex == position) {
                    onItemSelected(holder, data)
                } else {
                    onItemUnSelect(holder, data)
                }

                holder.itemView.setOnClickListener {
                    if (selectIndex != position) {
                        selectIndex = position
                        adapter?.notifyDataSetChanged()
                        mOnItemCheckedListener?.onItemChecked(position, data)
                    }
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_tab).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_tab).layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

    }

    abstract fun getItemLayoutId(): Int
    abstract fun bindData(holder: ViewHolder, data: T, position: Int)
    abstract fun onItemSelected(holder: ViewHolder, data: T)
    abstract fun onItemUnSelect(holder: ViewHolder, data: T)

    interface OnItemCheckedListener<T> {
        fun onItemChecked(index: Int, data: T)
    }

    /**
     * A null list just empties the strip. selectIndex is kept, so with selectIndex 3 and a new
     * two-item list, no row shows as selected.
     */
    fun setData(list: List<T>?) {
        listData?.clear()
        if (list != null) {
            listData?.addAll(list)
        }
        adapter?.notifyDataSetChanged()
    }

    fun setOnItemCheckedListener(mOnItemCheckedListener: OnItemCheckedListener<T>) {
        this.mOnItemCheckedListener = mOnItemCheckedListener
    }

    /**
     * Unlike a tap, this neither checks the range nor calls the OnItemCheckedListener.
     */
    fun setSelectIndex(selectIndex: Int) {
        this.selectIndex = selectIndex
        adapter?.notifyDataSetChanged()
    }
}
