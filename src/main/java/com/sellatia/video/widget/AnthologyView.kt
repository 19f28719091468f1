/*
 * A FrameLayout holding a vertical RecyclerView of untyped items and a toggle icon for the
 * auto-switch flag kept in SpUtils. Every constructor inflates the same layout, builds the
 * adapter, wires the toggle, syncs its icon and adds an empty click listener. Callers load items
 * with setVideoAnthologyList and pass an AnthologyListener, which draws each row and handles its
 * clicks. setShowIndex picks the highlighted row and scrolls to it.
 */
package com.sellatia.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sellatia.video.R
import com.sellatia.video.utils.SpUtils
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class AnthologyView : FrameLayout {

    /**
     * Adapter position of the highlighted row, 0 until setShowIndex is called.
     */
    var index = 0
    /**
     * This is the same list object given to the adapter, so it is always changed in place and
     * never replaced.
     */
    var listData: MutableList<Any>? = null
    var adapter: MultiItemTypeAdapter<Any>? = null
    internal var mAnthologyListener: AnthologyListener? = null

    internal fun refreshSwitchIcon() {
        // When the flag has never been saved it reads as true, so the "on" icon shows.
        if (SpUtils.getAnthologyViewAutoSwitch(context)) {
            findViewById<ImageView>(R.id.iv_anthology_switch).setImageResource(R.mipmap.video_switch_on)
        } else {
            findViewById<ImageView>(R.id.iv_anthology_switch).setImageResource(R.mipmap.video_switch_off)
        }
    }

    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.layout_video_list_view, this)
        initRvView()

        findViewById<ImageView>(R.id.iv_anthology_switch).setOnClickListener {
            // Each tap reads the flag, flips it and saves it. The icon then updates at once,
            // because apply changes the in-memory value right away.
            SpUtils.setAnthologyViewAutoSwitch(context, !SpUtils.getAnthologyViewAutoSwitch(context))
            refreshSwitchIcon()
        }

        refreshSwitchIcon()

        // Setting a listener also makes this view clickable, so it takes touches itself.
        setOnClickListener {
            //需要加上空的点击避免点击穿透
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.layout_video_list_view, this)
        initRvView()
        findViewById<ImageView>(R.id.iv_anthology_switch).setOnClickListener {
            SpUtils.setAnthologyViewAutoSwitch(context, !SpUtils.getAnthologyViewAutoSwitch(context))
            refreshSwitchIcon()
        }

        refreshSwitchIcon()

        setOnClickListener {
            //需要加上空的点击避免点击穿透
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_video_list_view, this)
        initRvView()
        findViewById<ImageView>(R.id.iv_anthology_switch).setOnClickListener {
            SpUtils.setAnthologyViewAutoSwitch(context, !SpUtils.getAnthologyViewAutoSwitch(context))
            refreshSwitchIcon()
        }

        refreshSwitchIcon()

        setOnClickListener {
            //需要加上空的点击避免点击穿透
        }
    }


    private fun initRvView() {
        listData = ArrayList<Any>()

        adapter = MultiItemTypeAdapter<Any>(context, listData)

        // There is a single delegate with view type 1, and it accepts every item.
        adapter?.addItemViewDelegate(1, object : ItemViewDelegate<Any> {
            override fun getItemViewLayoutId(): Int = R.layout.item_video_anthology

            override fun isForViewType(item: Any, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder, data: Any, position: Int) {
                val iv_img = holder.getView<ImageView>(R.id.iv_img)
                val tv_content = holder.getView<TextView>(R.id.tv_content)
                // A listener that throws is logged, and the row still gets its highlight colour.
                try {
                    mAnthologyListener?.setThumbImg(data, iv_img)
                    mAnthologyListener?.setContent(data, tv_content)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Both branches set a colour because a reused holder keeps its old one, e.g. with
                // index 2 only row 2 is blue.
                if (position == index) {
                    tv_content.setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                } else {
                    tv_content.setTextColor(ContextCompat.getColor(context, R.color.text_white))
                }
                val item_view = holder.itemView

                // A click does not move the highlight by itself; the listener must call
                // setShowIndex. Only the call below rebinds all rows.
                item_view.setOnClickListener {
                    mAnthologyListener?.onItemClick(data, position)
                    adapter?.notifyDataSetChanged()
                }

            }


        })

        findViewById<RecyclerView>(R.id.recyclerView_anthology).setAdapter(adapter)
        findViewById<RecyclerView>(R.id.recyclerView_anthology).setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
    }

    fun setVideoAnthologyList(list: List<Any>, listener: AnthologyListener) {

        mAnthologyListener = listener

        // Clearing and refilling keeps the adapter's list reference valid.
        listData?.clear()
        listData?.addAll(list)
        adapter?.notifyDataSetChanged()


    }


    /**
     * No bounds check here: an index outside the list highlights no row.
     */
    fun setShowIndex(index: Int) {
        this.index = index
        adapter?.notifyDataSetChanged()
        refreshScrollPosition()
    }

    /**
     * 刷新滚动位置
     */
    fun refreshScrollPosition() {
        findViewById<RecyclerView>(R.id.recyclerView_anthology).scrollToPosition(index)

    }

    /**
     * Callbacks through which the host draws each row and reacts to clicks, since the view holds
     * items as plain Any.
     */
    interface AnthologyListener {
        fun onItemClick(item: Any, position: Int)
        fun setThumbImg(item: Any, iv: ImageView)
        fun setContent(item: Any, tv: TextView)
    }
}
