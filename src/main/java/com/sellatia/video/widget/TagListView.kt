/*
 * A FrameLayout panel that lists video tags vertically, each row showing an image, a time and
 * text, with a back button and an auto-show toggle above the list. Each constructor inflates the
 * same layout, builds the adapter over one shared mutable list and wires the buttons. Callers fill
 * the panel through setVideoTagList, which swaps the list contents in place and switches between
 * the list and an empty placeholder. Row taps, the edit and delete icons, and the back button are
 * all forwarded to the one TagListener set through setTagListener, so they do nothing until one is
 * set. The toggle state is kept in SpUtils rather than in the view.
 */
package com.sellatia.video.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sellatia.video.PlayVideoView
import com.sellatia.video.R
import com.sellatia.video.bean.TagBean
import com.sellatia.video.utils.BitmapUtil
import com.sellatia.video.utils.DateUtil
import com.sellatia.video.utils.SpUtils
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.layout_tag_list_view.view.*

class TagListView : FrameLayout {
    private var mTagListener : TagListener? = null
    // The adapter holds this same list object, so setVideoTagList changes it in place; assigning a
    // new list here would leave the adapter showing the old one.
    var listData : MutableList<TagBean>? = null
    var adapter : MultiItemTypeAdapter<TagBean>? = null

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.layout_tag_list_view, this)
        initRvView()
        findViewById<TextView>(R.id.tv_back)?.setOnClickListener {
            mTagListener?.close()
            // The listener is told first, then the whole panel hides itself.
            visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_switch).setOnClickListener {
            // The stored flag is flipped and then read back by refreshSwitchIcon, so the icon
            // always matches what was saved.
            val isOpen = SpUtils.getTagAutoShow(context)
            SpUtils.setTagAutoShow(context, !isOpen)
            refreshSwitchIcon()
        }
        refreshSwitchIcon()
        // An empty click listener makes the panel clickable, so taps on its blank areas are
        // consumed instead of reaching views beneath it.
        setOnClickListener {}
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.layout_tag_list_view, this)
        initRvView()
        findViewById<TextView>(R.id.tv_back)?.setOnClickListener {
            mTagListener?.close()
            visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_switch).setOnClickListener {
            val isOpen = SpUtils.getTagAutoShow(context)
            SpUtils.setTagAutoShow(context, !isOpen)
            refreshSwitchIcon()
        }
        refreshSwitchIcon()
        setOnClickListener {}
    }


    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.layout_tag_list_view, this)
        initRvView()
        findViewById<TextView>(R.id.tv_back)?.setOnClickListener {
            mTagListener?.close()
            visibility = View.GONE
        }
        findViewById<ImageView>(R.id.iv_switch).setOnClickListener {
            val isOpen = SpUtils.getTagAutoShow(context)
            SpUtils.setTagAutoShow(context, !isOpen)
            refreshSwitchIcon()
        }
        refreshSwitchIcon()
        setOnClickListener {}
    }

    // Chooses the on or off icon from the stored flag; runs once at construction and again after
    // every toggle.
    fun refreshSwitchIcon(){
        if(SpUtils.getTagAutoShow(context)){
            findViewById<ImageView>(R.id.iv_switch).setImageResource(R.mipmap.video_switch_on)
        }else{
            findViewById<ImageView>(R.id.iv_switch).setImageResource(R.mipmap.video_switch_off)
        }
    }

    private fun initRvView() {
        listData = ArrayList<TagBean>()
        adapter = MultiItemTypeAdapter(context, listData)
        // isForViewType returns true for every item, so all rows use this single delegate and the
        // item_video_tag layout.
        adapter?.addItemViewDelegate(1, object : ItemViewDelegate<TagBean> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_video_tag
            }

            override fun isForViewType(item: TagBean, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder, data: TagBean, position: Int) {
                val ivTag = holder.getView<ImageView>(R.id.iv_tag)
                val tvTime = holder.getView<TextView>(R.id.tv_time)
                val tvContent = holder.getView<TextView>(R.id.tv_content)
                val ivDel = holder.getView<ImageView>(R.id.iv_del)
                val ivEdit = holder.getView<ImageView>(R.id.iv_edit)
                ivDel.setOnClickListener {
                    del(data)
                }

                ivEdit.setOnClickListener {
                    edit(data)
                }

                try {
                    // If imgUrl is empty and thumb64 is not, the base64 thumbnail is decoded;
                    // otherwise Glide loads imgUrl, even when it is empty. Any exception is only
                    // printed, leaving the image view as it was.
                    if (TextUtils.isEmpty(data.imgUrl) || data.imgUrl.isNullOrEmpty()) {
                        if (TextUtils.isEmpty(data.thumb64) || data.thumb64.isNullOrEmpty()) {
                            Glide.with(this@TagListView).load(data.imgUrl).into(ivTag)

                        } else {
                            ivTag.setImageBitmap(BitmapUtil.base64ToBitmap(data.thumb64))
                        }
                    } else {
                        Glide.with(this@TagListView).load(data.imgUrl).into(ivTag)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The time is taken as seconds and converted to milliseconds before formatting,
                // e.g. 75 becomes 75000.
                tvTime.text = DateUtil.formatMinutesAndSeconds(data.time.toLong() * 1000)
                tvContent.text = data.content
                holder.itemView.setOnClickListener {
                    click(data)
                }
            }

        })
        // mRecyclerView resolves from the inflated layout, so initRvView must run after inflate,
        // as every constructor does.
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
    }

    internal fun edit(data: TagBean) {
        mTagListener?.edit(data)
    }

    internal fun del(data: TagBean) {
        mTagListener?.del(data)
    }

    internal fun click(data: TagBean) {
        mTagListener?.click(data)
    }

    private var mInputTagListener : PlayVideoView.InputTagListener? = null


    fun setInputTagListener(listener: PlayVideoView.InputTagListener) {
        mInputTagListener = listener
    }

    fun setVideoTagList(list: ArrayList<TagBean>) {
        // Clearing before adding replaces the rows instead of appending to them; the emptiness
        // check after it decides whether the list or the ll_empty placeholder is shown.
        listData?.clear()
        listData?.addAll(list)
        adapter?.notifyDataSetChanged()
        if(listData.isNullOrEmpty()){
           findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.GONE
           findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
        }else{
           findViewById<LinearLayout>(R.id.ll_empty)?.visibility = View.GONE
           findViewById<RecyclerView>(R.id.mRecyclerView)?.visibility = View.VISIBLE
        }
    }

    // Only one listener is kept; a new call replaces the previous one.
    fun setTagListener(mTagListener: TagListener) {
        this.mTagListener = mTagListener
    }

    // Callbacks for the panel: edit, del and click receive the tapped row's TagBean, and close
    // runs when the back button hides the panel.
    interface TagListener {
        fun edit(data: TagBean)
        fun del(data: TagBean)
        fun click(data: TagBean)
        fun close()
    }
}
