package com.sellatia.cpa.widget.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

/**
 * Behavior of the course page header (a CoordinatorLayout child, named in the layout as
 * app:layout_behavior="com.sellatia.cpa.widget.behavior.MainHeaderBehavior"): scrolling the
 * content up first slides the header up out of sight, and pulling the content down at its top
 * brings the header back.
 */
public class MainHeaderBehavior extends CoordinatorLayout.Behavior<View> {

    public MainHeaderBehavior() {
    }

    public MainHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behavior of view, which must be a CoordinatorLayout child using this behavior. */
    @NonNull
    public static MainHeaderBehavior from(@NonNull View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof MainHeaderBehavior)) {
            throw new IllegalArgumentException("The view is not associated with MainHeaderBehavior");
        }
        return (MainHeaderBehavior) behavior;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child,
                                       @NonNull View directTarget, @NonNull View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        if (dy > 0) {
            consumed[1] = offset(child, -dy);
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                               int type, @NonNull int[] consumed) {
        if (dyUnconsumed < 0) {
            consumed[1] += offset(child, -dyUnconsumed);
        }
    }

    /** Moves the header by delta px within [-height, 0]; returns how much scroll that used. */
    private int offset(View header, int delta) {
        float old = header.getTranslationY();
        float moved = Math.max(-header.getHeight(), Math.min(0, old + delta));
        header.setTranslationY(moved);
        return (int) Math.abs(moved - old) * (delta < 0 ? 1 : -1);
    }
}
