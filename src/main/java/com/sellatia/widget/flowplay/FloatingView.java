package com.sellatia.widget.flowplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sellatia.cpa.R;

import java.lang.ref.WeakReference;

/**
 * The floating small player window, one for the whole app. Each visible activity attaches it
 * (attach then add in onStart) and lets go of it in onStop (detach); remove takes it away for
 * good (playback closed). The window (layout_floating_play_window: circle_progress,
 * play_status_iv, name, time, to_big, close) is filled and wired by CoursePlayManager through
 * getView. It can be dragged and sticks to the nearer side edge.
 */
public class FloatingView {

    private static final int MARGIN_DP = 12;
    private static final int BOTTOM_DP = 80;

    private static volatile FloatingView instance;

    private DragLayout view;
    private WeakReference<FrameLayout> container;

    private FloatingView() {
    }

    public static FloatingView get() {
        if (instance == null) {
            synchronized (FloatingView.class) {
                if (instance == null) {
                    instance = new FloatingView();
                }
            }
        }
        return instance;
    }

    /** Makes activity's content the place the window is shown in (by add). */
    public FloatingView attach(Activity activity) {
        FrameLayout content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        container = new WeakReference<>(content);
        return this;
    }

    /** Takes the window off activity, if it is shown there. */
    public FloatingView detach(Activity activity) {
        FrameLayout content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (view != null && view.getParent() == content) {
            content.removeView(view);
        }
        if (container != null && container.get() == content) {
            container = null;
        }
        return this;
    }

    /** Shows the window in the attached activity, creating it the first time. */
    public FloatingView add() {
        FrameLayout content = container == null ? null : container.get();
        if (content == null) {
            return this;
        }
        if (view == null) {
            Context context = content.getContext().getApplicationContext();
            view = new DragLayout(context);
            LayoutInflater.from(context).inflate(R.layout.layout_floating_play_window, view, true);
        }
        if (view.getParent() != content) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content.addView(view, layoutParams(content.getContext()));
        }
        return this;
    }

    /** Takes the window away and drops it. */
    public FloatingView remove() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        return this;
    }

    /** The window, or null when there is none. */
    public View getView() {
        return view;
    }

    private static FrameLayout.LayoutParams layoutParams(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM);
        params.leftMargin = (int) (MARGIN_DP * density);
        params.bottomMargin = (int) (BOTTOM_DP * density);
        return params;
    }

    /** The window's frame: follows a drag (which is then no click for its buttons). */
    private static class DragLayout extends FrameLayout {
        private final int touchSlop;
        private float downRawX;
        private float downRawY;
        private float downTranslationX;
        private float downTranslationY;
        private boolean dragging;

        DragLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return track(event);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            track(event);
            return true;
        }

        private boolean track(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downTranslationX = getTranslationX();
                    downTranslationY = getTranslationY();
                    dragging = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        View parent = (View) getParent();
                        if (parent != null) {
                            setTranslationX(Math.max(-getLeft(), Math.min(parent.getWidth() - getRight(), downTranslationX + dx)));
                            setTranslationY(Math.max(-getTop(), Math.min(parent.getHeight() - getBottom(), downTranslationY + dy)));
                        }
                    }
                    return dragging;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        stickToEdge();
                        dragging = false;
                        return true;
                    }
                    return false;
                default:
                    return dragging;
            }
        }

        private void stickToEdge() {
            View parent = (View) getParent();
            if (parent == null) {
                return;
            }
            int margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
            float centerX = getLeft() + getTranslationX() + getWidth() / 2f;
            float target = centerX < parent.getWidth() / 2f
                    ? margin - getLeft()
                    : parent.getWidth() - margin - getRight();
            animate().translationX(target).setDuration(200).start();
        }
    }
}
