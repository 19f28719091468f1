/*
 * Bottom-anchored, full-width dialog that lists Item objects in a vertical RecyclerView,
 * highlights one as selected, and reports a tapped item to an OnItemClick callback before
 * dismissing itself. Selection is tracked both by each item's isSelect flag and by selectItem, and
 * items are matched by getContentString rather than by identity. The list and callback come from
 * the secondary constructor. setList refills that same list in place, and setTitle shows or hides
 * the header, with onViewCreated applying a title stored earlier.
 */
package com.sellatia.cpa.util.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sellatia.cpa.R
import com.sellatia.cpa.util.StringUtils
import com.sellatia.cpa.util.adapter.EmptyAdapter
import com.sellatia.cpa.widget.RecyclerViewNoBugLinearLayoutManager
import com.zhy.adapter.recyclerview.base.ViewHolder

class ListSelectBottomDialog() : BaseDialogFragment() {

    var mOnItemClick: OnItemClick? = null
    var listData: MutableList<Item>? = null
    var adpter: EmptyAdapter<Item>? = null
    private var title: String? = null
    /**
     * The highlighted item; if it is null at bind time, the first bound item whose isSelect is
     * true takes its place.
     */
    var selectItem: Item? = null

    /**
     * The adapter and setList both work on this exact list instance.
     */
    constructor(list: MutableList<Item>, mOnItemClick: OnItemClick):this(){
        listData = list
        this.mOnItemClick = mOnItemClick
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomDialogStyle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.decorView?.setPadding(0, 0, 0, 0)
        val layoutParams = window?.attributes
        layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT //满屏宽度

        layoutParams?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL //底部

        window?.attributes = layoutParams

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_bottom_list_select, null)
    }

    fun setTitle(title: String?) {
        this.title = title
        if (StringUtils.isEmpty(title)) {
            view?.findViewById<TextView>(R.id.tv_list_title)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.tv_list_title)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_list_title)?.text = "" + title
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adpter = object : EmptyAdapter<Item>(context, R.layout.item_bottom_select_dialog_list, listData) {
            override fun convert(holder: ViewHolder, data: Item, position: Int) {
                holder.getView<TextView>(R.id.tv_content).text = data.getContentString()

                // With items A and B both flagged and no selectItem, binding A makes it selectItem
                // and highlights it; B then fails the content match, has isSelect cleared and is
                // drawn plain; two items with equal content strings would both be highlighted.
                if (data.isSelect && selectItem == null) {
                    selectItem = data
                }
                if (data.isSelect && selectItem != null && data.getContentString() == selectItem?.getContentString()) {
                    holder.getView<ImageView>(R.id.iv_select).visibility = View.VISIBLE
                    holder.getView<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_yellow))
                } else {
                    // Clearing the flag here is what deselects the previously chosen item once a
                    // new one is tapped and the list rebinds.
                    data.isSelect = false
                    holder.getView<ImageView>(R.id.iv_select).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(requireContext(), R.color.text_black))
                }
                // Selection is updated and the list refreshed before the callback runs, and the
                // dialog closes last.
                holder.itemView.setOnClickListener {
                    selectItem = data
                    data.isSelect = true
                    adpter?.notifyDataSetChanged()
                    mOnItemClick?.onItemClick(data, position)
                    dismiss()
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_content).adapter = adpter
        requireView().findViewById<RecyclerView>(R.id.rv_content).layoutManager = RecyclerViewNoBugLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismiss()
        }
        // Applies a title set before the view existed, hiding the header when it is empty.
        setTitle(title)

    }

    /**
     * getContentString is both the displayed text and the key used to match an item against
     * selectItem.
     */
    abstract class Item {
        abstract fun getContentString(): String
        var isSelect: Boolean = false
    }

    interface OnItemClick {
        fun onItemClick(mItem: Item, position: Int)
    }

    /**
     * Refills listData in place so the adapter, which holds the same list, sees the change; leaves
     * the data untouched when listData is null, as after the no-argument constructor.
     */
    fun setList(list: List<Item>) {
        this.listData?.clear()
        this.listData?.addAll(list)
        adpter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
