/*
 * Lets the user drag the mainContent child vertically between paddingTop and verticalRange, and
 * animates it to one end when the drag is released. A ViewDragHelper, built in onFinishInflate,
 * decides in onInterceptTouchEvent whether to take over a gesture. Once its state is dragging or
 * settling, onTouchEvent passes every event to it, and computeScroll moves any slide forward frame
 * by frame. DragHelperCallback stores the child's top in draggingBorder and the helper's state in
 * draggingState, and isMoving reads that state to decide where touches go.
 */
package com.sellatia.cpa.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

import com.blankj.utilcode.util.LogUtils
import com.sellatia.cpa.util.AppUtils

import kotlin.math.max
import kotlin.math.min

class BottomDragView : LinearLayout {
    private var draggingBorder = 0
    private var draggingState = 0
    /**
     * Fling threshold in pixels per second: 140dp converted to pixels, then compared with the
     * vertical release velocity that ViewDragHelper reports.
     */
    private var AUTO_OPEN_SPEED_LIMIT = AppUtils.dp2px(context, 140f)
    /**
     * Largest top the child may reach: clampViewPositionVertical stops drags here, and a release
     * or smoothSlideToBottom can settle the child at this position.
     */
    private var verticalRange = 0

    /**
     * Created only in onFinishInflate, so touch handling, computeScroll and slides all need the
     * view to have been inflated from XML first.
     */
    private lateinit var dragHelper: ViewDragHelper
    /**
     * Must be set before smoothSlideToBottom is called or a drag is released, because both read it
     * with !!.
     */
    var mainContent: LinearLayout? = null
    private var isOpen = false


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
    }

    override fun onFinishInflate() {
        dragHelper = ViewDragHelper.create(this, 1f, DragHelperCallback())
        isOpen = false
        super.onFinishInflate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (ev != null) {
            dragHelper.shouldInterceptTouchEvent(ev)
        } else false
    }

    @SuppressLint("ClickableViewAccessibility", "Recycle")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return if (event != null) {
            // Events reach the helper only after onInterceptTouchEvent has let it capture a view,
            // or while a settle is running; otherwise the LinearLayout handles them itself.
            if (isMoving) {
                dragHelper.processTouchEvent(event)
                true
            } else {
                super.onTouchEvent(event)
            }
        } else {
            super.onTouchEvent(event)
        }
    }

    override fun computeScroll() {
        // continueSettling moves the child one step of a slide started by smoothSlideViewTo;
        // posting another frame repeats this until it returns false.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    val isMoving: Boolean
        get() = draggingState == ViewDragHelper.STATE_DRAGGING || draggingState == ViewDragHelper.STATE_SETTLING

    /**
     * 平滑滑动到 verticalRange 处
     */
    fun smoothSlideToBottom() {
        LogUtils.vTag("luo", "smoothSlideToBottom verticalRange = $verticalRange")
        // smoothSlideViewTo returns true when a settle has started, and the posted frame lets
        // computeScroll carry it on.
        if (dragHelper.smoothSlideViewTo(mainContent!!, 0, verticalRange)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private fun onStartDragging() {}
    private fun onStopDraggingToClosed() {}

    inner class DragHelperCallback : ViewDragHelper.Callback() {
        /**
         * Any touched child can be captured, not only mainContent.
         */
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return true
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            super.onViewPositionChanged(changedView, left, top, dx, dy)
            draggingBorder = top
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return verticalRange
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            // Keeps top within paddingTop..verticalRange; for example, with paddingTop 10 and
            // verticalRange 300, a top of -5 becomes 10 and a top of 400 becomes 300.
            return min(max(top, paddingTop), verticalRange)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            LogUtils.eTag("draggingBorder $draggingBorder", "$draggingBorder")
            // A release exactly at either end needs no settle, so only isOpen is updated.
            if (draggingBorder == 0) {
                isOpen = false
                return
            } else if (draggingBorder == verticalRange) {
                isOpen = true
                return
            }
            val nearest = verticalRange
            // 只有向下的速度超过阈值时才滑到 verticalRange，否则回到 0
            val settleDestY = if (yvel > AUTO_OPEN_SPEED_LIMIT) true else if (yvel < -AUTO_OPEN_SPEED_LIMIT) false else false

            // A release between the ends slides to verticalRange only if the downward speed is
            // above the limit; for example, with a limit of 420 px/s, a yvel of 600 opens, while
            // 200 or any upward fling goes back to 0.
            if (dragHelper.smoothSlideViewTo(mainContent!!, 0, if (settleDestY) verticalRange else 0)
            ) {
                ViewCompat.postInvalidateOnAnimation(this@BottomDragView)
            }
        }

        private fun applyMargin() {
            val anim: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    super.applyTransformation(interpolatedTime, t)
                }
            }
            mainContent?.startAnimation(anim)
        }


        override fun onViewDragStateChanged(state: Int) {
            if (state == draggingState) { // 如果当前状态和旧状态一样，不走下面的状态
                return
            }
            // viewStoppedFromMoving compares the new state with the old draggingState, so
            // draggingState must be updated only after this check.
            if (viewStoppedFromMoving(state)) { // 停止移动
                if (draggingBorder == 0) {
                    onStopDraggingToClosed()
                } else if (draggingBorder == verticalRange) { // 停留在 verticalRange 处，视为打开
                    isOpen = true
                }
            }
            if (state == ViewDragHelper.STATE_DRAGGING) { // 正在拖动  1
                onStartDragging()
            }
            /**
             * ViewDragHelper.STATE_IDLE,  //空闲状态 0
             * ViewDragHelper.STATE_DRAGGING,  //拖动状态 1
             * ViewDragHelper.STATE_SETTLING  //滚到停止位置 2
             */

            draggingState = state
            super.onViewDragStateChanged(state)
        }

        /**
         * 判断是否从拖动或滚动状态变为空闲状态
         */
        private fun viewStoppedFromMoving(state: Int): Boolean {
            return (draggingState == ViewDragHelper.STATE_DRAGGING
                    || draggingState == ViewDragHelper.STATE_SETTLING) && state == ViewDragHelper.STATE_IDLE
        }
    }
}
