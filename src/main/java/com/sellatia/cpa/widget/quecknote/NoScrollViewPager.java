/*
 * A ViewPager whose user paging is switched off by default, which also reports horizontal swipes
 * to a listener. While noScroll is true, onTouchEvent and onInterceptTouchEvent decline every
 * event, so the pager never drags, though setCurrentItem still changes pages from code.
 * dispatchTouchEvent sees every event before those methods. It stores the ACTION_DOWN point, and
 * on ACTION_UP it classifies the gesture and calls TouchListener.touch. It then always forwards
 * the event to the ViewPager.
 */
package com.sellatia.cpa.widget.quecknote;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {

    /**
     * false表示可以滑动滑动
     */
    private boolean noScroll = true;
    /**
     * Receives -1 when the finger moved right and 1 when it moved left; while null, swipes are
     * detected but ignored.
     */
    TouchListener touchListener;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * 设置是否可以滑动，true为不可以滑动
     */
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false tells the parent this view did not consume the gesture, so ViewPager's
        // drag handling never starts.
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            ev.getAction();
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }

    /**
     * Set on ACTION_DOWN and read on the next ACTION_UP; they keep their values between gestures.
     */
    float posX = 0;
    float posY = 0;
    float curPosX = 0;
    float curPosY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                posX = ev.getX();
                posY = ev.getY();
                Log.d("Lingo","dispatchDOWN坐标>>"+ev.getX()+":"+ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                curPosX = ev.getX();
                curPosY = ev.getY();
                Log.d("Lingo","dispatchUP坐标>>"+ev.getX()+":"+ev.getY());
                // Positive distance means the finger moved right. grad compares horizontal to
                // vertical travel: dx=120, dy=-40 gives grad 3, a right swipe. With no vertical
                // travel the float division gives ±Infinity, which still passes the slope test.
                float distance = curPosX - posX;
                float grad = distance / Math.abs(curPosY - posY);

                // A swipe needs more than 50 px of horizontal travel and at least as much
                // horizontal as vertical movement; anything else calls no listener.
                if (distance > 50 && grad >= 1) {
                    if (touchListener != null) {
                        touchListener.touch(-1);
                    }
                } else if (distance < -50 && grad <= -1) {
                    if (touchListener != null) {
                        touchListener.touch(1);
                    }
                }
                break;
            default:
                break;
        }
        // Forwarded on every event, so the noScroll checks in the intercept and touch handlers
        // still decide paging.
        return super.dispatchTouchEvent(ev);
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        void touch(int type);
    }



    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);

    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
}
