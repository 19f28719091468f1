/*
 * Builds a horizontal row of radio buttons from titles and reports the checked button together
 * with a tag supplied by the caller. Each added button gets its index as its view id, and tagMap
 * keys tags by that id, so the checked-change listener can find the tag from the id it receives.
 * The first button added is checked, and removeAllItem clears titles, tags and buttons so ids
 * restart at zero.
 */
package com.sellatia.cpa.widget.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.sellatia.cpa.R
import com.sellatia.cpa.dp

class HorizontalRadioGroup : FrameLayout {

    var titleList : ArrayList<String>

    var tagMap : HashMap<Int,Any?>

    var mOnItemCheckedListener: OnItemCheckedListener?= null

    constructor(context: Context): super(context)

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int):super(context, attributeSet, defStyleAttr)

    init {
        View.inflate(context, R.layout.layout_horizontal_radio_group, this)

        findViewById<RadioGroup>(R.id.radio_group_horizontal).setOnCheckedChangeListener { radioGroup, i ->
            run {
                // The tag is looked up by the checked id; an id with no entry gives null.
                mOnItemCheckedListener?.onItemChecked(i,tagMap.get(i))
            }
        }

        titleList= ArrayList()
        tagMap= HashMap()
    }

    /**
     *添加Title
     */
    fun addItem(title: String, tag: Any?){
        titleList.add(title)
        val radioButton = View.inflate(context, R.layout.layout_horizontal_radio_button, null) as RadioButton
        radioButton.text=title
        // Ids follow insertion order: the third title added gets id 2, which is also its key in
        // tagMap.
        radioButton.id=titleList.size-1
        // Each button wraps its own content.
        val layo= LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layo.setMargins(dp(16), 0, dp(10), 0)
        radioButton.layoutParams= layo
        tagMap[radioButton.id]= tag

        // Only the button with id 0 starts checked, so after removeAllItem the next button added
        // becomes the default again.
        if(radioButton.id == 0){
            radioButton.isChecked = true
        }

        findViewById<RadioGroup>(R.id.radio_group_horizontal)?.addView(radioButton)

    }

    fun removeAllItem(){
        tagMap.clear()
        titleList.clear()
        findViewById<RadioGroup>(R.id.radio_group_horizontal)?.removeAllViews()
    }

    fun setOnItemCheckedListener(mOnItemCheckedListener: OnItemCheckedListener) {
        this.mOnItemCheckedListener = mOnItemCheckedListener
    }

    interface OnItemCheckedListener{
        fun onItemChecked(index:Int , tag: Any?)
    }

}
