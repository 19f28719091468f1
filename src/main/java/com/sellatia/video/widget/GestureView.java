/*
 * Feeds every touch to a GestureDetector whose callbacks turn it into GestureListener calls.
 * onDown clears the drag mode, and the first onScroll of a touch fixes the mode from the larger
 * axis of movement. onTouchEvent then ends the mode on lift or cancel. mMode is the only state the
 * detector callbacks and onTouchEvent share.
 */
package com.sellatia.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the player that turns touches into player gestures: a horizontal drag
 * (seek), a vertical drag on the left or right half, a single tap and a double tap. A drag keeps
 * the direction it started with until the finger lifts, then onGestureEnd is called. In
 * multi-window mode drags are ignored and only taps are reported.
 */
public class GestureView extends View {

    /**
     * MODE_NONE means no drag has been classified in the current touch, and onGestureEnd fires
     * only when the mode is set to one of the others.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_HORIZONTAL = 1;
    private static final int MODE_LEFT_VERTICAL = 2;
    private static final int MODE_RIGHT_VERTICAL = 3;

    private final GestureDetector mDetector;
    private GestureListener mListener;
    private boolean mMultiWindow;
    private int mMode = MODE_NONE;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mMode = MODE_NONE;
                // Returning true claims ACTION_DOWN, so this view keeps receiving the rest of the
                // touch that scroll and tap detection need.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // In multi-window mode, without a listener, or when e1 is null, the scroll is not
                // consumed and the mode stays MODE_NONE, so no onGestureEnd follows.
                if (mMultiWindow || e1 == null || mListener == null) {
                    return false;
                }
                // The mode is fixed once per touch. A first movement of dx 30 and dy 10 picks
                // horizontal, and later vertical motion still reports horizontal. A tie (dx == dy)
                // counts as horizontal.
                if (mMode == MODE_NONE) {
                    float dx = Math.abs(e2.getX() - e1.getX());
                    float dy = Math.abs(e2.getY() - e1.getY());
                    if (dx >= dy) {
                        mMode = MODE_HORIZONTAL;
                    } else {
                        // The side follows where the finger went down: on a 1080 px wide view, a
                        // down at x 400 is left (400 < 540), and one at x 540 is right.
                        mMode = e1.getX() < getWidth() / 2f ? MODE_LEFT_VERTICAL : MODE_RIGHT_VERTICAL;
                    }
                }
                if (mMode == MODE_HORIZONTAL) {
                    // Passes the down position and the current position rather than the per-step
                    // distances, so the listener derives the total offset itself.
                    mListener.onHorizontalDistance(e1.getX(), e2.getX());
                } else if (mMode == MODE_LEFT_VERTICAL) {
                    mListener.onLeftVerticalDistance(e1.getY(), e2.getY());
                } else {
                    mListener.onRightVerticalDistance(e1.getY(), e2.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) {
                    mListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) {
                    mListener.onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setOnGestureListener(GestureListener listener) {
        mListener = listener;
    }

    public void setMultiWindow(boolean multiWindow) {
        mMultiWindow = multiWindow;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that onScroll can set the mode before the lift check below
        // reads it.
        boolean handled = mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Taps never set a mode, so they produce no onGestureEnd.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mMode != MODE_NONE) {
            mMode = MODE_NONE;
            if (mListener != null) {
                mListener.onGestureEnd();
            }
        }
        return handled || super.onTouchEvent(event);
    }

    public interface GestureListener {
        /** downX: where the drag started; nowX: where the finger is now. */
        void onHorizontalDistance(float downX, float nowX);

        void onLeftVerticalDistance(float downY, float nowY);

        void onRightVerticalDistance(float downY, float nowY);

        void onGestureEnd();

        void onSingleTap();

        void onDoubleTap();
    }
}
