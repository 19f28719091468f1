package com.sellatia.cpa.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A button floating over an activity's content (the WeChat group entry, the calendar like
 * button). Subclasses inflate their own content; showFloat puts it at the bottom right of the
 * activity it was created with. It can be dragged anywhere on the screen and then sticks to the
 * nearer side edge; a tap without a drag is a click.
 */
public class FloatingView extends FrameLayout {

    private static final int MARGIN_DP = 12;
    private static final int BOTTOM_DP = 120;

    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float downTranslationX;
    private float downTranslationY;
    private boolean dragging;

    public FloatingView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    /** Adds the view over the content of the activity it was created with (once). */
    public void showFloat() {
        Activity activity = findActivity(getContext());
        if (activity == null || getParent() != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM);
        params.rightMargin = (int) (MARGIN_DP * density);
        params.bottomMargin = (int) (BOTTOM_DP * density);
        content.addView(this, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) || super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (track(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Follows a drag; true while the gesture is a drag (so it is not a click). */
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
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    moveTo(downTranslationX + dx, downTranslationY + dy);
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

    /** Moves by translation, kept inside the parent. */
    private void moveTo(float translationX, float translationY) {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        float minX = -getLeft();
        float maxX = parent.getWidth() - getRight();
        float minY = -getTop();
        float maxY = parent.getHeight() - getBottom();
        setTranslationX(Math.max(minX, Math.min(maxX, translationX)));
        setTranslationY(Math.max(minY, Math.min(maxY, translationY)));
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

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
