/*
 * A NestedScrollView that decides during each gesture whether its parent may intercept touches. On
 * ACTION_DOWN it records the start point and blocks the parent. On each ACTION_MOVE it compares
 * the total horizontal and vertical distance from that start point: a mostly vertical drag keeps
 * the parent blocked, and anything else lets the parent intercept. Its own interception decision
 * is always left to NestedScrollView.
 */
package com.sellatia.cpa.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.core.widget.NestedScrollView

import com.blankj.utilcode.util.LogUtils

class MyScrollView: NestedScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * These are set only on ACTION_DOWN, so every move is measured from the press point and not
     * from the previous move.
     */
    private var startx: Float = 0f
    private var starty: Float = 0f
    private var offsetx: Float = 0f
    private var offsety: Float = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action){
            MotionEvent.ACTION_MOVE ->{
                LogUtils.eTag("MotionEvent", "MyScrollView滑动")
                offsetx = Math.abs(ev.getX() - startx);
                offsety = Math.abs(ev.getY() - starty);
                // A drag of dx 30 and dy 10 lets the parent intercept, and so do equal distances.
                // Only a strictly larger vertical distance keeps the parent blocked.
                if (offsety > offsetx) {
                    //禁止父控件拦截事件  使事件传给自己处理
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    LogUtils.eTag("MotionEvent", "屏蔽了父控件");
                } else {
                    //开启父控件拦截事件
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    LogUtils.eTag("MotionEvent", "事件传递给父控件");
                }
            }

            MotionEvent.ACTION_DOWN ->{
                //禁止父控件拦截事件  使事件传给自己处理
                this.getParent().requestDisallowInterceptTouchEvent(true);
                startx = ev.getX();
                starty = ev.getY();
                LogUtils.eTag("MotionEvent", "MyScrollView按下");
            }
        }
        // Once super returns true and this view takes the gesture, the later moves go to
        // onTouchEvent and no longer pass through this method.
        return super.onInterceptTouchEvent(ev)
    }
}
